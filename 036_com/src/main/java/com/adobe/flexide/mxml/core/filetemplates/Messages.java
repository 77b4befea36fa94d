/*
 * Looks up localized strings for the MXML file templates in a resource bundle loaded once when the
 * class initializes.
 */
package com.adobe.flexide.mxml.core.filetemplates;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.adobe.flexide.mxml.core.filetemplates.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the internationalized string for the passed key
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns, for example, "!Rootname!" instead of throwing, so the gap
			// shows in the UI.
			return '!' + key + '!';
		}
	}

}
