/*
 * Launch shortcut for the Flash launch configuration type. It claims only projects without the
 * apollonature project nature and fills a new configuration with project defaults plus the chosen
 * application.
 */
package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.FlexLaunchConfigurationWorkingCopy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class FlexLaunchShortcut extends AbstractUIFlexLaunchShortcut
{
	public FlexLaunchShortcut()
	{
	}

	public String getLaunchConfigType()
	{
		return "com.adobe.flexbuilder.debug.launchConfigurationType.flash"; //$NON-NLS-1$
	}

	public void populateDefaultLaunchConfiguration(ILaunchConfigurationWorkingCopy wc, final IActionScriptProject project, IFile application)
	{
		FlexLaunchConfigurationWorkingCopy flexLaunchConfigurationWorkingCopy = new FlexLaunchConfigurationWorkingCopy(wc);
		// Defaults are written first and the application afterwards, so the chosen file is the
		// final application value.
		flexLaunchConfigurationWorkingCopy.populateDefaultLaunchConfiguration(project);
		flexLaunchConfigurationWorkingCopy.setApplication(application);
	}

	public boolean isRightLaunchTypeFor(final IActionScriptProject project)
	{
		try
		{
			// If the nature check throws, the error is logged and the project is treated as not
			// matching.
			if (!project.getProject().hasNature("com.adobe.flexbuilder.project.apollonature")) //$NON-NLS-1$
			{
				return true;
			}
		}
		catch (CoreException e)
		{
			GlobalLog.log(null, e);
		}
		
		return false;
	}
}
