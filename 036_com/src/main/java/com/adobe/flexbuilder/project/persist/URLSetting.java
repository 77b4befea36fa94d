/*
 * Stores a URL as an attribute holding its external form; nothing is written while value is null.
 */
package com.adobe.flexbuilder.project.persist;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Element;

public class URLSetting extends AttrSetting
{
    public URL value;

    public URLSetting(String name)
    {
        super(name);
    }

    public void write(Element element)
    {
        if (value != null)
        {
            element.setAttribute(name, value.toExternalForm());
        }
    }

    public void read(Element element)
    {
        // Without the attribute, value keeps whatever it held before, unlike StringSetting, which
        // resets to its default.
        if (element.hasAttribute(name))
        {
            try
            {
				value = new URL(element.getAttribute(name));
            }
            catch (MalformedURLException e)
            {
                // A malformed string aborts the read with the unchecked PersistenceException,
                // which keeps the parse error as its cause.
                throw new PersistenceException("Malformed URL for setting " + name, e);
            }
        }
    }

    public void copyTo(AttrSetting peer)
    {
        ((URLSetting)peer).value = this.value;
    }
}
