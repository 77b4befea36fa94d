/*
 * Looks up localized strings in a resource bundle that is loaded once when the class initializes,
 * so a missing bundle fails on the class's first use.
 */
package com.adobe.flexbuilder.editors.mxml.views.components;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.mxml.views.components.messages";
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
			// A missing key returns the key between exclamation marks instead of throwing, so
			// "title" gives "!title!".
			return new StringBuffer(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}
