package com.adobe.flexbuilder.debug.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * An immutable view of a FlexLaunchConfiguration.
 * <p>
 * <b> Clients can access the underlying ILaunchConfiguration using getLaunchConfiguration. </b>
 */
public interface IFlexLaunchConfiguration
{
	/**
	 * The launch configuration type ID.
	 */
	public static final String FLASH_LAUNCH_CONFIG_TYPE = "com.adobe.flexbuilder.debug.launchConfigurationType.flash"; //$NON-NLS-1$

	/**
	 * Returns the name of the project with the debug code for the Flex
	 * application.
	 *
	 * @return the name of the project
	 */
	public String getProjectName();

	/**
	 * Returns the project with the debug code for the Flex
	 * application.
	 *
	 * @return the IActionScriptProject of the project.
	 */
	public IActionScriptProject getProject();

	/**
	 * Returns the name of the Flex application.
	 *
	 * @return The name of the application.
	 */
	public String getApplicationName();

	/**
	 * Returns the Flex application file associated with this config.
	 *
	 * @return the application file
	 */
	public IFile getApplication();

	/**
	 * Returns the actual URL which will be launched for the given launch mode.
	 * If isUseDefaultLaunchURLs() returns <code>true</code>, this is the default
	 * launch URL for the launch mode. Otherwise, it is the custom
	 * launch URL for the launch mode.
	 *
	 * @param resolveVariables <code>true</code> if string variables should be resolved in the URL,
	 * <code>false</code> if they should not.
	 * @return if useDefaultURL, the defaultLaunchURL for this LaunchMode and configuration, otherwise the customLaunchURL for this LaunchMode and configuration
	 */
	public String getLaunchURL(LaunchMode launchMode, boolean resolveVariables);

	/**
	 * Returns the default launch URL for the specified launch mode.
	 *
	 * @param resolveVariables <code>true</code> if string variables should be resolved in the URL,
	 * <code>false</code> if they should not.
	 * @return the defaultLaunchURL for this LaunchMode and configuration.
	 */
	public String getDefaultLaunchURL(LaunchMode launchMode, boolean resolveVariables);

	/**
	 * Returns the custom launch URL for the specified launch mode.
	 *
	 * @param resolveVariables <code>true</code> if string variables should be resolved in the URL,
	 * <code>false</code> if they should not.
	 * @return the customLaunchURL for this LaunchMode and configuration.
	 */
	public String getCustomLaunchURL(LaunchMode launchMode, boolean resolveVariables);

	/**
	 * Returns whether the default launch URL is used. If <code>false</code>,
	 * a custom launch URL is used.
	 * 
	 * @return <code>true</code> if the default launch URL should be used, otherwise <code>false</code>
	 */
	public boolean isUseDefaultLaunchURLs();

	/**
	 * Returns a reference to the associated ILaunchConfiguration.
	 *
	 * @return the launch configuration being wrapped.
	 */
	public ILaunchConfiguration getLaunchConfiguration();
}
