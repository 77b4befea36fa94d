package com.adobe.flexbuilder.editors.mxml.code;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get internationalized messages.    
 */
public class MXMLMessages
{
	private static final String RESOURCE_BUNDLE= MXMLMessages.class.getName();
	/**
	 * Loaded once when the class initialises; the bundle name is this class's fully qualified
	 * name.
	 */
	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private MXMLMessages() {
	}

	/**
	 * @param key 
	 * @return The message string for the specified key.
	 */
	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks instead of throwing, so
			// absent translations show up visibly in the UI.
			return '!' + key + '!';
		}
	}

	public static ResourceBundle getResourceBundle()
	{
		return fgResourceBundle;
	}
}
