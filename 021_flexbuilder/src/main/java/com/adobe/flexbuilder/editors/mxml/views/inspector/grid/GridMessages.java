/*
 * Looks up the grid's localized texts in a resource bundle loaded once when the class initializes.
 * A missing key yields the key wrapped in exclamation marks instead of an exception, e.g. Foo
 * becomes !Foo!.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class GridMessages
{
	private static final String ourBundleName = "com.adobe.flexbuilder.editors.mxml.views.inspector.grid.GridMessages";
	private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);

	static String getString(String inKey)
	{
		try
		{
			return ourResourceBundle.getString(inKey);
		}
		catch(MissingResourceException e)
		{
			return new StringBuffer(String.valueOf('!')).append(inKey).append('!').toString();
		}
	}
}
