/*
 * Looks up localized strings from this package's messages resource bundle.
 */
package com.adobe.flexide.mxml.core.document.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexide.mxml.core.document.internal.messages"; //$NON-NLS-1$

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
			// A missing key yields the key in exclamation marks, so "X" gives "!X!" instead of an
			// exception.
			return '!' + key + '!';
		}

	}
}
