/*
 * Resolves strings from this package's messages bundle, which is loaded once at class
 * initialization.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.mxml.editor.code.messages"; //$NON-NLS-1$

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
			// A missing key comes back wrapped in exclamation marks rather than raising an
			// exception.
			return '!' + key + '!';
		}
	}
}
