/*
 * Extends the IApolloActionScriptProjectSettings view with the project's platforms and a lookup of
 * per-platform build target settings by platform ID.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IApolloActionScriptProjectSettings;

public interface IMultiPlatformActionScriptProjectSettings extends
        IApolloActionScriptProjectSettings
{
    IPlatform[] getPlatforms();
    
    IMultiPlatformBuildTargetSettings getPlatformSettings(String platformID);    
}
