package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localization class
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.mxml.code.ui.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the String for the key
	 * @param key the key 
	 * @return String which is the resolved value of the key
	 */
	public static String getString(String key) {
		try {
			// A missing key does not throw; it comes back wrapped in bangs, e.g.
			// "AddBlockCommentAction.0" gives "!AddBlockCommentAction.0!", so the gap is visible
			// in the UI.
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
