package com.adobe.flexbuilder.debug.expression;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Accessor class for string resources.
 */
public class Messages
{
	// this is the bundle containing the (English version) strings
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.debug.expression.messages"; //$NON-NLS-1$

	// resource bundle for accessing the strings
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	// constructor
	private Messages()
	{
	}

	// fetch a string from a resource bundle
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key comes back wrapped in exclamation marks, for example !Foo! for key
			// Foo, so a missing string is easy to spot in the user interface instead of throwing.
			return new StringBuffer().append('!').append(key).append('!').toString();
		}
	}
}
