package com.adobe.flexbuilder.editors.derived.navigation;

import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextSelectionNavigationLocation;

/**
 * A text selection in the navigation history, recorded from a text page of a multi-page editor.
 */
public class MultiPageTextSelectionLocation extends TextSelectionNavigationLocation
{
	/**
	 * @param initialize true to record the page's current selection, false for an empty location
	 */
	public MultiPageTextSelectionLocation(ITextEditor part, boolean initialize)
	{
		// With initialize false, the location stays empty until it is restored from saved state.
		super(part, initialize);
	}
}
