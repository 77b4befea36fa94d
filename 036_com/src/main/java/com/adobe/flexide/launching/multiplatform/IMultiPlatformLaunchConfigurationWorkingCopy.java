package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.air.IApolloLaunchConfigurationWorkingCopy;
import com.adobe.flexide.project.multiplatform.IPlatform;

/**
 * Interface for a working copy of a Multi-Platform application launch
 *
 *
 */
public interface IMultiPlatformLaunchConfigurationWorkingCopy extends IMultiPlatformLaunchConfiguration,
        IApolloLaunchConfigurationWorkingCopy
{
    /**
     * Set the Device Name
     *
     * @param name The device name
     */
    public void setDeviceName(String name);

    /**
     * Set the Launch Handler
     *
     * @param launchHandler The launch handler
     */
    public void setLaunchHandler(ILaunchHandler launchHandler);

    /**
     * Set the Platform
     *
     * @param platform The platform
     */
    public void setPlatform(IPlatform platform);

    /**
     * Set the flag for whether the launcher should clear application data
     *
     * @param shouldClearAppData boolean
     */
    public void setClearApplicationData(boolean shouldClearAppData);

    /**
     * Set the selected child launch handler name of a complex launch handler
     *
     * @param launchHandlerName the selected child launch handler name
     */
    public void setSelectedChildLaunchHandlerName(String launchHandlerName);
}
