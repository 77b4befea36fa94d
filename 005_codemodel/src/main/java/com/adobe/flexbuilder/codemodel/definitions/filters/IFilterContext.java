/*
 * Supplies definition filters with whether a lookup is in a static context and which namespaces
 * definitions may resolve in, optionally for a given name.
 */
package com.adobe.flexbuilder.codemodel.definitions.filters;

import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;

import java.util.Set;

public interface IFilterContext
{
    public boolean isInStaticContext();

    public Set<INamespaceDefinition> getNamespaceSet(ICompilerProject project);

    public Set<INamespaceDefinition> getNamespaceSet(ICompilerProject project, String name);
}
