package com.adobe.flexbuilder.exportimport.menuactions;

import com.adobe.flexbuilder.exportimport.exportwizard.ExportWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Menu delegate that opens the export wizard on the current workbench selection.
 */
public class FlexProjectExportAction implements IWorkbenchWindowActionDelegate
{
	private IWorkbenchWindow myWindow;

    /**( non-javadoc )
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose()
    {
        // Do Nothing
    }

    /**( non-javadoc )
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window)
    {
        myWindow = window;
    }

    /**( non-javadoc )
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
		// run does nothing until init has supplied the window.
		if (myWindow != null)
		{
			// create the wizard
			ExportWizard wizard = new ExportWizard();
			
			// find out what we had selected
			ISelection workbenchSelection = myWindow.getSelectionService().getSelection();
	
			// A non-structured selection is replaced by EMPTY, so wizard.init always receives a
			// non-null structured selection.
			IStructuredSelection selectionToPass = null;
			
			// if we have a structured selection
			if (workbenchSelection instanceof IStructuredSelection)
			{
				// then use this
				selectionToPass = (IStructuredSelection)workbenchSelection;
			}
			else // default to emptiness
			{
				// we didn't have selection, default to empty
				selectionToPass = StructuredSelection.EMPTY;
			}
			
			// then initialize with our PlatformUI.getWorkbench() and the structured selection
			wizard.init(PlatformUI.getWorkbench(), selectionToPass);
			
			// then open up the wizard, using PlatformUI
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// The parent shell comes from PlatformUI's active window, not myWindow. open() blocks
			// until the wizard closes.
			dialog.open();
		}
    }

    /**( non-javadoc )
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Do Nothing
    }
}
