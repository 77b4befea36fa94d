/*
 * Supplies the site for the MXML code page inside a multi-page editor, reporting a fixed editor id
 * and the page's action bar contributor.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.derived.editor.FlexMultiPageEditorPart;
import com.adobe.flexbuilder.editors.derived.editor.FlexMultiPageEditorSite;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.internal.EditorActionBars;

public class MXMLCodeEditorSite extends FlexMultiPageEditorSite {

	public MXMLCodeEditorSite(FlexMultiPageEditorPart multiPageEditor,
			IEditorPart editor)
	{
		super(multiPageEditor, editor);
	}

	public String getId()
	{
		return "com.adobe.flexbuilder.editors.mxml.MXMLCodeEditor"; //$NON-NLS-1$
	}

	public IEditorActionBarContributor getActionBarContributor()
	{
		IActionBars actionBars = getActionBars();
		// A contributor is returned only when the action bars are workbench EditorActionBars;
		// otherwise null.
		if (actionBars instanceof EditorActionBars)
			return ((EditorActionBars) actionBars).getEditorContributor();
		return null;
	}
}
