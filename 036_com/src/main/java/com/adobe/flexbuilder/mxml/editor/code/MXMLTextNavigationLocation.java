package com.adobe.flexbuilder.mxml.editor.code;

import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextSelectionNavigationLocation;

/**
 * A place in the MXML code editor (its text selection) in the navigation history.
 */
public class MXMLTextNavigationLocation extends TextSelectionNavigationLocation
{
	/**
	 * @param initialize true to record the editor's current selection, false for an empty
	 *            location
	 */
	public MXMLTextNavigationLocation(ITextEditor part, boolean initialize)
	{
		// The MXML code editor's text selection is recorded exactly as
		// TextSelectionNavigationLocation records it.
		super(part, initialize);
	}
}
