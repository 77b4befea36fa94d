/*
 * Declares lookups of namespace definitions by qualified name, short name, URI, or as-is name with
 * imports, and listings of all namespaces.
 */
package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.tree.as.IASNode;

import java.util.Collection;

public interface INamespaceNameIndex extends IIndex {
	static final String ID = "namespaceIndex"; //$NON-NLS-1$

	INamespaceDefinition getByQualifiedName(String namespaceName);
	INamespaceDefinition[] getByShortName(String namespaceName);
	/**
	 * Returns an array, so several namespace definitions can share one URI.
	 */
	INamespaceDefinition[] getByURI(String uri);
	INamespaceDefinition getByAsIsName(String namespaceName, Collection<String> qualifiedImports);
	INamespaceDefinition[] getAllNamespaces();
	INamespaceDefinition[] getAllNamespaces(boolean packageCompletion);
	/**
	 * The scope overload takes an AST node instead of a flag.
	 */
	INamespaceDefinition[] getAllNamespaces(IASNode scope);
}
