package com.adobe.flexbuilder.editors.actionscript.ui.wizards;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ASMessages {

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.actionscript.ui.wizards.ASMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private ASMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; it yields the key between '!' marks, as "!Title!", so
			// the gap shows in the UI.
			return '!' + key + '!';
		}
	}

	public static String format(String key, Object... args) {
		// For a missing key the '!' marker text is formatted instead of a message.
		return MessageFormat.format(getString(key), args);
	}
}
