package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Link to a class declared in a file outside its package block, which only that file sees. It
 * is resolved by name in the newest scope of the file.
 */
public class InnerClassLink extends BaseDefinitionLink
{
    private String fQualifiedName;
    private String fPath;

    InnerClassLink(IProject theProject, IClassDefinition theClass)
    {
        // The fields hashCode reads are set before the link registers itself (setDefinition).
        super(theProject);
        fQualifiedName = theClass.getQualifiedName();
        fPath = theClass.getContainingFilePath();
        setDefinition(theClass);
    }

    public InnerClassLink(ObjectInputStream anInputStream) throws Exception
    {
        // The fields are read in the same order writeObjectData writes them: base data, then name,
        // then path.
        readObjectData(anInputStream);
    }

    public IDefinition resolveLink()
    {
        IDefinition cached = getCachedDefinition();
        if (cached != null)
            return cached;

        // Both name and file are needed, because a class like this is only visible inside its own
        // file.
        IDefinition found = findNewestDefinition(fQualifiedName, fPath, IClassDefinition.class);
        // Only a hit is cached, so a failed lookup is tried again on the next call.
        if (found != null)
            setDefinition(found);
        return found;
    }

    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        super.readObjectData(anInputStream);
        fQualifiedName = anInputStream.readUTF();
        fPath = anInputStream.readUTF();
    }

    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        super.writeObjectData(anOutputStream);
        anOutputStream.writeUTF(fQualifiedName);
        // writeUTF throws on null, so a missing path is written as an empty string.
        anOutputStream.writeUTF(fPath != null ? fPath : ""); //$NON-NLS-1$
    }

    @Override
    public int hashCode()
    {
        // The path is part of the hash because classes with the same name in different files are
        // different links.
        return fQualifiedName.hashCode() * 31 + (fPath != null ? fPath.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof InnerClassLink))
            return false;
        InnerClassLink link = (InnerClassLink)other;
        return fQualifiedName.equals(link.fQualifiedName) && (fPath == null ? link.fPath == null : fPath.equals(link.fPath));
    }
}
