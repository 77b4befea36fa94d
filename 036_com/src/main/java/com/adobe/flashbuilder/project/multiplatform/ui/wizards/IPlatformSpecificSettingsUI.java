package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

/**
 * Interface for the platform specific application settings UI.
 *
 */
public interface IPlatformSpecificSettingsUI extends IPlatformApplicationSettingsUI
{
	/**
	 * Platform specific payload; callers must know which platform's UI produced it to use the
	 * result.
	 */
	public Object getData();
}
