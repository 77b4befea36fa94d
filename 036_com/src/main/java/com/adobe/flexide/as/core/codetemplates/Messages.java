/*
 * Loads UI strings from this package's "messages" bundle once, when the class initializes. A
 * missing key is returned wrapped in exclamation marks instead of throwing, for example "!foo!"
 * for the key "foo".
 */
package com.adobe.flexide.as.core.codetemplates;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.adobe.flexide.as.core.codetemplates.messages"; //$NON-NLS-1$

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
