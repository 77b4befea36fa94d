/*
 * Looks up UI strings for the actions package from its resource bundle. A missing key yields the
 * key wrapped in '!' instead of an exception.
 */
package com.adobe.flexbuilder.editors.mxml.ui.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.mxml.ui.actions.messages"; //$NON-NLS-1$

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
