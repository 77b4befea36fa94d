/*
 * Provides the base for a context-menu action that enables itself only when the selected files can
 * be launched as applications, and leaves the actual change to a subclass. selectionChanged stores
 * the selection and walks it, turning each element into an IFile either directly or through
 * IAdaptable. run later reads that stored selection, calls setApplication without a progress
 * monitor, and logs any status that is not OK.
 */
package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractSetApplicationAction implements IObjectActionDelegate
{

	
	/**
	 * Holds the last selection passed to selectionChanged. run dereferences it, so the workbench
	 * must deliver a selection before run is called.
	 */
	protected ISelection selection;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
	}

	public void run(IAction action)
	{
		if (selection.isEmpty())
			return;
		// Subclasses must accept a null monitor here.
		IStatus status = setApplication(null);
		if (!status.isOK()) 
		{
            FlexProjectCore.log(status);
        }
	}

	
	protected abstract IStatus setApplication(IProgressMonitor monitor);

	
	protected IFile getFileFor(Object element)
	{
		IFile file = null;
		if (element instanceof IFile)
		{
			file = (IFile)(element);			
		}
		else if (element instanceof IAdaptable)
		{
			// The result is null when the element has no IFile adapter, and the caller then skips
			// that element.
			file = ((IAdaptable) element).getAdapter(IFile.class);			
		}
		return file;
	}
	public void selectionChanged(IAction action, ISelection selection)
	{
		this.selection = selection;
		
		if(selection instanceof StructuredSelection)
		{
			StructuredSelection s = (StructuredSelection)selection;	
			Iterator i = s.iterator();
			while(i.hasNext())
			{
				Object element = i.next();
	
				IFile file = getFileFor(element);
	
				// An element that yields no file leaves the enabled state as earlier elements set
				// it. One unlaunchable or worker file disables the action for the whole selection
				// and ends the walk, so the action is enabled only if every remaining file passes.
				if(file != null)
				{
		            IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(file); 
		            
		            if(asProject == null || !asProject.isLaunchableFile(file))
		            {			            	
		                action.setEnabled(false);
		                return;
		            }
		            
			    	if (asProject.isWorker(file)) 
			    	{
	                    action.setEnabled(false);
	                    return;
			    	}		            
		            
		            action.setEnabled(true);
				}
			}
		}		

	}
}
