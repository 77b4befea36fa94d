package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;

public interface IStyleAttributeIndex extends IIndex
{
	/**
	 * Registration key for the style attribute index.
	 */
	public static final String ID = "styleProperties";

	/**
	 * This gets the list of all style properties
	 * The returned values are ordered alphabetically
	 * @return
	 */
	public String[] getStyleProperties();

	/**
	 * This gets the list of all possible values for a give property
	 * If the property is of type color and the option exists, a color picker is used
	 * If the property is of type string, then it will display the list 
	 * If the property is of type string and the list of values is empty, it will allow you to type anything
	 * @param property
	 * @return
	 */
	public String[] getStyleValues(String property);
	
	/**
	 * For a given attribute name, this returns the meta attribute
	 */
	public abstract IMetaAttribute getStyleMetadata(String property);
	
	/**
	 * This gets the mxml compatible name for a property
	 * This will covert camelNotation to hyphen-ated-notation
	 * @param property
	 * @return
	 */
	public String cssifyName(String property);
}
