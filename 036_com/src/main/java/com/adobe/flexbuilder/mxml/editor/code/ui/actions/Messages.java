/*
 * Looks up the localized strings for the actions in this package from a single resource bundle
 * that is loaded when the class is initialized.
 */
package com.adobe.flexbuilder.mxml.editor.code.ui.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message bundle class
 * 
 */
public class Messages
{

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.mxml.editor.code.ui.actions.messages"; //$NON-NLS-1$

	private Messages()
	{
	}

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static ResourceBundle getResourceBundle()
	{
		return RESOURCE_BUNDLE;
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key comes back wrapped in exclamation marks, so key "X" yields "!X!" and
			// callers get visible text instead of an exception.
			return '!' + key + '!';
		}
	}
}
