package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;

import java.util.List;

/**
 * This interface is implemented by classes that wish to provide UI components for platform-
 * specific permission settings.
 */
public interface IPlatformPermissionsControl extends IApplicationSettingsControl
{
	/**
	 * Returns the user selected platform permissions.
	 * 
	 * @param platformID The platform.
	 * @return The permissions selected by the user.
	 */
	public List<IPlatformPermissions> getPlatformPermissions(IPlatform platformID);
}
