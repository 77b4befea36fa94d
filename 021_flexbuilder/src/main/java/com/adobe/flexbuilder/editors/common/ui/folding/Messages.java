/*
 * Looks up localized folding labels in this package's messages bundle, read once at class load; a
 * missing key comes back framed by exclamation marks instead of throwing.
 */
package com.adobe.flexbuilder.editors.common.ui.folding;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.common.ui.folding.messages"; //$NON-NLS-1$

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
