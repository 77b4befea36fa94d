/*
 * Launch shortcut for multi-platform projects under the configuration type returned by
 * getLaunchConfigType. New configurations are filled through a multi-platform working copy:
 * project defaults first, then the chosen application. launch finds a matching configuration and
 * checks it with validate: a valid one is launched at once, while an invalid one opens the launch
 * configuration dialog of the mode's launch group so the user can complete it.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui;

import com.adobe.flashbuilder.launching.multiplatform.ui.internal.MultiPlatformLaunchDialogHelper;
import com.adobe.flexbuilder.launching.ui.AbstractUIFlexLaunchShortcut;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfigurationWorkingCopy;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBasedProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;

public class MultiPlatformLaunchShortcut extends AbstractUIFlexLaunchShortcut {

	
	@Override
	public String getLaunchConfigType()
	{
		return "com.adobe.flexbuilder.debug.launchConfigurationType.multiplatform";
	}
	
	@Override
	public void populateDefaultLaunchConfiguration( 
								ILaunchConfigurationWorkingCopy wc,			
								IActionScriptProject				project,
								IFile								application)
	{
		MultiPlatformLaunchConfigurationWorkingCopy mobileLaunchConfigurationWorkingCopy= new MultiPlatformLaunchConfigurationWorkingCopy(wc);
		mobileLaunchConfigurationWorkingCopy.populateDefaultLaunchConfiguration(project);
		mobileLaunchConfigurationWorkingCopy.setApplication(application);
	}
	
	@Override
	public boolean isRightLaunchTypeFor(IActionScriptProject project)
	{
		return project instanceof IMultiPlatformBasedProject;
	}
	
	@Override
	protected void launch(IActionScriptProject actionScriptProject,
			IFile application, String mode) {
		// Any other kind of project is ignored without a message.
		if (!isRightLaunchTypeFor(actionScriptProject))
		{
			return;
		}

		ILaunchConfiguration config = findLaunchConfiguration(actionScriptProject, application, mode);
		// If no configuration is found, nothing is launched and no dialog opens.
		if (config != null) {
			MultiPlatformLaunchConfiguration configuration =
				new MultiPlatformLaunchConfiguration(config);
			if(configuration.validate()) {
				DebugUITools.launch(config, mode);				
			}
			else{
				// The group identifier selects the dialog that matches the mode, such as run or
				// debug.
				String groupId = DebugUITools.getLaunchGroup(config, mode).getIdentifier();			
				(new MultiPlatformLaunchDialogHelper()).openLaunchConfigDialog(config, groupId);
			}
		}
	}
}
