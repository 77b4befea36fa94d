package com.adobe.flexbuilder.codemodel.definitions.filters;

import org.apache.flex.compiler.common.ASImportTarget;
import org.apache.flex.compiler.common.IImportTarget;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.internal.caches.PackageNamespaceDefinitionCache;
import org.apache.flex.compiler.internal.projects.CompilerProject;
import org.apache.flex.compiler.internal.scopes.ASFileScope;
import org.apache.flex.compiler.internal.workspaces.Workspace;
import org.apache.flex.compiler.projects.ICompilerProject;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A filter context that includes namespaces for the implicit imports, as well
 * as namespaces for the imports that have been encapsulated in the filter
 * context.
 * 
 * Instances of this class are immutable.
 */
public final class GlobalFilterContext implements IFilterContext
{
    /**
     * Shared instance for the no-imports case; safe to share because instances never change.
     */
    private static GlobalFilterContext GLOBAL_NO_IMPORTS = new GlobalFilterContext();

    // The imports it was created with.
    private final String[] imports;

    // Whether to include the internal import (i.e., import the package's
    // internal namespace).
    private final boolean internal;

    /**
     * Get the no-imports filter context.
     */
    public static GlobalFilterContext get()
    {
        return GLOBAL_NO_IMPORTS;
    }

    /**
     * Get the filter context with the given imports. The imports
     * should be in A.*, A.X.*, and A.X form.
     * @param imports fully qualified classes
     * @param internal internal namespace access?
     * @return the filter context
     */
    public static GlobalFilterContext get(Collection<String> imports, boolean internal)
    {
        // An empty collection returns the shared no-imports context, which also drops the internal
        // flag.
        if (imports.size() == 0)
            return get();
        return new GlobalFilterContext(imports, internal);
    }

    private GlobalFilterContext()
    {
        this.imports = null;
        this.internal = false;
    }
    
    private GlobalFilterContext(Collection<String> imports, boolean internal)
    {
        // We need to uniquify the imports before storing them as an array.
        if (imports == null || imports.size() <= 0)
        {
            this.imports = null;
            this.internal = false;
        }
        else
        {
            // LinkedHashSet removes duplicates while keeping the first-seen order, e.g. [a.*, b.X,
            // a.*] becomes [a.*, b.X].
            LinkedHashSet<String> uniq = new LinkedHashSet<String>();
            uniq.addAll(imports);
            this.imports = uniq.toArray(new String[uniq.size()]);
            this.internal = internal;
        }
    }

    @Override
    public boolean isInStaticContext()
    {
        return false;
    }

    @Override
    public Set<INamespaceDefinition> getNamespaceSet(ICompilerProject project)
    {
        return getNamespaceSet(project, null);
    }

    /**
     * name is not used. Builds a fresh set on each call: the project's global used namespaces, the
     * implicit AS imports, then the stored imports. The cast assumes a CompilerProject.
     */
    @Override
    public Set<INamespaceDefinition> getNamespaceSet(ICompilerProject project, String name)
    {
        Workspace workspace = (Workspace) project.getWorkspace();
        Set<INamespaceDefinition> result = new HashSet<INamespaceDefinition>();
        ((CompilerProject)project).addGlobalUsedNamespacesToNamespaceSet(result);

        for (String importStr : ASFileScope.getImplicitImportsForAS())
        {
            addNamespacesForImport(workspace, importStr, result);
        }
        
        if (this.imports != null)
        {
            for (String importStr : this.imports)
            {
                addNamespacesForImport(workspace, importStr, result);
            }
        }
        
        return result;
    }
    
    private void addNamespacesForImport(Workspace workspace, String importStr, Set<INamespaceDefinition> namespaces)
    {
        IImportTarget importTarget =  ASImportTarget.get(workspace, importStr);
        INamespaceDefinition packagePublicNamespace = importTarget.getNamespace();
        namespaces.add(packagePublicNamespace);
        // With internal set, each import also adds the internal namespace of the package whose URI
        // matches the public namespace. This applies to the implicit imports as well.
        if (internal)
        {
            PackageNamespaceDefinitionCache cache = workspace.getPackageNamespaceDefinitionCache();
            String uri = packagePublicNamespace.getURI();
            namespaces.add(cache.get(uri, true));
        }
    }
}
