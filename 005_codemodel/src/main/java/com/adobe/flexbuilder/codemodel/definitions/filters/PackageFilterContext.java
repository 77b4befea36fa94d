/*
 * Builds the namespace set for one package once, at construction: the package's public namespace,
 * plus its internal namespace when asked. Both getNamespaceSet overloads return that same set and
 * ignore the project and the name.
 */
package com.adobe.flexbuilder.codemodel.definitions.filters;

import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.internal.caches.PackageNamespaceDefinitionCache;
import org.apache.flex.compiler.internal.workspaces.Workspace;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.workspaces.IWorkspace;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A filter context that doesn't have any imports and which
 * allows access to a particular package's internals, if desired.
 * Immutable.
 */
public final class PackageFilterContext implements IFilterContext
{
    private final Set<INamespaceDefinition> namespaceSet;

    public PackageFilterContext(IWorkspace workspace, String packageName, boolean internals)
    {
        PackageNamespaceDefinitionCache packageNamespaceCache = ((Workspace)workspace).getPackageNamespaceDefinitionCache();
        // The boolean passed to the cache selects the internal namespace when true, as the
        // internals branch below uses it.
        INamespaceDefinition.ILanguageNamespaceDefinition definition = packageNamespaceCache.get(packageName, false);

        if (internals)
        {
            namespaceSet = new HashSet<INamespaceDefinition>(2);
            namespaceSet.add(definition);
            namespaceSet.add(packageNamespaceCache.get(packageName, true));
        }
        else
        {
            // Collections.singleton yields an unmodifiable set, so adding to it throws
            // UnsupportedOperationException; the two-element HashSet is likewise handed out as is.
            namespaceSet = Collections.singleton(definition);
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
        return namespaceSet;
    }

    @Override
    public Set<INamespaceDefinition> getNamespaceSet(ICompilerProject project, String name)
    {
        return getNamespaceSet(project);
    }
}
