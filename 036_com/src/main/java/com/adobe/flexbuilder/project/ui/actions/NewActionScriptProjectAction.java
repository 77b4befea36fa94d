/*
 * Opens the ActionScript project wizard in a modal dialog from a start-page action, handing the
 * work to the UI thread through asyncExec.
 */
package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.editors.derived.ui.startpage.GenericStartPageAction;
import com.adobe.flexbuilder.project.ui.wizards.ActionScriptProjectWizard;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class NewActionScriptProjectAction extends GenericStartPageAction {

	public void run() {
		// asyncExec queues the runnable on the display thread and returns at once, so run() does
		// not wait for the dialog.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				ActionScriptProjectWizard wiz = new ActionScriptProjectWizard();
				wiz.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog d = new WizardDialog(Display.getDefault()
						.getActiveShell(), wiz);
				d.setBlockOnOpen(true);
				d.open();
			}
		});
	}

}
