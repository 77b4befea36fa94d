/*
 * Runs ImportUtility.organizeImports on the active document whenever run or runWithEvent is
 * invoked.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.actions;

import com.adobe.flexbuilder.editors.actionscript.imports.ImportUtility;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.actions.SelectionAwareAction;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;

/**
 * Handles the organize imports action
 *
 */
public class OrganizeImportsAction extends SelectionAwareAction {
	public OrganizeImportsAction(){
		setText(Messages.getString("OrganizeImportsAction.0")); //$NON-NLS-1$
		// Enabled at construction; handleSelectionChanged is empty, so selection changes never
		// alter this state here.
		setEnabled(true);
	}
	
	public void run(){
		// The active document is passed on without a null check.
		ImportUtility.organizeImports(EditorUtility.getActiveDocument());
	}
	
	public void runWithEvent(Event e){
		run();
	}

	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.actions.SelectionAwareAction#handleSelectionChanged(org.eclipse.jface.viewers.ISelection)
	 */
	public void handleSelectionChanged(ISelection selection) {
	}
}
