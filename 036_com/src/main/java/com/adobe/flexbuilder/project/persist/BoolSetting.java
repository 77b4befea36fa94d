package com.adobe.flexbuilder.project.persist;

import org.w3c.dom.Element;

/**
 * Object representing a single boolean attribute in the Flex build properties file.
 * 
 */
public class BoolSetting extends AttrSetting implements Cloneable {

	/**
	 * Used by read() only when the attribute is absent or empty; write() always emits the current
	 * value.
	 */
	private boolean defaultValue;

	/**
	 * Create a new BoolSetting with <code>false</code> as the default value
	 * 
	 * @param name attribute name
	 */
	public BoolSetting(String name)
	{
		this(name, false);
	}
	
	/**
	 * Create a new BoolSetting with the given default value
	 * 
	 * @param name attribute name
	 * @param defaultValue the default value
	 */
	public BoolSetting(String name, boolean defaultValue)
	{
		super(name);
		this.defaultValue = defaultValue;
	}
	
	public boolean value;

	public void write(Element parent)
	{
		parent.setAttribute(name, Boolean.toString(value));
	}

	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so absence falls back to
	 * the default; any text other than "true" (ignoring case) reads as false.
	 */
	public void read(Element parent)
	{
		String attr = parent.getAttribute(name); 
		if (attr.length() == 0)
			value = defaultValue;
		else
			value = Boolean.valueOf(attr).booleanValue();
	}
	
	public void copyTo(AttrSetting dest)
	{
		((BoolSetting)dest).value = this.value;
	}
}
