package com.adobe.flexbuilder.dcrad.project;

import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.project.actionscript.IProjectUpgraderDataFeatures;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;

/**
 * Upgrades the library paths of a project's settings when the project is loaded.
 * 
 * @see {@link DCRADUtility#upgradeLibPaths(FlexProjectSettings)}
 */
@SuppressWarnings("restriction")
public class UpgradeLibrariesOnLoad implements IProjectUpgraderDataFeatures
{
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.actionscript.IProjectUpgraderDataFeatures#upgradeLibraries(com.adobe.flexbuilder.project.internal.FlexProjectSettings)
	 */
	public void upgradeLibraries(FlexProjectSettings settings)
	{
		// The whole upgrade is delegated; this class only adapts the project-loading hook to
		// DCRADUtility.upgradeLibPaths.
		DCRADUtility.upgradeLibPaths(settings);
	}
}
