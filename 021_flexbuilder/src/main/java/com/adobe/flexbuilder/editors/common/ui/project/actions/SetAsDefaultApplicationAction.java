package com.adobe.flexbuilder.editors.common.ui.project.actions;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.ApplicationList;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A popup menu action delegate that sets the selected file as the
 * default application of its project.
 */
public class SetAsDefaultApplicationAction extends AbstractSetApplicationAction {

	/*
	 * Sets the first selected file (or the file it adapts to) as the
	 * default application.
	 */
	protected IStatus setApplication(IProgressMonitor monitor) {
		// Resolves the file either directly or by adapter; any other first element leaves the file
		// null and nothing is changed.
		IFile file = null;
		if(selection instanceof IStructuredSelection)
		{
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			Object firstElement = structuredSelection.getFirstElement();
			if (firstElement instanceof IFile)
			{
				file = (IFile)firstElement;		
			}
			else if (firstElement instanceof IAdaptable)
			{
				IAdaptable adaptable = (IAdaptable)firstElement;
				file = (IFile)adaptable.getAdapter(IFile.class);
				
			}
		}
		
		if(file == null)
		return Status.OK_STATUS;
			
			// A single task unit; the sub-monitor passes that unit down to setAsDefault.
			if(monitor != null)
			{
				monitor.beginTask(FlexProjectUI.getString("SetAsDefaultApplicationAction.settingDefaultApplication"),1);			 //$NON-NLS-1$
			}
			
			IProject project = file.getProject();
			IActionScriptProject actionScriptProject =
							FlexProjectManager.getActionScriptOrFlexProject(project);
					
			if(actionScriptProject != null)
			{
				try
				{
					setAsDefault(actionScriptProject,file,
						monitor ==  null ? null : new SubProgressMonitor(monitor,1,4));
				}
				catch(CoreException coreException)
				{
					// A failure is returned as a status rather than thrown, for the caller to
					// handle.
					return coreException.getStatus();
				}
				
				
			}

		return Status.OK_STATUS;
	}

	/**
	 * Sets the new default application in the project's stored list of
	 * default applications, and saves the list.
	 * 
	 * @param actionScriptProject
	 * @param newDefaultApplication
	 * @param monitor may be null
	 * @throws CoreException
	 */
	protected void setAsDefault(
		IActionScriptProject actionScriptProject,
		IFile newDefaultApplication,
		IProgressMonitor monitor)	throws CoreException {
		// Get the relative path with respect to the src folder
		IPath path = actionScriptProject.getSourceRelativePath(newDefaultApplication);

		// The add and default marking only happen if the pre-add check on the source-relative path
		// allows it.
		if(ApplicationList.preUserAddApplication(actionScriptProject,	path))
		{
			ApplicationList.addApplication(actionScriptProject,path,true, monitor);
		}
	}
}
