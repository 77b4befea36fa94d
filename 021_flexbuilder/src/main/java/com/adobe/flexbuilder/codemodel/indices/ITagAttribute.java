package com.adobe.flexbuilder.codemodel.indices;

/**
 * Attributes are Comparable so they can be kept in a sorted order for display.
 */
public interface ITagAttribute extends Comparable, ITagAdapter
{
	/**
	 * Name of the attribute
	 * @return
	 */
	public String getName();
	
	/**
	 * This is a set of strings that can be the default when populating a value in the UI
	 * @return
	 */
	public String[] getDefaultValues();
	
	/**
	 * This returns true if this attribute matches an actionscript property
	 * @return
	 */
	public boolean isActionScript();
}
