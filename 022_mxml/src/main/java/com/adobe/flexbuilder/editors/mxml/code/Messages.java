/*
 * Loads localized strings for this package from the "messages" resource bundle.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.mxml.code.messages";

	/**
	 * The bundle is loaded when the class is initialized, so a missing bundle fails on first use
	 * of the class.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!', for example "!label!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
