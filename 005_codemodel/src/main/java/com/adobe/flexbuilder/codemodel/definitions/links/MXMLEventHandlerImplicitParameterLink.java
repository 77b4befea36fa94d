/*
 * Links the implicit event parameter of an MXML event handler by the handler's source path and a
 * position just inside it. resolveLink returns the base class's cached definition while one
 * exists. Otherwise it finds the file node, takes the node containing the stored offset and, if
 * that node is an event specifier, returns its event parameter definition. The offset and path are
 * serialized after the base data, in the same order on both sides.
 */
package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.common.ISourceLocation;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.internal.definitions.mxml.MXMLEventHandlerScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.mxml.IMXMLEventSpecifierNode;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.google.common.base.Objects;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.core.runtime.Path;

/**
 * An IDefinition link for the implicit event parameter definition of an
 * event handler attached to an MXML tag. It is resolved through the
 * event specifier node at the event handler's location.
 */
public final class MXMLEventHandlerImplicitParameterLink extends BaseDefinitionLink
{
    /**
     * Source path of the event handler; a null path makes resolveLink return null.
     */
    private String path;
    /**
     * Absolute start of the event handler plus one.
     */
    private int offset;
    
    /**
     * The assertions run only when assertions are enabled; without them, a parameter whose scope
     * is not an MXMLEventHandlerScope fails at the cast below with ClassCastException.
     */
    MXMLEventHandlerImplicitParameterLink(IProject project, IDefinition eventParameterDefinition)
    {
        super(project, eventParameterDefinition);
        
        assert eventParameterDefinition instanceof IParameterDefinition : "parameter definitions should implement IParameterDefinition";
        
        // The offset is taken from the location of the containing event handler scope.
        assert eventParameterDefinition.getContainingScope() instanceof MXMLEventHandlerScope;
        
        MXMLEventHandlerScope eventHandlerScope = (MXMLEventHandlerScope) eventParameterDefinition.getContainingScope();
        assert eventHandlerScope.getEventParameterDefinition() == eventParameterDefinition;
        
        ISourceLocation eventHandlerLocation = eventHandlerScope.getLocation();
        // For a handler starting at 40, the stored offset is 41, which getContainingNode later
        // uses to reach the node containing that position.
        offset = eventHandlerLocation.getAbsoluteStart() + 1;
        path = eventHandlerLocation.getSourcePath();
    }
    
    public MXMLEventHandlerImplicitParameterLink(ObjectInputStream stream) throws Exception
    {
        readObjectData(stream);
    }
    
    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        // Offset before path; readObjectData must keep this order.
        super.writeObjectData(anOutputStream);
        anOutputStream.writeInt(offset);
        anOutputStream.writeUTF(path);
    }
    
    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        super.readObjectData(anInputStream);
        offset = anInputStream.readInt();
        path = anInputStream.readUTF();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDefinition resolveLink()
    {
        // See if our cached def is still around.
        IDefinition retVal = getCachedDefinition();
        if (retVal != null)
        {
            return retVal;
        }

        if (path == null)
        {
            return null;
        }
        
        IProject project = resolveProject();
        if (project == null)
        {
            return null;
        }
        
        // The file may have been removed from or renamed in the project; then the link does not resolve.
        IFileNode fileNode = project.findFileNodeInProject(new Path(path));
        if (fileNode == null)
        {
            return null;
        }
        
        // Any node other than an event specifier at that offset means the link no longer resolves.
        IASNode containingNode = fileNode.getContainingNode(offset);
        if (!(containingNode instanceof IMXMLEventSpecifierNode))
        {
            return null;
        }

        final IMXMLEventSpecifierNode eventSpecifierNode = (IMXMLEventSpecifierNode) containingNode;
        return eventSpecifierNode.getEventParameterDefinition();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Uses only offset and path; equals also compares fSpec, and objects it calls equal still
        // share offset and path, so they hash alike.
        return Objects.hashCode(offset, path);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object left) 
    {
        // instanceof is false for null, so no separate null check is needed.
        if( !(left instanceof MXMLEventHandlerImplicitParameterLink))
        {
            return false;
        }

        final MXMLEventHandlerImplicitParameterLink other = (MXMLEventHandlerImplicitParameterLink) left;
        
        // fSpec is a base class field compared null-safely through Objects.equal.
        if (!Objects.equal(this.fSpec, other.fSpec))
        {
            return false;
        }
        
        if (this.offset != other.offset)
        {
            return false;
        }
        
        if (!Objects.equal(this.path, other.path))
        {
            return false;
        }
        
        return true;
    }
}
