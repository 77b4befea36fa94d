/*
 * Looks up localized strings for this package by key. A missing key is not an error: the key comes
 * back wrapped in exclamation marks, e.g. "Foo.Bar" gives "!Foo.Bar!".
 */
package com.adobe.flexbuilder.debug.ui.launching;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private Messages()
	{
	}
	
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e)
		{
			return new StringBuffer(String.valueOf('!')).append(key).append('!').toString();
		}
	}

	private static final String  BUNDLE_NAME = "com.adobe.flexbuilder.debug.ui.launching.messages"; //$NON-NLS-1$	
	/**
	 * Loaded once at class initialization; if the bundle cannot be found, the class fails to
	 * initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
}
