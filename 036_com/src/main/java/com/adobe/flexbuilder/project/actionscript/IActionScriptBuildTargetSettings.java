package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.IBuildTargetSettings;

import org.eclipse.core.runtime.IPath;

/**
 * Specific build target settings for ActionScript
 * 
 */
public interface IActionScriptBuildTargetSettings extends
		IBuildTargetSettings {
	
	/**
	 * Returns the name of the output subfolder for this target.
	 * @return Path or null if none.
	 */
	public IPath getOutputSubfolderPath();

	/** Platform of the desktop/web build targets (the one not tied to a mobile platform). */
	public static final String DEFAULT_PLATFORM_ID = "default"; //$NON-NLS-1$

	/** Name of the build target of the default platform. */
	public static final String DEFAULT_BUILD_TARGET_NAME = "default"; //$NON-NLS-1$

	/** The platform this build target belongs to. */
	public String getTopLevelPlatformID();

	/** The name of this build target, unique within its platform. */
	public String getBuildTargetName();

	/** The standard build target this one is based on, or null. */
	public String getStandardBuildTargetName();

	/** Whether this is the build target currently chosen for its platform. */
	public boolean isCurrentBuildTarget();

}
