/*
 * Looks up localized strings in this package's messages bundle, which is loaded once when the
 * class initializes. A missing key returns the key between exclamation marks, so "foo" becomes
 * "!foo!".
 */
package com.adobe.flexbuilder.project.actionscript.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the localized messages of the plugin.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.project.actionscript.internal.messages"; //$NON-NLS-1$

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
}
