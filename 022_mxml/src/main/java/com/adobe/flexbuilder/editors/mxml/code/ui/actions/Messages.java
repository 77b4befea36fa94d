/*
 * Looks up this package's strings from a bundle loaded once when the class initializes. A missing
 * key returns the key wrapped in '!' instead of throwing, so "X" becomes "!X!".
 */
package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.mxml.code.ui.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}
	
	public static ResourceBundle getResourceBundle()
	{
		return RESOURCE_BUNDLE;
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
