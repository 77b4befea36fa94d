/*
 * Fetches localized strings from the package's "messages" resource bundle, which is loaded once
 * when the class initializes. A missing key returns the key wrapped in exclamation marks, for
 * example "!ASFileTemplates.Rootname!".
 */
package com.adobe.flexide.as.core.filetemplates;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
		
		private static final String BUNDLE_NAME = "com.adobe.flexide.as.core.filetemplates.messages"; //$NON-NLS-1$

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
