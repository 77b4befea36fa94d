package com.adobe.flexide.mxml.core.editor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get NLSed messages.
 */
public class MXMLMessages
{
	private static final String RESOURCE_BUNDLE = "com.adobe.flexide.mxml.core.editor.MXMLMessages"; //$NON-NLS-1$

	private static ResourceBundle fgResourceBundle = ResourceBundle
			.getBundle(RESOURCE_BUNDLE);

	private MXMLMessages() {}

	/**
	 * Returns the value of the resource with the specified key.
	 */
	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in "!" rather than throwing, so the gap shows up in
			// the UI.
			return "!" + key + "!"; //$NON-NLS-2$ //$NON-NLS-1$
		}
	}

	/**
	 * Returns the ResourceBundle for this accessor.
	 */
	public static ResourceBundle getResourceBundle() {
		return fgResourceBundle;
	}
}
