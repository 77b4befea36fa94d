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

}
