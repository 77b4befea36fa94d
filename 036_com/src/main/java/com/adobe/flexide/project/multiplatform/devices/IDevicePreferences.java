package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.IPreferenceList;

/**
 * Keeps track of the different devices Flash Builder knows about
 * for MultiPlatform apps
 */
public interface IDevicePreferences extends IPreferenceList
{    
    
    /*
     * XML Constants to help load the configuration
     */
    public static final String DEVICES_XML_ELEMENT = "devices";
    /**
     * These names form the saved XML format that saveToXml writes and loadFromXml reads; renaming
     * one breaks previously saved preferences.
     */
    public static final String DEVICE_XML_ELEMENT = "device";
    public static final String NAME_XML_ATTR = "name";
    public static final String ID_XML_ATTR = "id";
    public static final String RESX_XML_ATTR = "resx";
    public static final String RESY_XML_ATTR = "resy";
    public static final String STAGEX_XML_ATTR = "stagex";
    public static final String STAGEY_XML_ATTR = "stagey";
    /**
     * When these are missing, loadFromXml derives the landscape size from the portrait size.
     */
    public static final String STAGEX_LANDSCAPE_XML_ATTR = "stagexLandscape";
    public static final String STAGEY_LANDSCAPE_XML_ATTR = "stageyLandscape";
    public static final String PPI_XML_ATTR = "ppi";
    public static final String PLATFORM_XML_ATTR = "platform";
    public static final String READ_ONLY_XML_ATTR = "isReadOnly";
    public static final String USE_CHROME_DELTAS_XML_ATTR = "useChromeDeltas";
    public static final String TRUE = "true";
    
    /**
     * Return a list of all the devices in these preferences
     */
    public IVirtualDevice[] getItems();

    /**
     * Return the Virtual Device for this name or null if the device does not exist
     * @param name
     */
    public IVirtualDevice getItem( String name );
    
    /**
     * Get a working copy of these preferences
     */
    public IDevicePreferencesWorkingCopy getWorkingCopy( );
}
