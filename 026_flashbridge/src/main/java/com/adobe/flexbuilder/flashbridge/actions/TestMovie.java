package com.adobe.flexbuilder.flashbridge.actions;

import com.adobe.flexbuilder.flashbridge.FlashBridgePlugin;
import com.adobe.flexbuilder.flashbridge.FlashProFilePublisher;
import com.adobe.flexbuilder.flashbridge.FlashProProjectUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The Test Movie action publishes the project's files and asks Flash Pro
 * to test the main .fla.
 *
 */
public class TestMovie extends FlashAction implements IWorkbenchWindowActionDelegate 
	{
	/**
	 * This is the main action the plugins runs when the Test Movie action is activated.
	 * @param action The action that represents this 
	 */
	public void run(IAction action)
	{
		String mainAppPath = getMainFlaPath(true);
		// A missing target .fla or project stops the action before anything is published.
		if (mainAppPath==null)
		{
			return;
		}
		
		IProject project = actionScriptProject.getProject();
		FlashProFilePublisher publisher = new FlashProFilePublisher();
		// The result says whether other files were published; it decides whether Flash Pro clears
		// earlier errors.
		boolean publishedOtherFiles = publisher.publishFiles(project, actionScriptProject, true, false,true);
		
		String projectName = project.getName();
		String clearErrors = publishedOtherFiles ? "false" : "true";
		
		// start the SWF export
		FlashBridgePlugin.getDefault().startSWFExport(actionScriptProject, true);
		
		String jsflPath =  FlashProProjectUtils.getScriptURL("flashExport.jsfl");
		// send the path of the main .fla to Flash Pro. 		
		String script = FlashProProjectUtils.getFlashScript(jsflPath,"testMovie","'" + FlashProProjectUtils.escapeScriptString(mainAppPath) + "', '" + FlashProProjectUtils.escapeScriptString(projectName) + "', " + clearErrors);
		FlashBridgePlugin.getDefault().sendBridgeTalkScript(script,true,true);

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
