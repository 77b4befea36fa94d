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
 * Context that is passed between various controls
 */

public class ANEContext implements IActionScriptProjectListener 
{
	/**
	 * Both lists are held by reference and returned as is, so changes made by callers are seen
	 * here.
	 */
	private ArrayList<String> targetPlatformNames; //List of all platform targets for ANE file currently
	private ArrayList<String> targetANEPlatformNames; //List of all platform targets that the project currently supports
	private ANEpathControl.DisplayContext displayContext;
	private IAIRBasedProject project;
	private String currentPlatformId;
	private String currentBuildTargetName;
	private IFile currentTargetFile = null;
	//Used to indicate if user checks / unchecks all the anes to be packaged
	private boolean markAllAnesNotToPacakge = false; 
	ANEpathControl control;
	
	public ANEContext( ANEpathControl.DisplayContext uiDisplayContext, ArrayList<String> anePlatFormNames, ArrayList<String> targetPlatformNames, IAIRBasedProject project, ANEpathControl control,IFile currentTargetFile, boolean allAnePackagingStatus )
	{
		displayContext = uiDisplayContext;
		this.targetANEPlatformNames = anePlatFormNames;
		this.targetPlatformNames = targetPlatformNames;
		this.project = project;
		this.control = control;
		this.currentTargetFile = currentTargetFile;
		this.markAllAnesNotToPacakge = allAnePackagingStatus;
		// Only the build path display registers for project changes, and dispose removes the
		// listener under the same check, so the two checks must stay in step.
		if( uiDisplayContext == ANEpathControl.DisplayContext.BUILDPATH )
		{
			FlexProjectCore.getDefault().addProjectListener( this );
		}
	}
	
	/*
	 * Check to see if all anes are marked not to packaged
	 */
	protected boolean isAllAnesMarkedNotToPacakge()
	{
		return this.markAllAnesNotToPacakge;
	}
	
	/*
	 * Set the package status of all ANEs
	 * @param markAllAnesNotToPacakge
	 */
	protected void setAllAnesMarkedNotToPacakge( boolean markAllAnesNotToPacakge )
	{
		this.markAllAnesNotToPacakge = markAllAnesNotToPacakge;
	}
	
	/**
	 * Get the current target file
	 */
	public IFile getTargetFile()
	{
		return this.currentTargetFile;
	}
	
	public ANEpathControl.DisplayContext getDisplayContext()
	{
		return displayContext;
	}
	
	public void setDisplayContext( ANEpathControl.DisplayContext displayContext )
	{
		this.displayContext = displayContext;
	}
	
	public ArrayList<String> getANETargetPlatFormNames()
	{
		return targetANEPlatformNames;
	}
	
	public ArrayList<String> getPlatFormNames()
	{
		return targetPlatformNames;
	}
	
	public String getCurrentBuildTargetName()
	{
		return currentBuildTargetName;
	}

	public String getCurrentPlatformId()
	{
		return currentPlatformId;
	}
	
	/**
	 * Platform id and build target name are set together; the error nodes use both to look up
	 * initializer, finalizer and native library names.
	 */
	public void setCurrentPlatformDetails( String platformId, String targetName )
	{
		this.currentPlatformId = platformId;
		this.currentBuildTargetName = targetName;
	}
	
	public IAIRBasedProject getProject() {
		return project;
	}

	public void projectDescriptionChanged(IActionScriptProject project, IActionScriptProjectSettings oldSettings )
	{
		// Listener callbacks can arrive off the UI thread, so the name reset and tree refresh are
		// deferred to a UI job.
		UIJob job = new UIJob( Messages.getString("ANE.PROJECT_DESCRIPTION_CHANGE") )//$NON-NLS-1$
		{
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) 
			{
				// Replaces the stored platform list with a new one, so earlier results of
				// getANETargetPlatFormNames keep the old list.
				targetANEPlatformNames = control.resetTargetNames(); // Reset all the names
				//Refresh the UI
				control.refreshTree();
				return Status.OK_STATUS;
			}
		};
		// A system job is kept out of the progress views.
		job.setSystem( true );
		job.schedule();
	}
	
	public void dispose()
	{
		// Pairs with the constructor registration; calling dispose only from a build path context
		// removes the listener.
		if( displayContext == ANEpathControl.DisplayContext.BUILDPATH )
			FlexProjectCore.getDefault().removeProjectListener( this );
	}
}
