/*
 * Supplies the shared toggle-action base with what it needs to fold block comments in ActionScript
 * editors: the comment folding type, the currently active editor and a localized label.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.actions.folding;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptFoldingScanner;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.folding.AbstractToggleAction;
import com.adobe.flexbuilder.editors.common.ui.folding.IFoldingType;

/**
 * This action class is used to toggle on and off block comment folding.
 */
public class ToggleCommentsAction extends AbstractToggleAction
{
	public IFoldingType getFoldingType()
	{
		return ActionScriptFoldingScanner.ASFoldingType.COMMENT;
	}


	public AbstractFlexEditor getEditor()
	{
	    // The cast requires the active editor to be an AbstractFlexEditor (or null); any other
	    // editor type throws ClassCastException here.
	    return (AbstractFlexEditor) EditorUtility.getActiveEditor();
	}


	public String getLabelText()
	{
		return Messages.getString("ToggleCommentsAction.Comments"); //$NON-NLS-1$
	}

}
