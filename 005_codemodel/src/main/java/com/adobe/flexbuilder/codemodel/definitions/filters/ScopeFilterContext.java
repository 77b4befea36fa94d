package com.adobe.flexbuilder.codemodel.definitions.filters;

import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.internal.scopes.ASScope;
import org.apache.flex.compiler.projects.ICompilerProject;

import java.util.Collections;
import java.util.Set;

/**
 * A filter context that fetches the allowed namespaces from a scope: the
 * namespaces open in that scope, including its imports and those of its
 * containing scopes. A context without a scope allows no namespaces.
 */
public abstract class ScopeFilterContext implements IFilterContext
{
    private final ASScope fScope;

    protected ScopeFilterContext(ASScope scope)
    {
        fScope = scope;
    }

    /**
     * @return the scope namespaces are taken from; may be null
     */
    public ASScope getScope()
    {
        return fScope;
    }

    @Override
    public Set<INamespaceDefinition> getNamespaceSet(ICompilerProject project)
    {
        // An empty set rather than null, so callers can iterate the result without a check.
        if (fScope == null)
            return Collections.emptySet();
        return fScope.getNamespaceSet(project);
    }

    @Override
    public Set<INamespaceDefinition> getNamespaceSet(ICompilerProject project, String name)
    {
        if (fScope == null)
            return Collections.emptySet();
        // A null name means no particular name, so the full set for the scope is returned.
        if (name == null)
            return fScope.getNamespaceSet(project);
        // A set for this one name, which can differ from the full scope set.
        return fScope.getNamespaceSetForName(project, name);
    }
}
