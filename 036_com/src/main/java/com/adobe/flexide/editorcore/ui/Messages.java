/*
 * Looks up UI strings by key in a resource bundle that is loaded once, when the class is
 * initialized.
 */
package com.adobe.flexide.editorcore.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gathers messages related to the UI
 */
public class Messages
{
	private static final String	BUNDLE_NAME		= "com.adobe.flexide.editorcore.ui.messages";//$NON-NLS-1$ 

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(final String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (final MissingResourceException e)
		{
			// A missing key is returned marked instead of throwing, so "save" comes back as
			// "!save!" and the gap shows up in the UI.
			return '!' + key + '!'; 
		}
	}
}
