package com.adobe.flexide.mxml.core.ui.preferences;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings of this package.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexide.mxml.core.ui.preferences.messages"; //$NON-NLS-1$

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

	/**
	 * Returns the string of the key with its {0}, {1}... replaced by the arguments.
	 */
	public static String format(String key, Object... arguments)
	{
		return MessageFormat.format(getString(key), arguments);
	}

	public static ResourceBundle getResourceBundle()
	{
		return RESOURCE_BUNDLE;
	}

	/**
	 * Returns the string of the key with its {0}, {1}... replaced by the arguments.
	 */
	public static String getString(String key, Object... arguments)
	{
		return MessageFormat.format(getString(key), arguments);
	}
}
