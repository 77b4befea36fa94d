package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.internal.FlexProjectSettings;

/**
 * Hook that upgrades library entries. It works on the concrete FlexProjectSettings, not the
 * interface.
 */
public interface IProjectUpgraderDataFeatures
{	
	/**
	 * Upgrades the libraries of the given project settings.
	 */
	abstract void upgradeLibraries(FlexProjectSettings props);
}
