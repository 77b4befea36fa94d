/*
 * Looks up localized strings from a fixed resource bundle that is loaded once, when the class
 * initializes.
 */
package com.adobe.flexbuilder.monitors.network.store.records.impl;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.monitors.network.store.records.impl.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, e.g. !foo!, instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
