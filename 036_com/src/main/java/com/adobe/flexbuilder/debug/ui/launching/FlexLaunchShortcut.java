/*
 * Supplies the launch configuration type and the default settings used for projects, where a
 * project qualifies only if it lacks the nature in APOLLO_NATURE_ID.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.debug.launching.FlexLaunchConfigurationWorkingCopy;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Launch shortcut that creates Flash launch configurations for projects
 * that do not have the Apollo nature.
 */
public class FlexLaunchShortcut extends AbstractFlexLaunchShortcut
{
	private static final String APOLLO_NATURE_ID = "com.adobe.flexbuilder.apollo.apollonature"; //$NON-NLS-1$
	
	public FlexLaunchShortcut()
	{
	}
	
	public String getLaunchConfigType()
	{
		return "com.adobe.flexbuilder.debug.launchConfigurationType.flash"; //$NON-NLS-1$
	}
	
	public void populateDefaultLaunchConfiguration(ILaunchConfigurationWorkingCopy launchConfigWorkingCopy, 
			IActionScriptProject flashProject, IFile app)
	{
		FlexLaunchConfigurationWorkingCopy flashLaunchConfig = new FlexLaunchConfigurationWorkingCopy(launchConfigWorkingCopy);
		
		// Project defaults are written first and the application file after, so if both set the
		// same attribute, the given file wins.
		flashLaunchConfig.populateDefaultLaunchConfiguration(flashProject);
		
		flashLaunchConfig.setApplication(app);
	}
	
	public boolean isRightLaunchTypeFor(IActionScriptProject flashProject)
	{
		try
		{
			// The shortcut applies only when the project does not have this nature.
			return !flashProject.getProject().hasNature(APOLLO_NATURE_ID);
		}
		catch (CoreException e)
		{
			// A project whose natures cannot be read, such as a closed or missing one, is logged
			// and treated as not suitable.
			FlexDebugUIPlugin.log(e);
		}
		
		return false;
	}
}
