package com.adobe.flexbuilder.debug.launching;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationMigrationDelegate;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Class <code>FlexLaunchMigrationDelegate</code> provides resource mapping
 * support to launch configurations.
 */
public class FlexLaunchMigrationDelegate implements ILaunchConfigurationMigrationDelegate
{
	/**
	 * A configuration is migrated only when it has no mapped resources yet and names a project
	 * that is accessible in the workspace.
	 */
	public boolean isCandidate(ILaunchConfiguration candidate) throws CoreException
	{
		// If the configuration already has mapped resources, then
		// it doesn't need to be migrated.
		if (candidate.getMappedResources() != null)
			return false;

		FlexLaunchConfiguration flexLaunchConfig = new FlexLaunchConfiguration(candidate);
		String projectName = flexLaunchConfig.getProjectName();

		// Without a project name there is nothing to map resources to.
		if (projectName == null || projectName.length() == 0)
			return false;

		// A project can be found for the configuration.

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// getProject returns a handle even for a missing project, so accessibility must be
		// checked.
		IProject project = root.getProject(projectName);

		// A migration is only needed if the project exists in the workspace.
		if (!project.isAccessible())
			return false;

		return true;
	}

	/**
	 * Changes go through a working copy and only take effect on doSave; without the save the
	 * mapped resources are lost.
	 */
	public void migrate(ILaunchConfiguration candidate) throws CoreException
	{
		// Intialize a new flex launch configuration
		// and update its mapped resources.

		// Fetch the working copy.
		ILaunchConfigurationWorkingCopy workingCopy = candidate.getWorkingCopy();

		FlexLaunchConfigurationWorkingCopy flexWorkingCopy = new FlexLaunchConfigurationWorkingCopy(workingCopy);
		flexWorkingCopy.updateMappedResources();

		// Save the changes in the working copy.
		workingCopy.doSave();
	}
}
