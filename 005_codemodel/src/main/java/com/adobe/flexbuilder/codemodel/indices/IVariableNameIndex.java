/*
 * Declares lookups of variable definitions by short name, qualified name, or as-is name with
 * imports, plus a listing of all variables.
 */
package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IVariableDefinition;

import java.util.Collection;

public interface IVariableNameIndex extends IIndex {
	static final String ID = "variableName"; //$NON-NLS-1$

	/**
	 * Returns an array, so one short name can match several definitions.
	 */
	IVariableDefinition[] getByShortName(String varName);
	IVariableDefinition getByQualifiedName(String varName);
	IVariableDefinition getByAsIsName(String varName, Collection<String> qualifiedImports);
	IVariableDefinition[] getAllVariables();
}
