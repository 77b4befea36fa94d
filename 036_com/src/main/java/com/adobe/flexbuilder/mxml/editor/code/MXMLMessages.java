/*
 * Looks up localized strings for this package from a resource bundle that is loaded once, when the
 * class initializes.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MXMLMessages
{
	private static final String RESOURCE_BUNDLE= "com.adobe.flexbuilder.mxml.editor.code.MXMLMessages"; //$NON-NLS-1$

	private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private MXMLMessages() {}

	public static String getString(String key)
	{
		try
		{
			return fgResourceBundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key is returned wrapped in exclamation marks instead of throwing, so the
			// key foo yields !foo!.
			return '!' + key + '!';
		}
	}

	public static ResourceBundle getResourceBundle()
	{
		return fgResourceBundle;
	}
}
