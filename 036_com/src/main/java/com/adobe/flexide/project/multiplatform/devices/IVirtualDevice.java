package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.IPreferenceItem;
import com.adobe.flexbuilder.util.Pair;

/**
 * Specific flavor of IDevice for multiplatform  
 */
public interface IVirtualDevice extends IPreferenceItem, IDevice, Cloneable
{

    /**
     * Return the physical resolution of this device
     */
    public Pair<Integer, Integer> getResolution();

    /**
     * Return the portrait usable size of this device after device status bar, etc. have been subtracted
     */
    public Pair<Integer, Integer> getUsableSize();


    /**
     * Return the landscape usable size of this device after device status bar, etc. have been subtracted
     */
    public Pair<Integer, Integer> getUsableSizeLandscape();

    
    /**
     * Return the number of pixels per inch of this device
     */
    public int getPPI();
    
    /**
     * Return if this is a device that the user can't modify. These are our default devices.
     */
    public boolean isReadOnly();
    
    /**
     * Return whether the device's border should be accounted for through the
     * platform's device chrome values
     */
    public boolean isPlatformCalculatingUsableSize();

    /**
     * Make a clone of this VirtualDevice
     */
    IVirtualDevice clone();
}
