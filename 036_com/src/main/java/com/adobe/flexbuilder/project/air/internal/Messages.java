package com.adobe.flexbuilder.project.air.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Support for the internationalized strings (UI strings) used in this package.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.project.air.internal.messages"; 

	/**
	 * Loaded when the class initializes. If the bundle is missing, class loading fails rather than
	 * getString.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle( BUNDLE_NAME );

	private Messages()
	{
	}

	/**
	 * Gets a string from the resource bundle.
	 * @param key the string used to get the bundle value, must not be null
	 * @return the string from the bundle, or the key between '!' marks if it is missing
	 */
	public static String getString( String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString( key );
		}
		catch ( MissingResourceException e )
		{
			// A missing key comes back wrapped in '!' marks, for example "!title!", so the gap
			// shows in the UI instead of throwing.
			return '!' + key + '!';
		}
	}
}
