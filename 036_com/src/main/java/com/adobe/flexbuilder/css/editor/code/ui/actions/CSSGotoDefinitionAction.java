/*
 * Runs "Go to Definition" from a CSS editor. It reads the caret offset and the document from the
 * currently active editor, not from the editor stored by install, and opens the ActionScript
 * definition found there. install and uninstall only set or clear that stored reference.
 */
package com.adobe.flexbuilder.css.editor.code.ui.actions;

import com.adobe.flexide.css.core.ui.hyperlink.CSSScriptDefinition;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;

public class CSSGotoDefinitionAction extends Action
{
	protected AbstractFlexEditor fEditor;
	
	public CSSGotoDefinitionAction()
	{
		setText(com.adobe.flexbuilder.as.editor.ui.actions.Messages.getString("GotoDefinitionAction.Name")); //$NON-NLS-1$
		setEnabled(true);
	}
	
	public void install(AbstractFlexEditor editor)
	{
		fEditor = editor;
	}
	
	public void uninstall()
	{
		fEditor = null;
	}
	
	public void run()
	{
		int pos = EditorUtility.getActiveEditor().getInsertionPointOffset();
		CSSScriptDefinition defn = CSSScriptDefinition.getASDefinition(EditorUtility.getActiveDocument(), pos);
		// If there is no definition at the caret, the action does nothing.
		if (defn != null)
		{
			defn.openInEditor();
		}
	}

	public void runWithEvent(Event event)
	{
		run();
	}
}
