package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.internal.scopes.ASProjectScope;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Link to a namespace declared in a package or a file, resolved by its qualified name in the
 * project scope or, failing that, in the newest scope of its file.
 */
public class NamespaceLink extends BaseDefinitionLink
{
    private String fQualifiedName;
    private String fPath;

    NamespaceLink(IProject theProject, INamespaceDefinition theNamespace)
    {
        // The fields hashCode reads are set before the link registers itself (setDefinition).
        super(theProject);
        fQualifiedName = theNamespace.getQualifiedName();
        fPath = theNamespace.getContainingFilePath();
        setDefinition(theNamespace);
    }

    public NamespaceLink(ObjectInputStream anInputStream) throws Exception
    {
        readObjectData(anInputStream);
    }

    public IDefinition resolveLink()
    {
        // The cached definition wins, so the scopes are searched only when it is missing.
        IDefinition cached = getCachedDefinition();
        if (cached != null)
            return cached;

        IDefinition found = null;
        ICompilerProject compilerProject = resolveCompilerProject();
        // The instanceof test also rules out a null project scope.
        if (compilerProject != null && compilerProject.getScope() instanceof ASProjectScope)
        {
            IDefinition definition = ((ASProjectScope)compilerProject.getScope()).findDefinitionByName(fQualifiedName);
            if (definition instanceof INamespaceDefinition)
                found = definition;
        }
        // The file's own scope is tried only when the project scope has no namespace with this
        // name.
        if (found == null)
            found = findNewestDefinition(fQualifiedName, fPath, INamespaceDefinition.class);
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
        anOutputStream.writeUTF(fPath != null ? fPath : ""); //$NON-NLS-1$
    }

    @Override
    public int hashCode()
    {
        // Only the qualified name counts, so links to the same name from different files are
        // equal.
        return fQualifiedName.hashCode();
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof NamespaceLink))
            return false;
        return fQualifiedName.equals(((NamespaceLink)other).fQualifiedName);
    }
}
