/*
 * Resolves display strings for this package from one resource bundle, which is loaded once when
 * the class initializes.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.refactor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.mxml.views.inspector.refactor.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked instead of throwing, so key x reads !x!.
			return '!' + key + '!';
		}
	}
}
