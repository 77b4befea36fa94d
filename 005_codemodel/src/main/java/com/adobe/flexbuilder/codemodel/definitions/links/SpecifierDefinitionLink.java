package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IMetadataDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.internal.common.Serializer;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base of the links to definitions that a class declares with metadata ([Event], [Style],
 * [Effect]): the link keeps a link to the class and the declared name, and a subclass looks the
 * name up on the resolved class.
 */
abstract class SpecifierDefinitionLink extends BaseDefinitionLink
{
    private IDefinitionLink fClassLink;
    private String fName;

    SpecifierDefinitionLink(IProject theProject, IMetadataDefinition theDefinition)
    {
        // The fields hashCode reads are set before the link registers itself (setDefinition).
        super(theProject);
        fName = theDefinition.getBaseName();
        IDefinition decorated = theDefinition.getDecoratedDefinition();
        // A metadata definition with no decorated definition gets no class link, and then it never
        // resolves.
        if (decorated != null)
            fClassLink = DefinitionLinkFactory.createLink(theProject, decorated);
        setDefinition(theDefinition);
    }

    SpecifierDefinitionLink(ObjectInputStream theInputStream) throws Exception
    {
        readObjectData(theInputStream);
    }

    /**
     * @return the definition with the given name that the class declares, or null
     */
    protected abstract IDefinition resolveSpecifier(IWorkspace theWorkspace, IClassDefinition theClass, String theName);

    public IDefinition resolveLink()
    {
        IDefinition cached = getCachedDefinition();
        if (cached != null)
            return cached;

        // The owning class must be resolved first, because the specifier is only looked up on that
        // class.
        if (fClassLink == null)
            return null;
        IDefinition owner = fClassLink.resolveLink();
        // The owner can resolve to something other than a class, and then there is nothing to
        // search.
        if (!(owner instanceof IClassDefinition))
            return null;
        ICompilerProject compilerProject = resolveCompilerProject();
        if (compilerProject == null)
            return null;
        IDefinition found = resolveSpecifier(compilerProject.getWorkspace(), (IClassDefinition)owner, fName);
        // Only a hit is cached, so a failed lookup is tried again on the next call.
        if (found != null)
            setDefinition(found);
        return found;
    }

    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        super.readObjectData(anInputStream);
        fName = anInputStream.readUTF();
        // The class link can be of any link type, so it goes through the Serializer. It must be
        // read after the name, matching the write order.
        fClassLink = (IDefinitionLink)Serializer.getSerializer().deserializeObject(anInputStream);
    }

    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        super.writeObjectData(anOutputStream);
        anOutputStream.writeUTF(fName);
        Serializer.getSerializer().serializeObject(fClassLink, anOutputStream);
    }

    @Override
    public int hashCode()
    {
        return fName.hashCode() * 31 + (fClassLink != null ? fClassLink.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other)
    {
        // Comparing exact classes keeps an [Event] link apart from a [Style] link with the same
        // name and class.
        if (other == null || other.getClass() != getClass())
            return false;
        SpecifierDefinitionLink link = (SpecifierDefinitionLink)other;
        // Two links without a class link are equal when their names match.
        return fName.equals(link.fName) && (fClassLink == null ? link.fClassLink == null : fClassLink.equals(link.fClassLink));
    }
}
