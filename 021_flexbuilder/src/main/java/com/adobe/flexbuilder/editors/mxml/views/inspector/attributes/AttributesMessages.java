/*
 * Looks up attribute display strings from a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class AttributesMessages
{
	private static final String ourBundleName = "com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributesMessages";
	private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);
	
	static String getString(String inKey)
	{
		try
		{
			return ourResourceBundle.getString(inKey);
		}
		catch (MissingResourceException e)
		{
			// A missing key returns the key wrapped in exclamation marks, so "Foo" becomes "!Foo!"
			// and the lookup does not throw.
			return '!' + inKey + '!';
		}
	}

}
