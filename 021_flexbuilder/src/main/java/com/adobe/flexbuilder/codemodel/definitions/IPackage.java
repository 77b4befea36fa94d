package com.adobe.flexbuilder.codemodel.definitions;

/**
 * This interface represents an ActionScript 3.0 package.
 */
public interface IPackage extends IDefinition
{	
	/**
	 * Get a member of this package that matches the specified name and definition filter.
	 * Note that namespace prefixes are removed from names - only the unqualified name is returned.
	 * @param name Definition name to match.
	 * @param filter Definition filter.
	 * @return Definition matching name and filter, otherwise null if none was found.
	 */
	IDefinition getMemberByName(String name, ASDefinitionFilter filter);	
		
	/**
	 * Get all members of this package that match the specified definition filter.
	 * @param filter Definition filter.
	 * @return An array of definitions or an empty array if none are found.
	 */
	IDefinition[] getAllMembers(ASDefinitionFilter filter);	
}
