package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.definitions.IFunction;

import java.util.List;

/**
 * Index for retrieving IFunction instances
 * 
 * The getAllFunctions method should be used sparingly as it
 * could potentially be very costly for this index to compute on
 * very large code bases
 * 
 *
 */
public interface IFunctionNameIndex extends IIndex
{

	/**
	 * Key under which this index is registered; it has to stay distinct from the other index IDs.
	 */
	public static final String ID = "functionName";

	/**
	 * Get if all the functions with a matching name
	 * shortName is just the name of the function
	 * @param shortName
	 * @return
	 */
	public IFunction[] getByShortName(String shortName);

	/**
	 * Get the function with a matching fully qualified function name
	 * qualifiedName is the full name of a function
	 * @param qualifiedName
	 * @return
	 */
	public IFunction getByQualifiedName(String qualifiedName);

	/**
	 * Get the function associated with the name and imports
	 * names is the name as used in the code
	 * i.e. use the fully qualified name if not imports exist since there will be no context
	 * @param name
	 * @param importTargets
	 * @return
	 */
	public IFunction getByAsIsName(String name, List importTargets);

	/**
	 * This will return all functions in the entire project
	 * NOTE - this method should be used SPARINGLY as it could potentially be very costly for this index to compute on very large code bases!
	 * 
	 * @return
	 */
	public IFunction[] getAllFunctions();

}
