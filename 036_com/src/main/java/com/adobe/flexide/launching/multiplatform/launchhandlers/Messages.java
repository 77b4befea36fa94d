/*
 * Serves localized launch-handler strings from a single resource bundle, loaded once when the
 * class initializes.
 */
package com.adobe.flexide.launching.multiplatform.launchhandlers;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexide.launching.multiplatform.launchhandlers.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() { }

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "Foo.bar" returns "!Foo.bar!" instead of throwing, so absent
			// entries stay visible.
			return '!' + key + '!';
		}
	}
}
