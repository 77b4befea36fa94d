package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexide.project.multiplatform.IPlatform;

/**
 * Interface for generic Devices
 */
public interface IDevice {

    /**
     * Return the name of this device
     */
    public String getName();

    /**
     * Return the device id
     */
    public String getID();
    
    /**
     * Return the platform for this device
     */
    public IPlatform getPlatform();
}
