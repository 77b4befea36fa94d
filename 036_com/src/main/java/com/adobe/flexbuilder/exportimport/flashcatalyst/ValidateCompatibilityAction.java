/*
 * Runs a build together with a compatibility check. Each selection change yields an ActionScript
 * project, which enables or disables the action, and run hands the current window and that project
 * to FCWorkflowUtility.runBuildAndCompatChecker.
 */
package com.adobe.flexbuilder.exportimport.flashcatalyst;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Validate Compatibility injects compatibility checking into the Build Cycle
 * and performs compatibility checking followed by project building. 
 */
public class ValidateCompatibilityAction implements IWorkbenchWindowActionDelegate,
                                                    IObjectActionDelegate
{
    private IActionScriptProject           project;
    private IWorkbenchWindow               myWindow;

    public ValidateCompatibilityAction()
    {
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
        // Without a window from init or setActivePart, nothing runs.
        if (myWindow == null)
        {
            return;
        }

        FCWorkflowUtility.runBuildAndCompatChecker(myWindow,
                                          project);
    }

    public void selectionChanged(IAction action,
                                 ISelection selection)
    {
        // Recomputed on every selection change; a null result disables the action.
        project = FCWorkflowUtility.getProjectFromSelection(selection);
        action.setEnabled(project != null);
    }

    public void setActivePart(IAction action,
                              IWorkbenchPart targetPart)
    {
        // Object contribution path: the window comes from the part's site and replaces any window
        // set by init.
        myWindow = targetPart.getSite().getWorkbenchWindow();
    }
}
