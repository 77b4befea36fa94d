/*
 * Writable per-platform build target settings whose setters pair with the platform ID, enabled,
 * platform-library and native SDK path getters.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;

public interface IMutableMultiPlatformBuildTargetSettings extends
        IMultiPlatformBuildTargetSettings, IMutableApolloBuildTargetSettings
{
	void setPlatformID(String id);

	void setEnabled(boolean enabled);

    void setIncludePlatformLibraries(boolean inc);
    
    void setNativeSDKPathString(String sdkPath);
}
