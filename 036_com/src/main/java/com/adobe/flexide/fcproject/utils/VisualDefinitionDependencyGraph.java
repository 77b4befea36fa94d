/*
 * Gives a directed graph over project files its outgoing edges. For a file, a subclass supplies
 * its MXML model, every design item in it is visited, and the visual-definition source file of
 * each component instance becomes a next node if filterDefinition accepts it. Subclasses choose
 * how a file maps to a model and which definitions count.
 */
package com.adobe.flexide.fcproject.utils;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.GraphUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Visual definition dependency graph: a file leads to the definitions of
 * the component instances it contains.
 */
public abstract class VisualDefinitionDependencyGraph implements GraphUtil.IDirectedGraph<IFile>
{
    @Override
    public Collection<IFile> getNextNodes(IFile index)
    {
        final List<IFile> result = new ArrayList<IFile>();
        
        // A null model gives an empty list, so the file has no outgoing edges.
        IBaseMXMLModel model = getModel(index);
        if (model != null)
        {
            model.visit(new IDesignModel.IDesignModelVisitor() 
            {
                
                @Override
                public void postVisit(IDesignItem designItem)
                {
                    // nothing to do
                    
                }
                
                @Override
                public void preVisit(IDesignItem designItem)
                {
                    if (designItem instanceof IComponentInstance == false)
                        return;

                    IComponentInstance component = (IComponentInstance) designItem;
                    IFile definition = ModelUtils.getVisualDefinitionSourceInProject(component);
                    
                    if (filterDefinition(definition))
                    {
                        // Duplicates are kept, so two instances of one component list its
                        // definition twice.
                        result.add(definition);
                    }
                    
                }
            });
        }
        
        return result;
    }

    protected abstract IBaseMXMLModel getModel(IFile index);

    /**
     * Rejects only null, so a component with no definition file in the project adds no edge.
     */
    protected boolean filterDefinition(IFile definition)
    {
        if (definition != null)
        {
            return true;
        }
        return false;
    }
}
