package com.adobe.flexbuilder.ui.dialogs;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Lookup for strings in the "messages" bundle of this package.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.ui.dialogs.messages"; //$NON-NLS-1$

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
	 * The string of the key with {0}, {1}, ... replaced by the arguments.
	 */
	public static String format(String key, Object... arguments)
	{
		return MessageFormat.format(getString(key), arguments);
	}
}
