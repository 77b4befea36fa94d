/*
 * Read-only view of a Flex launch configuration: the project and application it targets, launch
 * URLs per launch mode in default or custom form, and a flag for whether the default URLs are in
 * use. FLASH_LAUNCH_CONFIG_TYPE is the same Flash type ID that FlexLaunchUtils passes to the
 * launch manager.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchConfiguration;

public interface IFlexLaunchConfiguration
{
	public static final String FLASH_LAUNCH_CONFIG_TYPE = "com.adobe.flexbuilder.debug.launchConfigurationType.flash"; //$NON-NLS-1$

	String getProjectName();

	IActionScriptProject getProject();

	String getApplicationName();

	IFile getApplication();

	String getLaunchURL( LaunchMode launchMode,
						 boolean locatePort );

	String getDefaultLaunchURL( LaunchMode launchMode,
								boolean locatePort );

	String getCustomLaunchURL( LaunchMode launchMode,
							   boolean locatePort );

	boolean isUseDefaultLaunchURLs();

	ILaunchConfiguration getLaunchConfiguration();
}
