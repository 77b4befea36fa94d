package com.adobe.flexide.launching;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationMigrationDelegate;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Update the flex launch configuration to know its resources. 
 *
*/
public class FlexLaunchMigrationDelegate implements
		ILaunchConfigurationMigrationDelegate {

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.ILaunchConfigurationMigrationDelegate#isCandidate(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public boolean isCandidate(ILaunchConfiguration candidate)
			throws CoreException {
		
		// if its already associated with resources we don't have to do anything 
		if (candidate.getMappedResources() != null)
		 	return false;
		
		// Only reads the project name, so a plain configuration wrapper is enough here.
		IFlexLaunchConfiguration flexLaunchConfig = new FlexLaunchConfiguration(candidate);
		
		String projectName = flexLaunchConfig.getProjectName();
		// bogus configuration - there is no associated project
		if (projectName == null || projectName.length() == 0)
			return false;
		
		// is the project accessible, we think its a valid candidate
		// for migration.
		if (ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).isAccessible())
			return true;
		
		// Inaccessible or missing projects are skipped so migration cannot map resources that do
		// not resolve.
		return false; 

	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.ILaunchConfigurationMigrationDelegate#migrate(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void migrate(ILaunchConfiguration candidate) throws CoreException {

		ILaunchConfigurationWorkingCopy workingCopy = candidate.getWorkingCopy();
		FlexLaunchConfigurationWorkingCopy flexWorkingCopy = new FlexLaunchConfigurationWorkingCopy(workingCopy);
		
		// updateMappedResources writes only to the working copy; doSave persists it, and without
		// it the migration is lost.
		flexWorkingCopy.updateMappedResources();
		workingCopy.doSave();
	}

}
