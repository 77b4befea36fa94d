package com.adobe.flexbuilder.codemodel.definitions;

/**
 * This represents a basic ActionScript 3.0 type.  It is used by the code model
 * to represent classes and interfaces, or any container that can hold other 
 * members.
 */
public interface IType extends IDefinition
{
	/**
	 * This returns true if this type represents the type specified by the qualified name.
	 * This convenience method is just a simplification of below:
	 * 
	 * (ex) type.getQualifiedName().equals(qname)
	 * 
	 * @param qualifiedName Qualified name of the type.
	 * @return True if this type matches the specified type.
	 */
	boolean isInstanceOf(String qualifiedName);
	
	/**
	 * Get a member of this object that matches the specified name and definition filter.
	 * Note that namespace prefixes are removed from names - only the unqualified name is returned.
	 * @param name Definition name to match.
	 * @param filter Definition filter.
	 * @return Definition matching name and filter, otherwise null if none was found.
	 */
	IDefinition getMemberByName(String name, ASDefinitionFilter filter);
		
	/**
	 * Get all members of this type that match the specified definition filter.
	 * @param filter Definition filter.
	 * @return An array of definition or an empty array if none are found.
	 */
	IDefinition[] getAllMembers(ASDefinitionFilter filter);
}
