/*
 * Looks up localized UI strings for the preference pages in one fixed resource bundle.
 */
package com.adobe.flexbuilder.as.editor.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.as.editor.preferences.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, such as "!Foo!", instead
			// of an exception.
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}
