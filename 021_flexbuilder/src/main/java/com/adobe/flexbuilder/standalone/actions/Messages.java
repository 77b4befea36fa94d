/*
 * Looks up localized strings in a resource bundle loaded once when the class initializes. A
 * missing key does not throw but comes back wrapped in exclamation marks, so "Foo" yields "!Foo!".
 */
package com.adobe.flexbuilder.standalone.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.standalone.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
