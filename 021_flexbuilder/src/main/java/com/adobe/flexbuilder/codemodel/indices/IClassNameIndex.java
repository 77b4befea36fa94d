package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.definitions.IClass;

import java.util.List;

/**
 * Index for retrieving IClass instances
 * 
 * The getAllClasses method should be used sparingly as it
 * could potentially be very costly for this index to compute on
 * very large code bases
 * 
 *
 */
public interface IClassNameIndex extends IIndex
{
	/**
	 * Key under which this index is registered; it has to stay distinct from the other index IDs.
	 */
	public static final String ID = "className";

	/**
	 * Get if all the classes with a matching name
	 * shortName is the name of the class
	 * @param shortName
	 * @return
	 */
	public IClass[] getByShortName(String shortName);

	/**
	 * Get the class with a matching fully qualified class name
	 * qualifiedName is the full name of a class
	 * @param qualifiedName
	 * @return
	 */
	public IClass getByQualifiedName(String qualifiedName);
	
	/**
	 * Get the class associated with the name and imports
	 * names is the name as used in the code
	 * i.e. use the fully qualified name if not imports exist since there will be no context
	 * @param name
	 * @param importTargets
	 * @return
	 */
	public IClass getByAsIsName(String name, List importTargets);

	
	/**
	 * This will return all classes in the entire project
	 * NOTE - this method should be used SPARINGLY as it could potentially be very costly for this index to compute on very large code bases!
	 * 
	 * @return
	 */
	public IClass[] getAllClasses();
}
