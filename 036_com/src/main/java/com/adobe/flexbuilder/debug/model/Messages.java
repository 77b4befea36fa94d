/*
 * Looks up localized strings in a resource bundle whose name is this class's fully qualified name
 * in lower case.
 */
package com.adobe.flexbuilder.debug.model;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
	private final static String BUNDLE_NAME = Messages.class.getName().toLowerCase();
	private final static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{}
	
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key returns the key wrapped in exclamation marks instead of throwing; for
			// example, "foo" gives "!foo!".
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}	
}
