package com.adobe.flashbuilder.project.multiplatform.ui.actions;

import com.adobe.flashbuilder.project.multiplatform.ui.wizards.MultiPlatformActionScriptProjectWizard;
import com.adobe.flexbuilder.editors.derived.ui.startpage.GenericStartPageAction;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * NewMultiPlatformActionScriptProjectAction opens a wizard for creating a new
 * Multi Platform ActionScript Project.
 * 
 */
public class NewMultiPlatformActionScriptProjectAction extends
	GenericStartPageAction {

	@Override
	public void run() {
		// Deferred onto the UI thread so the caller returns at once; the dialog then blocks inside
		// that queued runnable.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// create the wizard
				MultiPlatformActionScriptProjectWizard wiz = new MultiPlatformActionScriptProjectWizard();
				// The wizard starts with an empty selection, so it gets no project or folder
				// context from the workbench.
				wiz.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);

				// display the wizard dialog with the given wizard
				WizardDialog d = new WizardDialog(Display.getDefault()
						.getActiveShell(), wiz);
				// Blocking keeps the runnable running until the dialog closes.
				d.setBlockOnOpen(true);
				d.open();
			}
		});
	}

}
