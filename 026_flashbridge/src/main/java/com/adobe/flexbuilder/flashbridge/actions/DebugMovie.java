package com.adobe.flexbuilder.flashbridge.actions;

import com.adobe.flexbuilder.flashbridge.FlashBridgePlugin;
import com.adobe.flexbuilder.flashbridge.FlashProFilePublisher;
import com.adobe.flexbuilder.flashbridge.FlashProProjectUtils;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Debugs the main .fla in Flash Pro over BridgeTalk after the project's other files are published.
 */
public class DebugMovie extends FlashAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * This is the main action the plugins runs when the Debug Movie action is 
	 * activated.
	 * @param action The action that represents this 
	 */
	public void run(IAction action)
	{
		boolean isBridgeTalkInited = BridgeTalkInterface.isBridgeTalkInited();
		String mainAppPath = getMainFlaPath(true);
		// Nothing is sent when BridgeTalk is not initialised or the target .fla is missing; the
		// target check here is the strict one.
		if (!isBridgeTalkInited || mainAppPath==null)
		{
			return;
		}
		// Breakpoints go to Flash Pro before publishing and export, so the debug session starts
		// with them.
		FlashProProjectUtils.sendExistingBreakpointsToFlashPro();
		
		IProject project = actionScriptProject.getProject();
		FlashProFilePublisher publisher = new FlashProFilePublisher();
		boolean publishedOtherFiles = publisher.publishFiles(project, actionScriptProject, true, false, true);
		
		String projectName = project.getName();
		// When other files were published first, their errors are kept and Flash Pro is told not
		// to clear them.
		String clearErrors = publishedOtherFiles ? "false" : "true";
		
		// start the SWF export
		FlashBridgePlugin.getDefault().startSWFExport(actionScriptProject, true);
		
		String jsflPath = FlashProProjectUtils.getScriptURL("flashExport.jsfl");
		// send the path of the main .fla to Flash Pro. 
		String script = FlashProProjectUtils.getFlashScript(jsflPath,"debugMovie","'" + FlashProProjectUtils.escapeScriptString(mainAppPath) + "', '" + FlashProProjectUtils.escapeScriptString(projectName) + "' ," + clearErrors);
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
