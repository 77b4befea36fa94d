/*
 * Looks up text by key in one resource bundle. A key that is missing comes back wrapped in '!', so
 * "title" returns "!title!".
 */
package com.adobe.flexbuilder.project.actionscript;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.project.actionscript.messages"; //$NON-NLS-1$

	/**
	 * Loaded when the class is initialized. If the bundle cannot be found, class initialization
	 * fails.
	 */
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
