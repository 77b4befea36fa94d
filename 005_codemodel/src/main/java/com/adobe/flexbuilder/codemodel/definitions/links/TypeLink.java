package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Link to a class or interface declared in a package, resolved by its qualified name in the
 * project's class or interface name index.
 */
public class TypeLink extends BaseDefinitionLink
{
    private String fQualifiedName;
    /**
     * Chooses the index resolveLink searches; it is written with the name, so it survives a round
     * trip.
     */
    private boolean fIsInterface;

    TypeLink(IProject theProject, ITypeDefinition theType)
    {
        // The fields hashCode reads are set before the link registers itself (setDefinition).
        super(theProject);
        fQualifiedName = theType.getQualifiedName();
        // Only interfaces are told apart; any other type is looked up as a class.
        fIsInterface = theType instanceof IInterfaceDefinition;
        setDefinition(theType);
    }

    public TypeLink(ObjectInputStream anInputStream) throws Exception
    {
        readObjectData(anInputStream);
    }

    /**
     * Searches the index matching the kind the type had when linked. A missing index leaves found
     * null, and findNewestDefinition still runs with that null. Only a non-null result is cached.
     */
    public IDefinition resolveLink()
    {
        IDefinition cached = getCachedDefinition();
        if (cached != null)
            return cached;

        IProject project = resolveProject();
        if (project == null)
            return null;

        IDefinition found = null;
        if (fIsInterface)
        {
            IInterfaceNameIndex index = (IInterfaceNameIndex)project.getIndex("interface"); //$NON-NLS-1$
            if (index != null)
                found = index.getByQualifiedName(fQualifiedName);
        }
        else
        {
            IClassNameIndex index = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
            if (index != null)
                found = index.getByQualifiedName(fQualifiedName);
        }
        found = findNewestDefinition(fQualifiedName, found);
        if (found != null)
            setDefinition(found);
        return found;
    }

    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        super.readObjectData(anInputStream);
        fQualifiedName = anInputStream.readUTF();
        // Read in the order writeObjectData writes: base data, name, kind.
        fIsInterface = anInputStream.readBoolean();
    }

    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        super.writeObjectData(anOutputStream);
        anOutputStream.writeUTF(fQualifiedName);
        anOutputStream.writeBoolean(fIsInterface);
    }

    @Override
    public int hashCode()
    {
        // Agrees with equals in name and kind; fSpec is left out of the hash, which only makes
        // more links share one.
        return fQualifiedName.hashCode() * 31 + (fIsInterface ? 1 : 0);
    }

    @Override
    public boolean equals(Object other)
    {
        // The classes must match exactly, so a subclass link is never equal to a TypeLink.
        if (!(other instanceof TypeLink) || other.getClass() != getClass())
            return false;
        TypeLink link = (TypeLink)other;
        return fIsInterface == link.fIsInterface && fQualifiedName.equals(link.fQualifiedName)
               && (fSpec == null ? link.fSpec == null : fSpec.equals(link.fSpec));
    }

    /**
     * @return the qualified name of the linked type
     */
    public String getQualifiedName()
    {
        return fQualifiedName;
    }

    boolean isClassLink()
    {
        return !fIsInterface;
    }

    static boolean isType(IDefinition definition)
    {
        // True only for classes and interfaces, the two kinds resolveLink looks up.
        return definition instanceof IClassDefinition || definition instanceof IInterfaceDefinition;
    }
}
