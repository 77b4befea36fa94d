/*
 * Looks up the definition of the symbol at the caret through LookupManager and opens it in an
 * editor; nothing happens when no definition is found.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.actions;

import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition;
import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;
import com.adobe.flexbuilder.editors.common.EditorUtility;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;

public class GotoDefinitionAction extends Action{
	public GotoDefinitionAction(){
		
	}
	
	public void run(){
		// The active editor is dereferenced without a null check, so an editor must be active when
		// this runs.
		ASDefinition definition = LookupManager.Instance().getDefinition(EditorUtility.getActiveDocument(), EditorUtility.getActiveEditor().getInsertionPointOffset());
		if (definition != null) {
			LookupManager.openDefinitionInEditor(definition);
		}
	}
	
	public void runWithEvent(Event e){
		run();
	}
}
