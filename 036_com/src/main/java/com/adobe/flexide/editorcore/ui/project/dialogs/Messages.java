package com.adobe.flexide.editorcore.ui.project.dialogs;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message Resource Bundle for Project Dialogs
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexide.editorcore.ui.project.dialogs.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{

	}

	/**
	 * Retrieve a localized string
	 * 
	 * @param key
	 *            The name of the string to retrieve, must not be null
	 * 
	 * @return the translated key.
	 */
	public static String getString(String key)
	{
		try
		{
			// A missing bundle or key falls back to the key itself rather than throwing.
			return RESOURCE_BUNDLE != null ? RESOURCE_BUNDLE.getString(key) : key;
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}
	
	/**
	 * Retrieve a localized string
	 * 
	 * @param key
	 *            The name of the string to retrieve, must not be null
	 * @param substitutionValues
	 *            the format values
	 * 
	 * @return the translated key.
	 */
	public static String formatString(String key, Object[] substitutionValues) 
	{
		// The looked-up string is a MessageFormat pattern, so single quotes and braces in it
		// follow MessageFormat rules; a missing key makes the key itself the pattern.
		return MessageFormat.format(getString(key), substitutionValues);
	}
}
