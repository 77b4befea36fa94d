package com.adobe.flexbuilder.editors.derived.editor;

import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageSelectionProvider;

/**
 * Selection provider of a {@link FlexMultiPageEditorPart}: forwards the selection of the active
 * page and lets the pages fire selection changes to the editor's listeners
 * ({@link #fireSelectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)}).
 */
public class FlexMultiPageSelectionProvider extends MultiPageSelectionProvider
{
	/**
	 * The multi-page editor is where the forwarded selection comes from; this subclass keeps no
	 * state of its own.
	 */
	public FlexMultiPageSelectionProvider(MultiPageEditorPart multiPageEditor)
	{
		super(multiPageEditor);
	}
}
