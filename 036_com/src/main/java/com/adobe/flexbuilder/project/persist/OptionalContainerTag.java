package com.adobe.flexbuilder.project.persist;

import org.w3c.dom.Element;

/**
 * OptionalContainerTag represents an optional sub-object in the .actionScriptProperties file.
 * 
 * For example if you have a subsection like this, which is sometimes present:
 * 
 * <foo bar="1" smurf="2">
 * </foo>
 * 
 * you can invoke this class with the name "foo" and attributes bar and smurf
 * and then check the returned value of getTagIsPresent() to see whether the tag
 * was present in the XML file. And if the tag is present you can use the value
 * you previously passed in as attrs to fetch them.
 * 
 */
public class OptionalContainerTag extends ContainerTag {
	/**
	 * Stays true once set; a later read of XML without the tag does not clear it.
	 */
	private boolean fTagIsPresent = false;
	
	public OptionalContainerTag(String attrName, AttrSetting[] attrs, TagSetting[] children)
	{
		super(attrName,attrs, children);
	}
	
	/**
	 * Does nothing by default; subclasses override it to react when the tag is absent.
	 */
	public void tagNotPresentCallback()
	{
		
	}

	/**
	 * @see com.adobe.flexbuilder.project.persist.TagSetting#read(Element)
	 */
	public void read(Element parent)
	{
		// When the tag is absent, attributes and children are not read and keep their current
		// values.
		Element elem = getOptionalSingleElement(parent, name);
		if (elem != null)
		{
			fTagIsPresent = true;
			readElement(elem);
		}
		else
			tagNotPresentCallback();
	}

	public boolean getTagIsPresent() {
		return fTagIsPresent;
	}
}
