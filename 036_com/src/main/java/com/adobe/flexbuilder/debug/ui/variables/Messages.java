/*
 * Looks up localized strings in a resource bundle loaded once; a missing key comes back wrapped in
 * exclamation marks, so "foo" gives "!foo!".
 */
package com.adobe.flexbuilder.debug.ui.variables;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.debug.ui.variables.messages"; //$NON-NLS-1$

	/**
	 * If the bundle cannot be found, getBundle throws and class initialization fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}
