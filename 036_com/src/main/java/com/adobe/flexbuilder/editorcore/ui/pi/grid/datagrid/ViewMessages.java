package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to simplify access to the messages loaded from the external resource bundle
 */
public final class ViewMessages
{
	private static final String ourBundleName = "com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid.ViewMessages"; //$NON-NLS-1$
	private static final ResourceBundle ourResourceBundle = ResourceBundle.getBundle(ourBundleName);
	/**
	 * A missing key returns "!key!" instead of throwing, so missing messages can be seen in the
	 * UI.
	 */
	static String getString(String key)
	{
		try
		{
			return ourResourceBundle.getString(key);
		} catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
