package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;

/**
 * Describes one MXML tag, its allowed attributes and its allowed children; the class from
 * getClassForTag may be null when the tag is defined inside the current file.
 */
public interface ITagInformation extends ITagAdapter
{
	/**
	 * This gets the name of the tag - this is the same as the attribute name
	 * @return
	 */
	public XMLName getName();
	
	/**
	 * This returns a list of all attributes this tag can have
	 * @return
	 */
	public ITagAttribute[] getTagAttributes();
	
	/**
	 * Gets an attribute with the provided name
	 * @param attributeName
	 * @return
	 */
	public ITagAttribute getTagAttribute(String attributeName);
	
	/**
	 * This returns the class this is the model for an external
	 * file, and null if this is an internal class in the current
	 * file
	 */
	public IClass getClassForTag();
	
	/**
	 * This gets a list of all tags that may be children
	 * @return
	 */
	public ITagAdapter[] getChildTags();
}
