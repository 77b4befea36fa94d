package com.adobe.flexide.mxml.core.ui.components;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexide.mxml.core.ui.components.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the message for the specified key from the resource bundle.
	 *
	 * @param key the key used to obtain the message
	 * @return the specified message or the message key enclosed in '!' if a
	 * message cannot be obtained 
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in '!', such as "!foo!", rather than throwing.
			return '!' + key + '!';
		}
	}
	
}
