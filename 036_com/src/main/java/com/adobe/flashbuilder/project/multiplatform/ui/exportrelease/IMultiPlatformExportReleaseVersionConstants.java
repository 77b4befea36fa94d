/*
 * Adds one constant, CHANGED_PLATFORMS, to the inherited export release UI constants.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.exportrelease;

import com.adobe.flexbuilder.exportimport.releaseversion.ui.IExportReleaseVersionUIConstants;

public interface IMultiPlatformExportReleaseVersionConstants extends IExportReleaseVersionUIConstants
{
    public static final int CHANGED_PLATFORMS = 16;
}
