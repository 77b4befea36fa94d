/*
 * Looks up localized strings from a resource bundle loaded once at class initialization, returning
 * a marked key instead of throwing when a key is missing.
 */
package com.adobe.flexbuilder.standalone.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.standalone.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For key "a.b" this yields "!a.b!".
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}
