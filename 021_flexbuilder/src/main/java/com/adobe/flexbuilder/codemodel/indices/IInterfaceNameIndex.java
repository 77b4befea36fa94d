package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.definitions.IInterface;

import java.util.List;

/**
 * Index for retrieving IInterface instances
 * 
 * The getAllInterfaces method should be used sparingly as it
 * could potentially be very costly for this index to compute on
 * very large code bases
 * 
 *
 */
public interface IInterfaceNameIndex extends IIndex
{

	/**
	 * Key under which this index is registered; it has to stay distinct from the other index IDs.
	 */
	public static final String ID = "interface";

	/**
	 * Get all interfaces with a matching name
	 * shortName is just the name of the interface
	 * @param shortName
	 * @return
	 */
	public IInterface[] getByShortName(String shortName);

	/**
	 * Get the interface with a matching fully qualified class name
	 * qualifiedName is the full name of an interface
	 * @param qualifiedName
	 * @return
	 */
	public IInterface getByQualifiedName(String qualifiedName);

	/**
	 * Get the interface associated with the name and imports
	 * names is the name as used in the code
	 * i.e. use the fully qualified name if not imports exist since there will be no context
	 * @param name
	 * @param importTargets
	 * @return
	 */
	public IInterface getByAsIsName(String name, List importTargets);

	/**
	 * This will return all interfaces in the entire project
	 * NOTE - this method should be used SPARINGLY as it could potentially be very costly for this index to compute on very large code bases!
	 * 
	 * @return
	 */
	public IInterface[] getAllInterfaces();
}
