/*
 * Looks up display strings for the preferences package from a resource bundle that is loaded once
 * when the class is initialized.
 */
package com.adobe.flexbuilder.debug.ui.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.debug.ui.preferences.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		// prevent instantiation
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives "!key!" instead of throwing. For example, "Foo.label" shows as
			// "!Foo.label!", which makes the missing string easy to spot in the UI.
			return '!' + key + '!';
		}
	}
}
