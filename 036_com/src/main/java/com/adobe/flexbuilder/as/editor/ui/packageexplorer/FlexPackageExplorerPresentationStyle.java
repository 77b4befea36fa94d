package com.adobe.flexbuilder.as.editor.ui.packageexplorer;

/**
 * Responsible for tracking the preference between flat and hierarchical presentation styles.
 */
public class FlexPackageExplorerPresentationStyle
{
	private static final boolean DEFAULT_PRESENTATION_IS_FLAT = false;
	private static FlexPackageExplorerPresentationStyle presentationStyle = null;
	
	private boolean presentationStyleIsFlat = DEFAULT_PRESENTATION_IS_FLAT;
	
	/**
	 * Retrieve the singleton instance of the presentation style preference.
	 */
	public static FlexPackageExplorerPresentationStyle getInstance()
	{
		// Keep the same presentation style as before, and just return the instance.
		return getInstance(presentationStyle == null ? DEFAULT_PRESENTATION_IS_FLAT :
														presentationStyle.isFlat());
	}
	
	/**
	 * Retrieve the singleton instance of the presentation style preference.
	 * If necessary, create the presentation style using the incoming value.
	 */
	public static FlexPackageExplorerPresentationStyle getInstance(boolean isFlat)
	{
		// Create a presentation style if one does not already exist.
		if (presentationStyle == null)
			presentationStyle = new FlexPackageExplorerPresentationStyle(isFlat);
		else
			presentationStyle.presentationStyleIsFlat = isFlat;
		return presentationStyle;
	}
	
	/**
	 * Create an instance of the presentation style tracker preference.
	 */
	private FlexPackageExplorerPresentationStyle(boolean isFlat)
	{
		presentationStyleIsFlat = isFlat;
	}
	
	public boolean isFlat()
	{
		return presentationStyleIsFlat;
	}
	
	@Override
	public String toString()
	{
		// Yields "true" or "false", matching the flat flag.
		return (new Boolean(isFlat())).toString();
	}
}
