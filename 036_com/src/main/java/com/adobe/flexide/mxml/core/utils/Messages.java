/*
 * Looks up UI strings in the named resource bundle, which is loaded once when the class
 * initializes.
 */
package com.adobe.flexide.mxml.core.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class used to provide translated values to the UI.
 *
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexide.mxml.core.utils.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, such as "!Foo!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
