package com.adobe.flexbuilder.editors.css;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message resource holder for strings that may want to be translated
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.editors.css.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
			BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e)
		{
			// A missing key comes back wrapped in '!' marks, for example "!CSSEditor.Code!",
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
