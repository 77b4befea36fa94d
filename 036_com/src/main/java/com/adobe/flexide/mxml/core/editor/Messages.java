/*
 * Looks up strings in the "messages" bundle loaded when the class is initialized.
 */
package com.adobe.flexide.mxml.core.editor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String		BUNDLE_NAME			= "com.adobe.flexide.mxml.core.editor.messages";	//$NON-NLS-1$

	private static final ResourceBundle		RESOURCE_BUNDLE	= ResourceBundle.getBundle(BUNDLE_NAME);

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
			// A missing key comes back wrapped in exclamation marks; the char plus String operands
			// join as a string.
			return '!' + key + '!';
		}
	}
}
