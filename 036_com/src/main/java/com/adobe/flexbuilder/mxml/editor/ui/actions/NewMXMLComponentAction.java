/*
 * Opens the new MXML component wizard from the start page. run() schedules a UI-thread task that
 * creates the wizard, initializes it with the workbench and an empty selection, and opens it in a
 * dialog on the active shell.
 */
package com.adobe.flexbuilder.mxml.editor.ui.actions;

import com.adobe.flexbuilder.editors.derived.ui.startpage.GenericStartPageAction;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLComponentWizard;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Encapsulates the logic to open the new MXML Component wizard
 * (from the start page)
 */
public class NewMXMLComponentAction extends GenericStartPageAction
{
	public void run()
	{
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
		        NewMXMLComponentWizard wiz = new NewMXMLComponentWizard();
				wiz.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog d = new WizardDialog(Display.getDefault().getActiveShell(), wiz);
				// With blocking on, open() returns only after the user closes the wizard.
				d.setBlockOnOpen(true);
				d.open();
            }
        });
	}
}
