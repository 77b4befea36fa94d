package com.adobe.flexbuilder.mxml.editor.design;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.mxml.editor.design.messages"; //$NON-NLS-1$

	/**
	 * Keys of the strings the design view SWF shows itself start with this prefix.
	 */
	private static final String PLAYER_STRING_PREFIX = "PlayerString."; //$NON-NLS-1$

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
	 * The text of the key with {0}, {1}... replaced by the arguments.
	 */
	public static String format(String key, Object... args)
	{
		return MessageFormat.format(getString(key), args);
	}

	/**
	 * The localized strings of the design view SWF, by the SWF's name for them.
	 */
	public static Map<String, String> getPlayerStringMap()
	{
		Map<String, String> strings = new HashMap<String, String>();
		Enumeration<String> keys = RESOURCE_BUNDLE.getKeys();
		while (keys.hasMoreElements())
		{
			String key = keys.nextElement();
			if (key.startsWith(PLAYER_STRING_PREFIX))
				strings.put(key.substring(PLAYER_STRING_PREFIX.length()), RESOURCE_BUNDLE.getString(key));
		}
		return strings;
	}
}
