package com.adobe.flexbuilder.codemodel.internal.project;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.codemodel.project.INodeDeleteEvent;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

/**
 * Default implementation of INodeDeleteEvent.
 */
public class NodeDeleteEvent implements INodeDeleteEvent
{
    //----------------------------------------------------------------------
    //
    // Constructors
    //
    //----------------------------------------------------------------------
    
    /**
     * Constructs NodeDeleteEvent object with given values.
     * 
     * @param inProject IProjectSpecification containing deleted node.
     * @param inBaseNode Node that was removed.
     * @param inDefinitions Array of all the top-level definitions contained by inBaseNode.
     */
    public NodeDeleteEvent(IProjectSpecification inProject, IASNode inBaseNode,
            IDefinition[] inDefinitions)
    {
        // The definitions array is stored as given, not copied.
        fProject = inProject;
        fBaseNode = inBaseNode;
        // Callers sharing this array will see later changes to it through the getter.
        fTopLevelDefinitions = inDefinitions;
    }
    
    //----------------------------------------------------------------------
    //
    // Variables
    //
    //----------------------------------------------------------------------
    
    protected IProjectSpecification fProject;
    
    protected IASNode fBaseNode;
    
    protected IDefinition[] fTopLevelDefinitions;
    
    //----------------------------------------------------------------------
    //
    // Methods
    //
    //----------------------------------------------------------------------
    
    @Override
    public IProjectSpecification getProject()
    {
        return fProject;
    }
    
    @Override
    public IASNode getBaseNode()
    {
        return fBaseNode;
    }
    
    @Override
    public IDefinition[] getAllTopLevelDefinitions()
    {
        // Returns the stored array itself, so changes by the caller affect this event.
        return fTopLevelDefinitions;
    }
}
