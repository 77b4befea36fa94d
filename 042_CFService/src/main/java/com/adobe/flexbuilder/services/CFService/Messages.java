/*
 * Looks up UI strings by key in a resource bundle, returning the key itself when it is missing,
 * and fills parameterized messages through MessageFormat.
 */
package com.adobe.flexbuilder.services.CFService;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.services.CFService.StringResources"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

	public static String getString( String key )
	{
		try
		{
			return RESOURCE_BUNDLE != null ? RESOURCE_BUNDLE.getString( key ) : key;
		}
		catch ( MissingResourceException e )
		{
			CFPlugin.log( e.getMessage(), e );
			return key; //$NON-NLS-1$
		}
	}
	
	public static String getString( String key, Object... arguments )
	{
		// The looked-up text, or the bare key, becomes the pattern, so {0}, {1} take the arguments
		// in order.
		return MessageFormat.format( getString( key ), arguments );
	}

}
