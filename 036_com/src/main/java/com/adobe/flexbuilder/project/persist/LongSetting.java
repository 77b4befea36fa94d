/*
 * Holds one long attribute, written as decimal text and parsed back on read.
 */
package com.adobe.flexbuilder.project.persist;

import org.w3c.dom.Element;

/**
 * Object representing a single long attribute in the Flex build properties file.
 * 
 */
public class LongSetting extends AttrSetting implements Cloneable
{
	public LongSetting(String name)
	{
		super(name);
	}
	
	public long value;

	public void write(Element parent)
	{
		parent.setAttribute(name, Long.toString(value));
	}

	public void read(Element parent)
	{
		try 
		{
			// There is no default, so a missing or empty attribute reaches Long.parseLong as ""
			// and is reported as a PersistenceException.
			value = Long.parseLong(parent.getAttribute(name));
		}
		catch (NumberFormatException e)
		{
			throw new PersistenceException("Invalid value for setting "+name, e);
		}
	}
	
	public void copyTo(AttrSetting dest)
	{
		((LongSetting)dest).value = this.value;
	}
}
