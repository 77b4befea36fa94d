/*
 * Base class for one XML attribute value. Subclasses write the value onto a parent element, read
 * it back from that element, and copy it into another instance of the same subclass. clone relies
 * on copyTo to fill its copy.
 */
package com.adobe.flexbuilder.project.persist;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.w3c.dom.Element;

/**
 * Abstract superclass for attribute settings
 * 
 *
 */
public abstract class AttrSetting implements Cloneable
{
	protected String name;
	
	public AttrSetting(String name)
	{
		this.name = name;
	}
	
	public abstract void write(Element parent);
	
	public abstract void read(Element parent);
	
	public abstract void copyTo(AttrSetting dest);
	
	public AttrSetting clone()
	{
        try 
        {
            // super.clone makes a shallow copy, and copyTo then sets this value on it. A
            // CloneNotSupportedException is logged and null is returned.
            AttrSetting retVal = (AttrSetting)super.clone();
            copyTo(retVal);
            return retVal;
        } 
        catch (CloneNotSupportedException e) 
        {
       		FlexProjectCore.log("Failed to clone AttrSetting", e);
        }
        return null;		
	}
	
	public String toString()
	{
		return name;
	}
}
