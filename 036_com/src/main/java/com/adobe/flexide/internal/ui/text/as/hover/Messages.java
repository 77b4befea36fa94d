/*
 * Provides localized hover strings. The static block has NLS fill each public static String field
 * from the bundle entry with the same key, and the format helpers pass the text and arguments to
 * MessageFormat.
 */
package com.adobe.flexide.internal.ui.text.as.hover;

import java.text.MessageFormat;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.adobe.flexide.internal.ui.text.as.hover.messages"; //$NON-NLS-1$;
	public static String AbstractAnnotationHover_singleQuickFix;
	public static String AbstractAnnotationHover_Configure_Annotations;
	public static String AbstractAnnotationHover_multifix_variable_description;
	public static String AbstractAnnotationHover_multipleQuickFix;
	
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}

	public static String format(String text, Object[] args)
	{
		return MessageFormat.format(text, args);
	}

	/**
	 * Wraps the single argument in an array, so format("{0} fixes", 3) yields "3 fixes".
	 */
	public static String format(String text, Object arg)
	{
		return MessageFormat.format(text, new Object[]{arg});
	}
}
