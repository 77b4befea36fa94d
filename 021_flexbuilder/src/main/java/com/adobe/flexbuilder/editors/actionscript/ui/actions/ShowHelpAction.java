/*
 * Opens a help page in the workbench help system for the symbol at the caret. LookupManager
 * supplies the definition, and ActionScriptHelpManager turns its defining type, short name and
 * classification into a URL. The class summary page is shown instead when there is no definition
 * or no URL.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.actions;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.actionscript.help.ActionScriptHelpManager;
import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition;
import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;
import com.adobe.flexbuilder.editors.common.EditorUtility;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class ShowHelpAction extends Action{
	public ShowHelpAction(){
		
	}
	
	public void run(){
		IWorkbenchHelpSystem help = ActionScriptPlugin.getDefault().getWorkbench().getHelpSystem();
		// As in GotoDefinitionAction, the active editor is dereferenced without a null check.
		ASDefinition definition = LookupManager.Instance().getDefinition(EditorUtility.getActiveDocument(), EditorUtility.getActiveEditor().getInsertionPointOffset());
		
		// Fallback page, kept when no definition or no URL is found.
		String helpHref = "/com.adobe.flexbuilder.help/langref/class-summary.html"; //$NON-NLS-1$
		if( definition != null ) {
			String url = ActionScriptHelpManager.Instance().getURLForDefinition(definition.getDefiningType(), 
																				 definition.getDefinitionShortName(),
																				 definition.getClassification());
			if ( url != null ){
				helpHref = url;
			}
		}
		
		// Exactly one resource is displayed, either the definition's URL or the fallback.
		help.displayHelpResource(helpHref);
	}
	
	public void runWithEvent(Event e){
		run();
	}
}
