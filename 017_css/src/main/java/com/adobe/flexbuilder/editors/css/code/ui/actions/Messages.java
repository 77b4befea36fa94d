/*
 * Looks up UI strings by key in the package's messages bundle, loaded once at class
 * initialization; a missing key returns the key wrapped in exclamation marks, such as
 * "!ToggleComment.0!", instead of throwing.
 */
package com.adobe.flexbuilder.editors.css.code.ui.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.css.code.ui.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	/**
	 * @param key
	 * @return the message String
	 */
	public static String getString(String key)
	{
		try
		{
			return (RESOURCE_BUNDLE.getString(key));
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
