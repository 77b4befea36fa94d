/*
 * Extends the export release version manager contract with per-platform operations: listing the
 * platforms, giving a package path for an export path, platform and package type, and switching
 * deployment on or off per platform ID.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.exportrelease;

import com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;

import org.eclipse.core.runtime.IPath;

public interface IMultiPlatformExportReleaseVersionManager extends IExportReleaseVersionManager
{
    public IPlatform[] getPlatforms();
    public IPath getPackagePath(IPath exportPath, IPlatform platform, IApolloBuildTargetSettings.IPackageType packageType);
    public void setDeployApplication(String androidPlatformId, boolean enabled);
}
