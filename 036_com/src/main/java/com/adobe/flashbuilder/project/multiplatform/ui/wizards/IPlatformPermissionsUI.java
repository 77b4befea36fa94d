package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

import com.adobe.flexide.project.multiplatform.IPlatformPermissions;

import java.util.List;

/**
 * Optional interface that can be implemented by a IPlatformApplicationSettingsUI object to support
 * permissions.
 *
 */
public interface IPlatformPermissionsUI extends IPlatformApplicationSettingsUI
{
	/**
	 * Gets the permissions
	 * @return the permissions
	 */
	public abstract List<IPlatformPermissions> getPermissions();

	/**
	 * Sets the permissions
	 * @param permissions the permissions
	 */
	public abstract void setPermissions(List<IPlatformPermissions> permissions);
}
