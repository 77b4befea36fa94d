package com.adobe.flashbuilder.launching.multiplatform.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized strings of this package, read from messages.properties beside this class.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flashbuilder.launching.multiplatform.ui.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	/**
	 * @return the text of the key, or "!key!" when there is none
	 */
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
	 * @return the text of the key with {0}, {1}... replaced by the arguments
	 */
	public static String format(String key, Object... args)
	{
		return MessageFormat.format(getString(key), args);
	}
}
