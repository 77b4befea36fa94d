/*
 * Holds the shared state read while building the ANE tree: the display context, the two
 * platform-name lists, the project, the owning control, the current target file and the "do not
 * package any ANE" flag. When created with the BUILDPATH display context, it registers itself as a
 * project listener. From then on, project setting changes reload the ANE platform names through
 * the control and redraw its tree on the UI thread. dispose() must be called to undo that
 * registration.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * This class contains all the contextual information required while creating the ANE tree
 *
 */
public class ANEContext implements IActionScriptProjectListener
{	
	private IAIRBasedProject project;
	/**
	 * Also decides in dispose() whether the listener is removed, so changing it with
	 * setDisplayContext after construction changes what dispose() does.
	 */
	private ANEpathControl.DisplayContext displayContext;
	ANEpathControl control;
	
	// all available platform names which successfully verified all errors
	private ArrayList<String> targetANEPlatformNames;

	// final platform names 
	// this will have all known platform names
	private ArrayList<String> targetPlatformNames;
	
	/**
	 * Stays null until setCurrentPlatformId is called; ANEErrorInfo reads it to pick the platform
	 * whose initializer, finalizer or native library name is shown.
	 */
	private String currentPlatformId;
	
	private IFile currentTargetFile = null;
	
	private boolean markAllAnesNotToPacakge = false;
	
	/**
	 * The lists and other references are stored as passed, not copied, so later changes made by
	 * the caller to those lists are seen here.
	 */
	public ANEContext(ANEpathControl.DisplayContext uiDisplayContext, 
			ArrayList<String>anePlatFormNames, 
			ArrayList<String>targetPlatformNames, 
			IAIRBasedProject project,
			ANEpathControl control,
			IFile currentTargetFile,
			boolean allAnePackagingStatus)
	{
		this.displayContext = uiDisplayContext;
		this.targetANEPlatformNames = anePlatFormNames;
		this.targetPlatformNames = targetPlatformNames;
		this.project = project;
		this.control = control;
		this.currentTargetFile = currentTargetFile;
		this.markAllAnesNotToPacakge = allAnePackagingStatus;
		// Only the build path view subscribes to project changes, so in every other context the
		// names stay as given at construction.
		if(uiDisplayContext == ANEpathControl.DisplayContext.BUILDPATH)
		{	
			// listen for project changes while shown in the build path
			FlexProjectCore.getDefault().addProjectListener(this);
		}
	}
	
	protected boolean isAllAnesMarkedNotToPacakge() {
		return markAllAnesNotToPacakge;
	}

	protected void setAllAnesMarkedNotToPacakge(boolean markAllAnesNotToPacakge) {
		this.markAllAnesNotToPacakge = markAllAnesNotToPacakge;
	}

	public IFile getTargetFile()
	{
		return this.currentTargetFile;
	}
	
	public ANEpathControl.DisplayContext getDisplayContext()
	{
		return this.displayContext;
	}
	
	public void setDisplayContext(ANEpathControl.DisplayContext displayContext)
	{
		this.displayContext = displayContext;
	}
	
	/**
	 * Returns the stored list itself, which projectDescriptionChanged may replace with a new list
	 * at any time; callers holding the old reference will not see the update.
	 */
	public ArrayList<String> getANETargetPlatFormNames()
	{
		return this.targetANEPlatformNames;
	}
	
	public ArrayList<String> getPlatFormNames()
	{
		return targetPlatformNames;
	}
	
	public String getCurrentPlatformId()
	{
		return currentPlatformId;
	}
	
	public void setCurrentPlatformId(String currentPlatFormId)
	{
		this.currentPlatformId = currentPlatFormId;
	}
	
	public IAIRBasedProject getProject()
	{
		return project;
	}
	
	/**
	 * Only the ANE platform names are reloaded here; targetPlatformNames keeps the list given at
	 * construction.
	 */
	@Override
	public void projectDescriptionChanged(IActionScriptProject project, IActionScriptProjectSettings oldSettings) {		
		// if project setting changed, it means platform names might have changed
		// ui should be updated according
		UIJob job = new UIJob(Messages.getString("ANE.PROJECT_DESCRIPTION_CHANGE")){ //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) 
			{
				// The names must be reset before refreshTree so that the redrawn tree is built
				// from the new platform list.
				targetANEPlatformNames = control.resetTargetNames();
				control.refreshTree();
				
				return Status.OK_STATUS;
			}				
		};
		// A system job runs without showing up in the progress views, so this refresh stays in the
		// background.
		job.setSystem(true);
		job.schedule();
	}
	

	// project listener removal 
	public void dispose() {
		// The same check as in the constructor, so removal pairs with registration only while the
		// display context is still BUILDPATH.
		if(displayContext == ANEpathControl.DisplayContext.BUILDPATH)
		{	
			// remove the listener added in the constructor
			FlexProjectCore.getDefault().removeProjectListener(this);
		}		
	}
	
}
