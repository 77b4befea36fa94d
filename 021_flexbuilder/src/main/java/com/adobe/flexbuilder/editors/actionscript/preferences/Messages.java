/*
 * Looks up UI strings for the preferences package in a resource bundle that is loaded once, when
 * the class initializes.
 */
package com.adobe.flexbuilder.editors.actionscript.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.actionscript.preferences.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks, e.g. "!Foo!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
