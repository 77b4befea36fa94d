/*
 * Writable form of a Flex launch configuration. FlexLaunchUtils.rawLaunch calls
 * populateDefaultLaunchConfiguration first, then sets the project, turns off default URLs and
 * stores a custom URL for one launch mode.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;

public interface IFlexLaunchConfigurationWorkingCopy extends
		IFlexLaunchConfiguration {

	void setProject( IActionScriptProject project );
	void setProjectName( final String projectName );

	void setApplication( final IFile application );

	void setCustomURL( LaunchMode launchMode,
					   final String value );

	void setUseDefaultURLs( boolean useDefaultURLs );

	void populateDefaultLaunchConfiguration( IActionScriptProject project);
}
