/*
 * Opens an ActionScriptQuickOutliner dialog over the active shell for the active editor whenever
 * the action runs.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.actions;

import com.adobe.flexbuilder.editors.actionscript.ui.outliner.ActionScriptQuickOutliner;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;

public class ActionScriptQuickOnlineAction extends Action {
	public ActionScriptQuickOnlineAction(){
		
	}
	public void run(){
		// The active editor is cast to AbstractFlexEditor, so this action expects such an editor
		// to be active when it fires.
		ActionScriptQuickOutliner dlg = new ActionScriptQuickOutliner(CommonPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(), (AbstractFlexEditor)EditorUtility.getActiveEditor());
		dlg.open();
	}
	
	public void runWithEvent(Event e){
		// Runs started by an event ignore the event and take the same path as run().
		run();
	}
}
