package com.adobe.flexbuilder.as.editor.quickassist;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class QuickAssistMessages {

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private QuickAssistMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, as in !foo!, instead of an
			// exception.
			return '!' + key + '!';
		}
	}

	public static String getString(String key, Object... args) {
		// MessageFormat treats quotes and braces as syntax, so a literal single quote must be
		// doubled in the bundle.
		return MessageFormat.format(getString(key), args);
	}
}
