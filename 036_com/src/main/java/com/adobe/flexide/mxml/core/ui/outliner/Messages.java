/*
 * Looks up localized outliner strings from a resource bundle loaded once when the class
 * initializes.
 */
package com.adobe.flexide.mxml.core.ui.outliner;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexide.mxml.core.ui.outliner.messages"; //$NON-NLS-1$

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
			// A missing key returns the key wrapped in '!', such as "!abc!", instead of throwing.
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
}
