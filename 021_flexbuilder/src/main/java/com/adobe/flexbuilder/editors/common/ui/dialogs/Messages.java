/*
 * Resolves localized strings from this package's messages bundle, which is loaded once when the
 * class initializes; an unknown key yields the key between exclamation marks, so "Foo" becomes
 * "!Foo!".
 */
package com.adobe.flexbuilder.editors.common.ui.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.common.ui.dialogs.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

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
