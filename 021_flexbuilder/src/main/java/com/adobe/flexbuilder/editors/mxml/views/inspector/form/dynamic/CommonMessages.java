/*
 * Looks up localized strings for the dynamic inspector forms in a resource bundle loaded once when
 * the class is first used.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommonMessages
{
	private static final String ourBundleName = "com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.CommonMessages"; //$NON-NLS-1$

	private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);

	static String getString(String key)
	{
		try
		{
			return ourResourceBundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key yields the key wrapped in exclamation marks, such as "!title!",
			// instead of an exception.
			return '!' + key + '!';
		}
	}
}
