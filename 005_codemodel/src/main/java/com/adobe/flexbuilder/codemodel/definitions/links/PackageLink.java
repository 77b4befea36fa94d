package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Link to a package, resolved by its name in the project's package name index.
 */
public class PackageLink extends BaseDefinitionLink
{
    private String fPackageName;

    /**
     * @return a link to the package
     */
    static PackageLink create(IProject theProject, IPackageDefinition thePackage)
    {
        return new PackageLink(theProject, thePackage);
    }

    /**
     * Unlike the other links, this one registers no definition when it is built.
     */
    private PackageLink(IProject theProject, IPackageDefinition thePackage)
    {
        super(theProject);
        fPackageName = thePackage.getQualifiedName();
    }

    public PackageLink(ObjectInputStream anInputStream) throws Exception
    {
        // The fields are read in the same order writeObjectData writes them: base data, then
        // package name.
        readObjectData(anInputStream);
    }

    /**
     * Nothing is cached, so each call looks the package up again in the current index.
     */
    public IDefinition resolveLink()
    {
        IProject project = resolveProject();
        if (project == null)
            return null;
        // The index is found by the key "packageName". With no such index the link resolves to
        // null.
        IPackageNameIndex index = (IPackageNameIndex)project.getIndex("packageName"); //$NON-NLS-1$
        return index != null ? index.getByQualifiedName(fPackageName) : null;
    }

    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        super.readObjectData(anInputStream);
        fPackageName = anInputStream.readUTF();
    }

    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        super.writeObjectData(anOutputStream);
        anOutputStream.writeUTF(fPackageName);
    }

    @Override
    public int hashCode()
    {
        // Hashing on the name alone stays consistent with equals, because equal links always share
        // a name.
        return fPackageName.hashCode();
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof PackageLink))
            return false;
        PackageLink link = (PackageLink)other;
        // Equality also needs fSpec to match, so two links with the same name can still differ.
        return fPackageName.equals(link.fPackageName) && (fSpec == null ? link.fSpec == null : fSpec.equals(link.fSpec));
    }
}
