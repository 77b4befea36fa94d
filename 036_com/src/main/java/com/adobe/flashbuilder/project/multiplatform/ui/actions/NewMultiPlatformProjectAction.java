package com.adobe.flashbuilder.project.multiplatform.ui.actions;

import com.adobe.flashbuilder.project.multiplatform.ui.wizards.MultiPlatformProjectWizard;
import com.adobe.flexbuilder.editors.derived.ui.startpage.GenericStartPageAction;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * NewMultiPlatformProjectAction opens a wizard for creating a new
 * Multi Platform Project.
 * 
 */
public class NewMultiPlatformProjectAction extends
	GenericStartPageAction {

	@Override
	public void run() {
		// Deferred onto the UI thread so the caller returns at once; the dialog then blocks inside
		// that queued runnable.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// create the wizard
				MultiPlatformProjectWizard wiz = new MultiPlatformProjectWizard();
				// An empty selection means the wizard starts with no context from the current
				// workbench selection.
				wiz.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);

				// display the wizard dialog with the given wizard
				WizardDialog d = new WizardDialog(Display.getDefault()
						.getActiveShell(), wiz);
				d.setBlockOnOpen(true);
				d.open();
			}
		});
	}

}
