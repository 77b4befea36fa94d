package com.adobe.flexbuilder.css.editor.ui.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CSSMessages {

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.css.editor.ui.wizards.CSSMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private CSSMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!" instead of throwing, so an absent message shows up in
			// the text rather than failing.
			return '!' + key + '!';
		}
	}
}
