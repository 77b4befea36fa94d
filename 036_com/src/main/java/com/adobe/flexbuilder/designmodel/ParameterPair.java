package com.adobe.flexbuilder.designmodel;

/**
 * Data structure for associating attributes with values when
 * creating model edits.
 */
public class ParameterPair
{
    // Public Constructor
	
	/**
	 * Creates a new ParameterPair object with an attribute and value.
	 * 
	 * @param attr Prospective attribute.
	 * @param val Corresponding value.
	 */
	public ParameterPair(String attr, String val)
	{
		// Neither value is checked, so null is stored as given.
		attribute = attr;
		value = val;
	}
	
	/**
	 * The property name.
	 * 
	 */
	public String attribute;
	
	/** 
	 * The property value.
	 * 
	 *
	 */
	public String value;
}
