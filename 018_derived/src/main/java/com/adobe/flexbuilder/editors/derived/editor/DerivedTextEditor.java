package com.adobe.flexbuilder.editors.derived.editor;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * Base text editor of the Flex editors: the platform's text editor with its decorations
 * (line numbers, overview ruler, quick diff, annotations), its standard actions and its
 * preference-driven appearance.
 */
public abstract class DerivedTextEditor extends TextEditor
{
	/**
	 * Adds no behaviour to the platform editor; it is the common base of the Flex editors.
	 */
	public DerivedTextEditor()
	{
		super();
	}
}
