/*
 * Looks up localized messages for this package's attributes in a resource bundle that is loaded
 * once, when the class initializes. A missing key returns the key wrapped in exclamation marks,
 * such as !XAttribute.Invalid!, instead of throwing.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
* Provides accesses to externalized messages loading from a resource bundle.
*/
public final class MXMLAttributesMessages
{
	private static final String ourBundleName = "com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.MXMLAttributesMessages";
	
	private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);
	
	static String getString(String key)
	{
		try
		{
			return ourResourceBundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

}
