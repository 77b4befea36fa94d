package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexide.launching.air.IApolloLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.project.multiplatform.IPlatform;

/**
 * Interface for Multi-Platform application launch configuration.
 *
 *
 */
public interface IMultiPlatformLaunchConfiguration extends IApolloLaunchConfiguration
{
    /**
     * ID used to identify launch configurations of this type
     */
    public static final String MULTIPLATFORM_LAUNCH_CONFIG_TYPE = "com.adobe.flexbuilder.debug.launchConfigurationType.multiplatform"; //$NON-NLS-1$

    /**
     * Get the device name
     *
     * @return The device name
     */
    public String getDeviceName();

    /**
     * Get the selected child launch handler name of a complex launch handler
     *
     * @return the selected child launch handler name of a complex launch handler
     */
    public String getSelectedChildLaunchHandlerName();

    /**
     * Get the launch handler
     *
     * @return The launchHandler
     */
    public IMultiPlatformLaunchHandler getLaunchHandler();

    /**
     * Get the Platform
     *
     * @return The platform
     */
    public IPlatform getPlatform();

    /**
     * Get the flag for whether the launcher should clear application data
     * @return boolean
     */
    public boolean isClearApplicationData();
}
