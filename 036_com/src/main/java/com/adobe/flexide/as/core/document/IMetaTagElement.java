package com.adobe.flexide.as.core.document;

/**
 * Describes one meta tag, given as [Name(key=value, ...)] or [Name(value)].
 */
public interface IMetaTagElement extends IElement {

	/**
	 * Name of the Meta tag
	 * @param name
	 */
	public void setTagName(String name);
	
	/**
	 * Adds a key, value pair of the meta tag AS declaration.
	 * @param key
	 * @param value
	 */
	public void addValue(String key, String value);
	
	/**
	 * value which results in AS like, [Tag(singlevalue)]
	 * @param singlevalue
	 */
	public void addSingleValue(String singlevalue);
	
	/**
	 * String starting and ending with ** tags
	 * @param asdoc
	 */
	public void setASDoc(String asdoc);
}
