package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;

/**
 * Upgrades project settings to newer SDKs.
 */
public interface IProjectUpgrader
{
	/**
	 * Checks the SDK compatibility using the Migrator. 
	 */
	abstract String upgradeSDK(IActionScriptProjectSettings projectSettings, IFlexSDKFilter sdkFilter, boolean showDialogWhenConverting, boolean showNotification);
	
	/**
	 * Reports whether Flex 3 compatibility mode should be used after an upgrade.
	 */
	abstract boolean getUseFlex3CompatibilityMode();
	
	/**
	 * Warns about renaming a project that predates the Fx SDK.
	 */
	abstract void warnPreFxRenameProject(String projectName);

	/**
	 * Called before an older ActionScript project is switched to the ActionScript-only SDK.
	 */
	abstract void upgradeFlashSDK(IActionScriptProjectSettings projectSettings);

	/**
	 * @return whether the user chose the legacy compiler when upgrading the project's SDK
	 */
	abstract boolean isLegacyCompilerSelected();
}
