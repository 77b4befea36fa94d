/*
 * Looks up localized strings for this package from a resource bundle that is loaded once, when the
 * class initializes.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.model;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ModelMessages {

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.mxml.editor.views.inspector.model.ModelMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private ModelMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, so key X yields !X!,
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
