/*
 * Looks up localized UI strings by key from a bundle loaded once when the class initializes.
 */
package com.adobe.flexbuilder.debug.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *   Helper class for accessing UI resources.
 * 
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.debug.ui.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );


	private Messages()
	{
	}




	public static String getString( String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString( key );
		}
		catch ( MissingResourceException e )
		{
			// A missing key "foo" yields "!foo!", so the gap shows in the UI instead of throwing.
			return '!' + key + '!';
		}
	}

}
