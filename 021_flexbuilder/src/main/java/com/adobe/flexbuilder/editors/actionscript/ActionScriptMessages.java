/*
 * Looks up localized strings in a resource bundle that is loaded once, when the class initializes.
 */
package com.adobe.flexbuilder.editors.actionscript;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class to retrieve the localized text strings.
 *  
 */
public class ActionScriptMessages
{

	private static final String RESOURCE_BUNDLE = "com.adobe.flexbuilder.editors.actionscript.ActionScriptMessages";

	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private ActionScriptMessages()
	{

	}

	public static String getString(String key)
	{
		try
		{
			return fgResourceBundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key returns the key wrapped in exclamation marks instead of throwing, so
			// "foo" becomes "!foo!".
			return '!' + key + '!';
		}
	}

	public static ResourceBundle getResourceBundle()
	{
		return fgResourceBundle;
	}
}
