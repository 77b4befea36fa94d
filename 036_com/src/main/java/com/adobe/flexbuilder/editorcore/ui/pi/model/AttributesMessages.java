/*
 * Looks up localized strings in one resource bundle, loaded once when the class initializes.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.model;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class AttributesMessages {

	private static final String ourBundleName= "com.adobe.flexbuilder.editorcore.ui.pi.model.AttributesMessages"; //$NON-NLS-1$

	private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);

	public static String getString(String key)
	{
	    try
	    {
			return ourResourceBundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key yields the key wrapped in exclamation marks, for example "!Foo!" for
			// "Foo", instead of throwing.
			return '!' + key + '!';
		}
	}
}
