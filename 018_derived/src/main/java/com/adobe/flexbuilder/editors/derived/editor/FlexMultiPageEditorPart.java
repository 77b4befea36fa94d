package com.adobe.flexbuilder.editors.derived.editor;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Multi-page editor of the Flex editors: the platform's multi-page editor whose site hands out a
 * {@link FlexMultiPageSelectionProvider} (so nested pages can fire selection changes through it)
 * and whose nested editors get {@link FlexMultiPageEditorSite}s.
 */
public abstract class FlexMultiPageEditorPart extends MultiPageEditorPart
{
	public FlexMultiPageEditorPart()
	{
		super();
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		super.init(site, input);
		// Set after super.init, so this provider replaces any one installed there and is the one
		// the site hands out.
		site.setSelectionProvider(new FlexMultiPageSelectionProvider(this));
	}

	protected IEditorSite createSite(IEditorPart editor)
	{
		// Each nested page gets its own Flex site.
		return new FlexMultiPageEditorSite(this, editor);
	}
}
