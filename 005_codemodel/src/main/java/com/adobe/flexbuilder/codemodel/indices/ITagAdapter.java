package com.adobe.flexbuilder.codemodel.indices;

/**
 * Something that can be written as an MXML tag (a component or one of its properties, styles or
 * events as a child tag).
 */
public interface ITagAdapter
{
	/**
	 * @param prefix the namespace prefix to write, or null/"" for none
	 * @return the tag name with the prefix, as "s:Button"
	 */
	public String getTagName(String prefix);
}
