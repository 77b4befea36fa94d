/*
 * Works the same way for the Flex project wizard: a queued runnable opens it in a blocking
 * WizardDialog whose parent is the active shell.
 */
package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.editors.derived.ui.startpage.GenericStartPageAction;
import com.adobe.flexbuilder.project.ui.wizards.FlexApolloProjectWizard;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class NewFlexProjectAction extends GenericStartPageAction {

	public void run() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				FlexApolloProjectWizard wiz = new FlexApolloProjectWizard();
				// The wizard gets an empty selection, so nothing from the current workbench
				// selection is passed to it.
				wiz.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog d = new WizardDialog(Display.getDefault()
						.getActiveShell(), wiz);
				d.setBlockOnOpen(true);
				d.open();
			}
		});
	}

}
