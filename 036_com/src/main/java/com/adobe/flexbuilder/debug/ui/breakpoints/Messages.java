/*
 * Looks up localized strings for the breakpoint UI from a resource bundle that is loaded once when
 * the class initializes.
 */
package com.adobe.flexbuilder.debug.ui.breakpoints;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME =
		"com.adobe.flexbuilder.debug.ui.breakpoints.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	/**
	 * Return the string associated with the given key.
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key comes back wrapped in exclamation marks, for example "foo" becomes
			// "!foo!", so the gap shows in the UI instead of throwing.
			return '!' + key + '!';
		}
	}
}
