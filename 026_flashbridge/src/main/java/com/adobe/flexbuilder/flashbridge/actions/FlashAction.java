/*
 * Shared base for the Flash Pro workbench actions: it works out which ActionScript or Flex project
 * the current selection or active editor belongs to, and enables the bound action only when that
 * project has a main .fla and Flash Pro is installed. The constructor registers this object as a
 * project listener and a workspace resource listener, so the callbacks below keep
 * actionScriptProject current and re-evaluate the action; disposeAction undoes that registration.
 * Subclasses call readSelection and then updateAction from selectionChanged, and call
 * getMainFlaPath(true) before running.
 */
package com.adobe.flexbuilder.flashbridge.actions;

import com.adobe.flexbuilder.flashbridge.FlashBridgePlugin;
import com.adobe.flexbuilder.flashbridge.FlashProProjectUtils;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class FlashAction implements IActionScriptProjectListener, IResourceChangeListener
{
	/**
	 * Set by a subclass's init; it is only used as the fallback source of a resource in
	 * readSelection.
	 */
	protected IWorkbenchWindow window;
	/**
	 * Set by readSelection or when a project opens, cleared when that project closes or is
	 * deleted, and cleared by disposeAction.
	 */
	protected IActionScriptProject actionScriptProject;
	protected IResource resource;
	/**
	 * Remembered by updateAction so that listener callbacks, which pass null, can still change the
	 * enabled state.
	 */
	protected IAction action;

	/**
	 * Constructor, adds action listeners and resource change listeners to the workspace.
	 */
	public FlashAction()
	{
		FlexProjectCore.getDefault().addProjectListener(this);
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        if (workspace != null)
        {
            // The mask limits delivery to exactly the three event types that resourceChanged
            // handles.
            workspace.addResourceChangeListener(this, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.POST_CHANGE);
        }
	}
	
	/**
	* Attempts to get an active <code>IActionScriptProject</code> from the selected
	* <code>IResource</code> or get currently active editor and get its resource file.
	*/
	protected void readSelection(ISelection selection) 
	{
		IResource selectedResource = null;	      
	 	if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection)
 		{
         	IStructuredSelection ss = (IStructuredSelection)selection;
         	selectedResource = getResource(ss.getFirstElement());
 		}
 		// Fallback used when the selection is empty, not structured, or its first element neither
 		// is nor adapts to a resource: take the file of the active editor instead, which requires
 		// window to be set.
 		if (selectedResource == null)
 		{
 			IWorkbenchPage activePage = window != null ? window.getActivePage() : null;
 			if (activePage != null)
 			{
				IEditorPart activeEditor = activePage.getActiveEditor();
				if (activeEditor != null)
				{
					IEditorInput editorInput = activeEditor.getEditorInput();
					if (editorInput instanceof IFileEditorInput)
					{
						IFileEditorInput fileEditorInput = (IFileEditorInput)editorInput;
						selectedResource = fileEditorInput.getFile();
					}
				}
       }
 		}
 		// When nothing resolves, both fields keep their previous values, so the action keeps
 		// reflecting the last project found.
 		if (selectedResource != null)
 		{			
	   	 	actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(selectedResource);   	 		
	 	    resource = selectedResource;	 	    	 	    
 		}
 	}	
	
	/**
	* Gets an <code>IResource</code> from the specified object, if possible.
	*/
	protected IResource getResource(Object object) 
	{
	    if (object instanceof IResource)
	    {
	        return (IResource)object;
	    }
	    if (object instanceof IAdaptable)
	    {
	        return ((IAdaptable)object).getAdapter(IResource.class);
	    }
	    return null;
	}   
	protected void disposeAction()
	{
		resource = null;
		actionScriptProject = null; 
		FlexProjectCore.getDefault().removeProjectListener(this);
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        if (workspace != null)
        {
            workspace.removeResourceChangeListener(this);
        }  		
	}
	/**
	 * Returns the target .fla URI of the current project, or null when there is no project; with
	 * doRealErrorCheck it also returns null when targetFLAExists reports that the target file is
	 * missing.
	 */
	protected String getMainFlaPath(boolean doRealErrorCheck)
	{
		String mainAppPath = null;
		if (this.actionScriptProject != null)
		{
			mainAppPath = FlashProProjectUtils.getTargetFLAURI(this.actionScriptProject);
		}
		// updateAction passes false, so enablement depends only on the configured target; the run
		// methods pass true so they stop before publishing when the file is absent.
		if (doRealErrorCheck)
	     {
	         String targetFLA = FlashProProjectUtils.getTargetFLAPath(this.actionScriptProject);
	         if (!FlashProProjectUtils.targetFLAExists(targetFLA,true))
	         {
	        	 mainAppPath = null;        		 
	         }          	
	     }
		return mainAppPath;
	}
	/**
	 * A null argument means reuse the previously remembered action.
	 */
	protected void updateAction(IAction action)
	{	    		
	    if (action != null)
	    {
	    	this.action = action;
	    }
	    if (this.action == null){
	    	return;
	    }
		String mainAppPath = getMainFlaPath(false);
		// For example, a project with a target .fla on a machine where Flash Pro is not installed
		// leaves the action disabled.
		this.action.setEnabled(mainAppPath != null && FlashBridgePlugin.getDefault().getFlashProInstalled());
	}	
	public void projectDescriptionChanged(IActionScriptProject project, IActionScriptProjectSettings settings)
	{
	    updateAction(null);
	}	
	
	public void resourceChanged(IResourceChangeEvent event)
	{
	    int eventType = event.getType();
	    switch (eventType)
	    {
	    case IResourceChangeEvent.PRE_DELETE:
	    case IResourceChangeEvent.PRE_CLOSE:
	    {
	        IResource resource = event.getResource();
	        // Only project-level events matter; the project is matched by identity against the
	        // currently tracked one.
	        if (resource.getType() == IResource.PROJECT)
	        {
	            IProject project = (IProject)resource;
	        	IActionScriptProject asProject = ActionScriptCore.getProject(project);
	            if (asProject == actionScriptProject)
	            {
	            	actionScriptProject = null;
	            }
	        }
	        break;                    
	    }
	    case IResourceChangeEvent.POST_CHANGE:
	    {
	        IResourceDelta delta = event.getDelta();
	        // Handles only a CHANGED delta with exactly one affected child whose OPEN flag is set.
	        // If that child is an ActionScript project, it becomes the current project even when
	        // it was not selected.
	        if (delta != null && delta.getKind() == IResourceDelta.CHANGED)
	        {
	        	IResourceDelta[] children = delta.getAffectedChildren();
	        	if (children != null && children.length == 1)
	        	{
	        		IResourceDelta child = children[0];
	        		if ((child.getFlags() & IResourceDelta.OPEN) > 0)
	        		{
	            		IResource resource = child.getResource();
	    	        	if (resource != null && resource.getType() == IResource.PROJECT)
	    	        	{
	    	            	IProject project = (IProject)resource;
	    	            	IActionScriptProject asProject = ActionScriptCore.getProject(project);
	    	            	if (asProject != null)
	    	            	{
	    	                	actionScriptProject = asProject;
	    	            	}       		
	    	        	} 	        			
	        		}
	        	}
	        }
	        break;		    	
	    }
	    default:
	        break;
	    }
	}
	
}
