package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.mxml.IStateDefinitionBase;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.mxml.IMXMLFileNode;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.MXMLFileNodeUtils;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.core.runtime.Path;

/**
 * Link to a view state of an MXML component, resolved by the state's name in the current node
 * of the component's file.
 */
public class StateLink extends BaseDefinitionLink
{
    /**
     * Name and file of the state; with fPath they are all the link keeps, and all that equals and
     * hashCode compare.
     */
    private String fStateName;
    private String fPath;

    StateLink(IProject theProject, IStateDefinitionBase theState)
    {
        // The fields hashCode reads are set before the link registers itself (setDefinition).
        super(theProject);
        fStateName = theState.getBaseName();
        fPath = theState.getContainingFilePath();
        setDefinition(theState);
    }

    public StateLink(ObjectInputStream anInputStream) throws Exception
    {
        readObjectData(anInputStream);
    }

    /**
     * Gives the cached definition while there is one. Otherwise it finds the file by path and the
     * state by name in it, and caches a state it finds. Null when there is no project or path, or
     * the file is not MXML.
     */
    public IDefinition resolveLink()
    {
        IDefinition cached = getCachedDefinition();
        if (cached != null)
            return cached;

        IProject project = resolveProject();
        if (project == null || fPath == null)
            return null;
        IFileNode fileNode = project.findFileNodeInProject(new Path(fPath));
        if (!(fileNode instanceof IMXMLFileNode))
            return null;
        IDefinition found = MXMLFileNodeUtils.getStateByName((IMXMLFileNode)fileNode, fStateName);
        if (found != null)
            setDefinition(found);
        return found;
    }

    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        super.readObjectData(anInputStream);
        // Read in the order writeObjectData writes: base data, name, path.
        fStateName = anInputStream.readUTF();
        fPath = anInputStream.readUTF();
    }

    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        super.writeObjectData(anOutputStream);
        anOutputStream.writeUTF(fStateName);
        // writeUTF takes no null, so a null path goes out as an empty string.
        anOutputStream.writeUTF(fPath != null ? fPath : ""); //$NON-NLS-1$
    }

    @Override
    public int hashCode()
    {
        // Agrees with equals: name and path, with a null path hashing as 0.
        return fStateName.hashCode() * 31 + (fPath != null ? fPath.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof StateLink))
            return false;
        StateLink link = (StateLink)other;
        // Links to the same state name in the same file are equal, whatever their project or
        // cached definition.
        return fStateName.equals(link.fStateName) && (fPath == null ? link.fPath == null : fPath.equals(link.fPath));
    }
}
