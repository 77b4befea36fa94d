/*
 * Looks up localized strings in one resource bundle, loaded once when the class is first
 * initialized, and fills their placeholders with MessageFormat.
 */
package com.adobe.flexide.as.core.asdoc;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{

	private static final String RESOURCE_BUNDLE = "com.adobe.flexide.as.core.asdoc.messages";
	private static ResourceBundle fgResourceBundle;

	static
	{
		fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
	}

	public static String getString(String key)
	{
		try
		{
			return fgResourceBundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key does not throw but returns the key wrapped in markers, e.g. key "foo"
			// gives "!foo!", so format still returns text for it.
			return "!" + key + "!";
		}
	}
	
	public static ResourceBundle getResourceBundle()
	{
		return fgResourceBundle;
	}

	public static String format(String key, Object[] objects)
	{
		return MessageFormat.format(getString(key), objects);
	}

	private Messages()
	{
	}

}
