package com.adobe.flexide.editorcore.editor;

import org.eclipse.ui.editors.text.TextEditorActionContributor;

/**
 * Base action bar contributor of the Flex text editors. It contributes the standard text
 * editor actions; subclasses register their editor's own actions as global action handlers
 * in {@link #setActiveEditor(org.eclipse.ui.IEditorPart)}.
 */
public class FlexActionContributor extends TextEditorActionContributor
{
	public FlexActionContributor()
	{
		// Adds nothing of its own; the standard text editor actions come from
		// TextEditorActionContributor.
		super();
	}
}
