package com.adobe.flexbuilder.launching.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utilities for retrieving localized strings.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.launching.ui.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initialises; a missing bundle fails there, not in getString.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	/**
	 * Returns the localized message string for <code>key</code>. If the key
	 * isn't found, '!<code>key</code>!' is returned.
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException exception)
		{
			// A missing key yields "!key!", e.g. "!Foo.Bar!", so untranslated keys are visible in
			// the UI instead of throwing.
			return '!' + key + '!';
		}
	}

}
