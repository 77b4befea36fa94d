package com.adobe.flexbuilder.debug.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;

/**
 * An editable version of IFlexLaunchConfiguration.
 */
public interface IFlexLaunchConfigurationWorkingCopy extends IFlexLaunchConfiguration
{
	/*************************************************************************************
	 * Modifiers
	 *************************************************************************************/
	
	/**
	 * Sets the project.
	 * @param actionScriptProject The new actionScriptProject to the actionScriptProject setting.
	 */
	public void setProject(IActionScriptProject actionScriptProject);
	
	/**
	 * Sets the name of the project with the debug code for the Flex
	 * application.
	 *
	 * @param projectName The new projectName to the projectName property.
	 */
	public void setProjectName(String projectName);

	/**
	 * Sets the Flex application file associated with this config.
	 * 
	 * @param application The new application IFile.
	 */
	public void setApplication(IFile application);

	/**
	 * Sets the custom URL for the launch mode.
	 * <p>
	 * @param launchMode the target launch mode to set
	 * @param url the address to use when launching the launch mode.
	 */
	public void setCustomURL(LaunchMode launchMode, String url);

	/**
	 * Sets whether the default launch URL is used. If <code>false</code>,
	 * the custom launch URL is used.
	 *
	 * @param useDefaultURLs <code>true</code> or <code>false</code>.
	 */
	public void setUseDefaultURLs(boolean useDefaultURLs);

	/**
	 * Set all default values based on the specified project, reverting any local overrides.
	 */
	public void populateDefaultLaunchConfiguration(IActionScriptProject actionScriptProject);
}
