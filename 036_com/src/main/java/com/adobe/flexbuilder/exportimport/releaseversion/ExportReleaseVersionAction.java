package com.adobe.flexbuilder.exportimport.releaseversion;

import com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionWizard;
import com.adobe.flexbuilder.project.FlexProjectManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * This is the implementation for a WorkbenchWindowActionDelegate, which gets called when you click the menu item in the
 * menu bar. It creates and opens our ExportReleaseVersionWizard if possible.
 * 
 */
public class ExportReleaseVersionAction implements IWorkbenchWindowActionDelegate
{
    private IWorkbenchWindow myWindow;

    /**
     * Minimum wizard size in pixels; a larger computed size is kept.
     */
    private static final int SIZING_WIZARD_WIDTH = 470;
    private static final int SIZING_WIZARD_HEIGHT = 550;

    /**
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose()
    {
        // Do Nothing
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window)
    {
        myWindow = window;
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
        // Does nothing until init has supplied the window.
        if (myWindow != null)
        {
            Runnable r = new Runnable()
            {

                public void run()
                {
                    // create the wizard
                    ExportReleaseVersionWizard wizard = new ExportReleaseVersionWizard();

                    // find out what we had selected
                    ISelection workbenchSelection = myWindow.getSelectionService().getSelection();

                    IStructuredSelection selectionToPass = null;

                    // if we have a structured selection
                    if (workbenchSelection instanceof IStructuredSelection)
                    {
                        // then use this
                        selectionToPass = (IStructuredSelection)workbenchSelection;
                    }
                    else
                    // default to emptiness
                    {
                        // we didn't have selection, default to empty
                        selectionToPass = StructuredSelection.EMPTY;
                    }

                    // then initialize with the window's workbench and the structured selection
                    wizard.init(myWindow.getWorkbench(), selectionToPass);
                    // Shows Back and Next buttons even when the wizard has only one page.
                    wizard.setForcePreviousAndNextButtons(true);

                    // then open up the wizard, using the window's shell
                    Shell parent = myWindow.getShell();

                    WizardDialog dialog = new WizardDialog(parent, wizard);
                    // create() builds the shell, so its computed size can be read and enlarged
                    // before opening. For example, 400x600 becomes 470x600.
                    dialog.create();
                    dialog.getShell().setSize(
                            Math.max(SIZING_WIZARD_WIDTH, dialog.getShell().getSize().x),
                            Math.max(SIZING_WIZARD_HEIGHT, dialog.getShell().getSize().y));
                    dialog.open();
                }
            };
            // getCurrent is null off the UI thread. syncExec then runs the wizard on the UI thread
            // and waits; on the UI thread it runs directly.
            if (Display.getCurrent() == null)
            {
                PlatformUI.getWorkbench().getDisplay().syncExec(r);
            }
            else
            {
                r.run();
            }

        }
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Enabled only while the workspace holds an ActionScript or Flex project, rechecked on
        // every selection change.
        action.setEnabled(FlexProjectManager.hasActionScriptOrFlexProject());
    }

}
