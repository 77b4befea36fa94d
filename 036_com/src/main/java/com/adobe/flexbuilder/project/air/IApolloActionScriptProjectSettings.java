/*
 * Settings of an ActionScript AIR project, adding a lookup of the AIR-specific settings for a
 * named build target.
 */
package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

public interface IApolloActionScriptProjectSettings extends IActionScriptProjectSettings
{
	public IApolloBuildTargetSettings getBuildTargetSettings(String buildTarget);
}
