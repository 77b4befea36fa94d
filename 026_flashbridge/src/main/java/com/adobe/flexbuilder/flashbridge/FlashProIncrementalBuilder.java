/*
 * Eclipse project builder that publishes a project's FlashPro files through FlashProFilePublisher,
 * as an incremental publish without saving editors. Every path returns an empty project array.
 * Nothing is published when FlashPro is not installed, when an auto or incremental build's delta
 * contains no compile trigger file, or while an FXP export of the project is in progress. Full
 * builds skip the delta check.
 */
package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class FlashProIncrementalBuilder extends IncrementalProjectBuilder 
{
	private static final IProject[] EMPTY_PROJECT_ARRAY = new IProject[0];
	
	@SuppressWarnings("rawtypes")
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
			throws CoreException 
	{
		FlashBridgePlugin plugin = FlashBridgePlugin.getDefault();
		// Bail out if FlashPro isn't installed.
		if (!plugin.getFlashProInstalled())
		{
			// An empty array asks Eclipse for no resource deltas from other projects in later
			// builds.
			return EMPTY_PROJECT_ARRAY;
		}
		
		// For auto and incremental builds, only export when a trigger file changed
		IProject project = getProject();
		
		if (kind == IncrementalProjectBuilder.AUTO_BUILD ||
			kind == IncrementalProjectBuilder.INCREMENTAL_BUILD)
		{
			IResourceDelta delta = getDelta(project);
			boolean doExport = FlashProProjectUtils.containsCompileTriggerFile(delta);
			
			if (doExport == false)
			{
				return EMPTY_PROJECT_ARRAY;
			}
		}
		
		if (project != null && plugin.projectIsInExport(project.getName()))
		{
			// Don't kick off a SWF export
			// during an FXP export of this project.
			return EMPTY_PROJECT_ARRAY;
		}
				
		// A total of -1 means the amount of work is unknown, so the monitor shows indefinite
		// progress.
		monitor.beginTask(FlashProProjectUtils.getString("monitorSWFExport"), -1);
		
		IActionScriptProject asProject = ActionScriptCore.getProject(project);
		
		FlashProFilePublisher publisher = new FlashProFilePublisher();
		// Does not skip the default file, publishes incrementally and does not save editors; the
		// boolean result is ignored.
		publisher.publishFiles(project, asProject, false, true, false);
		
		monitor.done();
		return EMPTY_PROJECT_ARRAY;
	}
}
