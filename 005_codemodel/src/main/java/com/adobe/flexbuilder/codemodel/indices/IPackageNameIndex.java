/*
 * Declares package lookup by qualified name, a listing of all packages, and the string list from
 * getAllFirstPrefixes.
 */
package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IPackageDefinition;

import java.util.Collection;

public interface IPackageNameIndex extends IIndex {
	static final String ID = "packageName"; //$NON-NLS-1$
	
	public IPackageDefinition getByQualifiedName(String qualifiedName);
	public String[] getAllFirstPrefixes();
	Collection<IPackageDefinition> getAllPackages();
}
