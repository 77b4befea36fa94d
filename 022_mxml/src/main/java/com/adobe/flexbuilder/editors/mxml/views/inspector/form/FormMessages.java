/*
 * Resolves form labels from one resource bundle that is loaded once, when the class initializes.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class FormMessages
{
	private static final String ourBundleName= "com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormMessages"; //$NON-NLS-1$

	private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);

	public static String getString(String key)
	{
		try
		{
			return ourResourceBundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key yields the key between exclamation marks instead of throwing, e.g.
			// "FormSections.General" becomes "!FormSections.General!".
			return '!' + key + '!';
		}
	}
}
