/*
 * Looks up strings in the UIPluginResources bundle, which is loaded once when the class
 * initializes. A missing key does not throw; it returns the key wrapped in exclamation marks, so
 * "title" becomes "!title!".
 */
package com.adobe.flexbuilder.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.ui.UIPluginResources"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = 
	        ResourceBundle.getBundle(BUNDLE_NAME);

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
