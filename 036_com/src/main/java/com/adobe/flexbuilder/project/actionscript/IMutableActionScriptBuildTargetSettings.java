package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.IMutableBuildTargetSettings;

import org.eclipse.core.runtime.IPath;

/**
 * Specific build target settings for ActionScript
 * 
 */
public interface IMutableActionScriptBuildTargetSettings extends
		IActionScriptBuildTargetSettings, IMutableBuildTargetSettings {

	/**
	 * Sets the name of the output subfolder for this build target.
	 * @param value
	 * @throws IllegalArgumentException if set to the project output folder or there are nesting issues
	 */
	public void setOutputSubfolderPath(IPath value) throws IllegalArgumentException;
}
