/*
 * Workbench and object-contribution action that opens the Flash Catalyst import wizard for the
 * current selection of its window. The window is taken from whichever init or setActivePart call
 * came last, and run does nothing until one of them has set it.
 */
package com.adobe.flexbuilder.exportimport.flashcatalyst;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class ImportFlashCatalystAction implements IWorkbenchWindowActionDelegate, IObjectActionDelegate
{

    public ImportFlashCatalystAction()
    {
        super();
    }

    public void dispose()
    {
    }

    public void init(IWorkbenchWindow window)
    {
        myWindow = window;
    }

    public void run(IAction action)
    {
        // Running before any init or setActivePart call does nothing.
        if(myWindow == null)
        {
            return;
        } else
        {
            Runnable r = new Runnable()
            {

                public void run()
                {
                    // The selection is read from the window when the action runs, not kept from
                    // selectionChanged, which ignores its argument.
                    ISelection workbenchSelection = myWindow.getSelectionService().getSelection();
                    FCWorkflowUtility.importFlashCatalystProject(myWindow.getWorkbench(), myWindow.getShell(), workbenchSelection);
                }
            };
            // Off the UI thread, the wizard is opened through syncExec so it runs on the display
            // thread while the caller waits.
            Display display = Display.getCurrent();
            if(display == null)
            {
                PlatformUI.getWorkbench().getDisplay().syncExec(r);
                return;
            }
            r.run();
            return;
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    public void init(IViewPart view)
    {
        myWindow = view.getSite().getWorkbenchWindow();
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        myWindow = targetPart.getSite().getWorkbenchWindow();
    }

    private IWorkbenchWindow myWindow;
}
