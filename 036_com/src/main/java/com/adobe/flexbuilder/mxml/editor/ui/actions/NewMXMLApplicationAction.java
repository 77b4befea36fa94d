/*
 * Opens the new MXML application wizard from a start-page action. run() queues a task on the SWT
 * display thread, and that task builds the wizard, initializes it with the workbench and an empty
 * selection, and shows it in a dialog parented to the active shell.
 */
package com.adobe.flexbuilder.mxml.editor.ui.actions;

import com.adobe.flexbuilder.editors.derived.ui.startpage.GenericStartPageAction;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLApplicationWizard;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Encapsulates the logic to open the new MXML application wizard
 */
public class NewMXMLApplicationAction extends GenericStartPageAction
{
    private IWorkbenchWindow window;
    /**
     * Open the "NewMXMLApplicationWizard"
     */
    public void run()
    {
        // asyncExec returns at once, and the wizard opens later on the UI thread.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                // open the wizard
                NewMXMLApplicationWizard wiz = new NewMXMLApplicationWizard();
                IWorkbench workbench = PlatformUI.getWorkbench();
                wiz.init(workbench, StructuredSelection.EMPTY);
                WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wiz);
                // Blocking on open makes open() wait inside the UI task until the dialog closes.
                dialog.setBlockOnOpen(true);
                dialog.open();
            }
        });
    }

}
