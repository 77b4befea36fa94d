/*
 * Looks up this package's display strings from a resource bundle loaded once at class
 * initialization, using static calls only.
 */
package com.adobe.flexide.as.core.color;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.adobe.flexide.as.core.color.messages";
	
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages() {
		
	}
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e) {
			// A missing key such as "foo" returns "!foo!" instead of throwing.
			return '!' + key + '!';
		}
	}
}
