/*
 * Holds one int attribute. write stores it as decimal text, and read parses it back, optionally
 * using a default when the attribute is empty.
 */
package com.adobe.flexbuilder.project.persist;

import org.w3c.dom.Element;

/**
 * Object representing a single integer attribute in an XML file
 * 
 */
public class IntSetting extends AttrSetting implements Cloneable {
	
	public IntSetting(String name)
	{
		super(name);
		hasDefaultValue = false;
	}
	
	public IntSetting(String name, int defaultValue)
	{
		super(name);
		this.defaultValue = defaultValue;
		hasDefaultValue = true;
	}
	
	public int value;
	
	private int defaultValue;
	private boolean hasDefaultValue;

	public void write(Element parent)
	{
		parent.setAttribute(name, Integer.toString(value));
	}

	public void read(Element parent)
	{
		try 
		{
			String val = parent.getAttribute(name);
			// A missing attribute comes back as an empty string. Without a default, that string
			// reaches parseInt and becomes a PersistenceException. For example, "42" gives 42, and
			// "" with default 5 gives 5.
			if(val.length() == 0 && hasDefaultValue)
				value = defaultValue;
			else
				value = Integer.parseInt(val);
		}
		catch (NumberFormatException e)
		{
			throw new PersistenceException("Invalid value for setting "+name, e);
		}
	}
	
	public void copyTo(AttrSetting dest)
	{
		((IntSetting)dest).value = this.value;
	}		
}
