package com.adobe.flexbuilder.editors.css.ui.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    /**
     * Base name of the properties file that holds this package's messages.
     */
    private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.css.ui.preferences.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes; if the bundle is absent, class loading fails rather
	 * than each lookup.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the localized string for the key, or the key wrapped
	 * in '!' if it is missing.
	 * 
	 * @param key
	 * @return String
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows up in the UI as "!key!" instead of throwing.
			return '!' + key + '!';
		}
	}
}
