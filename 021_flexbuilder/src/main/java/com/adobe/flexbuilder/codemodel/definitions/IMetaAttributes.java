package com.adobe.flexbuilder.codemodel.definitions;

/**
 * The interface represents a collection of meta attributes.  Typically this collection
 * represents all the meta tags associated with an element like a class, interface,
 * hosted state, event, variable, or method.
 */
public interface IMetaAttributes
{
	/**
	 * Get the first meta attribute in the collection that matches the specified meta attribute name.
	 * @param name The name of the meta attribute (example: Event, Style, etc.)
	 * @return The first matching meta attribute (example: Event, Style, etc.), otherwise null.
	 */
	IMetaAttribute getFirstMetaAttributeByName(String name);
	
	/**
	 * Get all the meta attributes that matches the specified name.
	 * @param name Name of the attribute (example: Event, Style, etc.)
	 * @return Meta attribute that match the specified name, otherwise an empty array if none found.
	 */
	IMetaAttribute[] getMetaAttributesByName(String name);
	
	/**
	 * Get all the meta attribute in this collection.
	 * @return All the meta attributes, otherwise an empty array if none found.
	 */
	IMetaAttribute[] getAllMetaAttributes();
}
