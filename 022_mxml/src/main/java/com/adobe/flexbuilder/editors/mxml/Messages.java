/*
 * Looks up strings in the messages bundle, which is loaded once when the class initializes; a
 * missing key comes back wrapped in exclamation marks, so "foo" gives "!foo!".
 */
package com.adobe.flexbuilder.editors.mxml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.mxml.messages"; //$NON-NLS-1$
	
	private static final ResourceBundle	RESOURCE_BUNDLE	= ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages()
	{
		// Do not instantiate
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
