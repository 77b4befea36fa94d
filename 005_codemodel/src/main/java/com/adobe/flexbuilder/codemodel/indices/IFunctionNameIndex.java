/*
 * Declares lookups of function definitions by short name, qualified name, or as-is name with
 * qualified imports, plus a listing of all functions.
 */
package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IFunctionDefinition;

import java.util.Collection;

public interface IFunctionNameIndex extends IIndex {
	static final String ID = "functionName"; //$NON-NLS-1$

	/**
	 * Returns an array, so one short name can yield several definitions.
	 */
	IFunctionDefinition[] getByShortName(String functionName);
	IFunctionDefinition getByQualifiedName(String functionName);
	IFunctionDefinition getByAsIsName(String functionName, Collection<String> qualifiedImports);
	IFunctionDefinition[] getAllFunctions();
}
