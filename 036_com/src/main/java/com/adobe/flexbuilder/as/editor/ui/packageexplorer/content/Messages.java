package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * String bundle utility class.
 */
public class Messages
{
	/** The bundle name. */
	private static final String	BUNDLE_NAME			= "com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.messages";	//$NON-NLS-1$
	/** The resource bundle */
	private static final ResourceBundle	RESOURCE_BUNDLE	= ResourceBundle.getBundle( BUNDLE_NAME );

	/**
	 * Private constructor to ensure non-instantiability.
	 */
	private Messages( )
	{
	}

	/**
	 * Returns a string from the bundle for the passed in key.
	 * 
	 * @param key The key for the string property desired.
	 * @return The string value from the bundle, exclaimation point delimited ("!" + key + "!") if not found.
	 */
	public static String getString( String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString( key );
		}
		catch ( MissingResourceException e )
		{
			// A missing key returns the key between exclamation marks, such as "!Foo!", instead of
			// throwing, so a label lookup still returns text.
			return '!' + key + '!';
		}
	}
}
