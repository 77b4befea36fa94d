package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.definitions.IVariable;

import java.util.List;

/**
 * Index for retrieving IVariable instances
 * 
 * The getAllVariables method should be used sparingly as it
 * could potentially be very costly for this index to compute on
 * very large code bases
 * 
 *
 */
public interface IVariableNameIndex extends IIndex
{

	/**
	 * Key under which this index is registered; it has to stay distinct from the other index IDs.
	 */
	public static final String ID = "variableName";

	/**
	 * This will return all variables that have an un-qualified short name of shortName
	 * @param shortName
	 * @return
	 */
	public IVariable[] getByShortName(String shortName);

	/**
	 * This will return the item with the fully qualified class
	 * Note that fully qualified does NOT necessarily mean
	 * the package for a class, but intead includes the class name
	 * as well as the variable name (since variables need to be uniquely specified)
	 * 
	 * NOTE - queryString is, in fact, still a fully qualified class name and NOT
	 * JUST a package name (i.e. com.adobe.classy.Foo would return a variable of
	 * name Foo within the class com.adobe.classy
	 * @param queryString
	 * @return
	 */
	public IVariable getByQualifiedName(String queryString);

	/**
	 * Get the variables associated with the name and imports
	 * names is the name as used in the code
	 * i.e. use the fully qualified name if not imports exist since there will be no context
	 * @param name
	 * @param importTargets
	 * @return
	 */
	public IVariable getByAsIsName(String name, List importTargets);

	/**
	 * This will return all variables in the entire project
	 * NOTE - this method should be used SPARINGLY as it could potentially be very costly for this index to compute on very large code bases!
	 * 
	 * @return
	 */
	public IVariable[] getAllVariables();

}
