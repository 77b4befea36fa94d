/*
 * Looks up localized strings for this package's actions in one resource bundle, loaded when the
 * class initializes.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, for example "!Foo!",
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
