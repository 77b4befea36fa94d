/*
 * Defines a toggle for folding ordinary comment regions in the active editor. It supplies the
 * ActionScript comment folding type, the active editor and a localized label to
 * AbstractToggleAction; the toggle behaviour itself lives in that base class.
 */
package com.adobe.flexbuilder.as.editor.ui.actions.folding;

import com.adobe.flexide.as.core.ActionScriptFoldingScanner;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.ui.folding.AbstractToggleAction;
import com.adobe.flexide.editorcore.ui.folding.IFoldingType;

public class ToggleCommentsAction extends AbstractToggleAction
{
	/* (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.ui.folding.AbstractToggleAction#getFoldingType()
	 */
	public IFoldingType getFoldingType()
	{
		return ActionScriptFoldingScanner.ASFoldingType.COMMENT;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.ui.folding.AbstractToggleAction#getEditor()
	 */
	public AbstractFlexEditor getEditor()
	{
		// A null active editor passes through the cast, but an active editor of another kind makes
		// the cast throw ClassCastException.
		return (AbstractFlexEditor) EditorUtility.getActiveEditor();
	}
	
	public String getLabelText()
	{
		return Messages.getString("ToggleCommentsAction.Comments"); //$NON-NLS-1$
	}
}
