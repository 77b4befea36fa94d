/*
 * Supplies localized strings to the status handlers. The static initializer asks NLS to fill each
 * public static String field from the messages bundle, matching each bundle key to the field with
 * the same name. A field therefore gets its text only if the bundle has a key spelled exactly like
 * it.
 */
package com.adobe.flexbuilder.launching.ui.status_handlers;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized and localized messages.
 */
public class Messages extends NLS
{
	//--------------------------------------------------------------------------
	//
	// Constants
	//
	//--------------------------------------------------------------------------

	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.launching.ui.status_handlers.messages";

	//--------------------------------------------------------------------------
	//
	// Class Properties: Externalized FlashPlayerMayShowSecurityErrorHandler messages
	//
	//--------------------------------------------------------------------------

	public static String FlashPlayerMayShowSecurityErrorStatusHandler_dialogTitle;
	/**
	 * Renaming any of these fields breaks the link to its bundle key, so a rename must be made in
	 * the properties file as well.
	 */
	public static String FlashPlayerMayShowSecurityErrorStatusHandler_dontShowThisWarningAgain;
	public static String FlashPlayerMayShowSecurityErrorStatusHandler_moreInformationHyperlink;
	
	//--------------------------------------------------------------------------
	//
	// Constructor
	//
	//--------------------------------------------------------------------------

	private Messages()
	{
		// empty constructor
	}
	
	//--------------------------------------------------------------------------
	//
	// Static Initializer
	//
	//--------------------------------------------------------------------------
	
	static
	{
		// Initialize messages
		NLS.initializeMessages( BUNDLE_NAME, Messages.class );
	}
}
