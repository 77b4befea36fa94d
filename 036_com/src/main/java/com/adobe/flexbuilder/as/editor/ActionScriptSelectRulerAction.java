package com.adobe.flexbuilder.as.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class ActionScriptSelectRulerAction extends AbstractRulerActionDelegate
{

	/**
	 * Return the Action object to add to the context menu. This method is
	 * called after the required Editor and VerticalRuler are set.
	 * 
	 * @param editor
	 *            The Editor to execute the action on.
	 * @param ruler
	 *            The VerticalRuler for the Editor.
	 * @return The Action instance to add to the context menu.
	 */
	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo ruler)
	{
		// The ruler click is handled by the annotation selection delegate for this editor and
		// ruler.
		return new ActionScriptAnnotationSelectionDelegate(editor, ruler);
	}
}
