/*
 * Makes the first selected file its project's default application. setApplication takes only the
 * first element of the selection and finds the file's ActionScript or Flex project. It then
 * delegates to setAsDefault, which converts the file to a main-source-relative path and registers
 * it through ApplicationList as the default.
 */
package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.project.ApplicationList;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SetAsDefaultApplicationAction extends AbstractSetApplicationAction
{
	@Override
	protected IStatus setApplication (IProgressMonitor monitor)
	{
		IFile file = null;
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            // Only the first element counts; the rest of a multi-selection is ignored.
            Object firstElement = structuredSelection.getFirstElement ();
            file = getFileFor (firstElement);
        }
        
        // Having nothing to do is reported as success, before the monitor is begun.
        if (file == null)
        {
        	return Status.OK_STATUS;
        }
        
        if (monitor == null)
        {
        	monitor = new NullProgressMonitor ();
        }
        monitor.beginTask (FlexProjectUI.getString ("SetAsDefaultApplicationAction.settingDefaultApplication"), 1); //$NON-NLS-1$
        
        try
        {        
			IProject project = file.getProject ();
			IActionScriptProject actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject (project);
			// A file outside any ActionScript or Flex project leaves everything unchanged and
			// still returns OK.
			if (actionScriptProject != null)
			{
				try
				{
					setAsDefault (actionScriptProject, file, new SubProgressMonitor (monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
				}
				catch (CoreException e)
				{
					// A CoreException is returned as its status rather than thrown, and the
					// finally block still calls done().
					return e.getStatus ();
				}
			}
        
        	return Status.OK_STATUS;
        }
        finally
        {
        	monitor.done ();
        }
	}
	
	protected void setAsDefault (IActionScriptProject actionScriptProject, IFile newDefaultApplication, IProgressMonitor monitor)
		throws CoreException
	{
		IPath path = actionScriptProject.getMainSourceRelativePath (newDefaultApplication);
		// The application is added only when preUserAddApplication returns true; otherwise the
		// method returns with no change.
		if (ApplicationList.preUserAddApplication (actionScriptProject, path))
		{
			ApplicationList.addApplication (actionScriptProject, path, /* default: */ true, monitor);
		}
	}
}
