/*
 * Looks up strings in the package's messages resource bundle; a missing key returns the key
 * wrapped in exclamation marks, such as !x! for x.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages
{
	private static final String      BUNDLE_NAME     = "com.adobe.flexbuilder.project.compiler.internal.messages"; //$NON-NLS-1$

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
			return '!' + key + '!';
		}
	}
}
