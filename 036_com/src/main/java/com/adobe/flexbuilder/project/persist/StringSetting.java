/*
 * Stores a string as an attribute that is written only when it differs from its default, and read
 * back as the default when the attribute is absent.
 */
package com.adobe.flexbuilder.project.persist;

import org.w3c.dom.Element;

/**
 * Attribute setting for String.  No special behavior.
 */
public class StringSetting extends AttrSetting
{
    public String value;
    public String defaultValue;

    public StringSetting(String name, String defaultValue)
    {
        super(name);
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public void write(Element element)
    {
        // With default "bin", a value of "bin" or null writes nothing and reads back as "bin",
        // while "out" writes the attribute with "out".
        if ((value != null) && 
            ((defaultValue == null) || (!value.equals(defaultValue))))
        {
            element.setAttribute(name, value);
        }
    }

    public void read(Element element)
    {
        if (element.hasAttribute(name))
        {
            value = element.getAttribute(name);
        }
        else
        {
            value = defaultValue;
        }
    }
    
    public void copyTo(AttrSetting peer)
    {
        ((StringSetting)peer).value = this.value;
    }
}
