package com.adobe.flexbuilder.editors.derived.editor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * Site of a page nested in a {@link FlexMultiPageEditorPart}.
 */
public class FlexMultiPageEditorSite extends MultiPageEditorSite
{
	public FlexMultiPageEditorSite(MultiPageEditorPart multiPageEditor, IEditorPart editor)
	{
		// Keeps the platform's nested-site behaviour unchanged; only the type is Flex-specific.
		super(multiPageEditor, editor);
	}
}
