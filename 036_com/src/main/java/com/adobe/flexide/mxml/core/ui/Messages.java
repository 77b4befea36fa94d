package com.adobe.flexide.mxml.core.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.adobe.flexide.mxml.core.ui.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {

	}

	/**
	 * Returns the String from messages.properties, or the key enclosed in
	 * '!' characters if it is missing.
	 * 
	 * @param key The key for the message constant.
	 * 
	 * @return The String.
	 */
	public static String getString(String key) {
		// A missing key yields the key wrapped in '!', e.g. "!Foo!", instead of throwing, so
		// missing strings show up visibly in the UI.
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
