package com.adobe.flexbuilder.project.compiler.internal;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages
{

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.project.compiler.internal.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	/**
	 * A missing key returns the key wrapped in '!' instead of throwing, so unknown text shows up
	 * in the UI.
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return new StringBuffer().append('!').append(key).append('!')
					.toString();
		}
	}
	
	/**
	 * Builds a message string based on <code>aKeyName</code> and the arguments
	 * in <code>anObj</code>.  
	 * 
	 * @param aKeyName Name of message key to use to build message String.
	 * @param anObj Array of objects to be placed in message string.
	 * @return  Formatted message string.
	 */
	public static String formatString(String aKeyName, Object[] anObj)
	{
		return MessageFormat.format(getString(aKeyName), anObj);
	}
}
