/*
 * Looks up strings in a fixed resource bundle loaded once at class initialization, returning the
 * key wrapped in exclamation marks when absent, so key foo gives !foo!.
 */
package com.adobe.flexide.mxml.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
	private static final String BUNDLE_NAME = "com.adobe.flexide.mxml.core.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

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
