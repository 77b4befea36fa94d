package com.adobe.flexbuilder.flashbridge.actions;

import com.adobe.flexbuilder.flashbridge.FlashProFilePublisher;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The Publish action publishes the files of the selected project through Flash Pro.
 *
 */

public class Publish extends FlashAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * This is the main action the plugins runs when the Publish action is activated.
	 * @param action The action that represents this 
	 */
	public void run(IAction action)
	{
		String mainAppPath = getMainFlaPath(true);
		// The strict check returns null when the target .fla is missing, so nothing is published.
		if (mainAppPath==null)
		{
			return;
		}
		
		// A non-null path implies a project was set, since the URI is only looked up when
		// actionScriptProject is not null.
		IProject project = actionScriptProject.getProject();
		FlashProFilePublisher publisher = new FlashProFilePublisher();
			// Publishing goes through publishFilesCore directly; no SWF export or BridgeTalk
			// script follows.
			publisher.publishFilesCore(project, actionScriptProject, false,false,true,true);	
	}


    /**
     * Selection in the workbench has been changed. We
     * can change the state of the 'real' action here
     * if we want, but this can only happen after
     * the delegate has been created.
     *
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        readSelection(selection);
        updateAction(action);
    }
    
    /**
     * We can use this method to dispose of any system
     * resources we previously allocated.
     *
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose()
    {
        disposeAction();
    }
    
    /**
     * Caches the window so the active editor can be used when reading the selection.
     *
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window)
    {
        this.window = window;
    }

}
