package com.adobe.flexbuilder.mxml.editor.views.multiplatform;

/**
 *  Interface that clients implement to get information about
 * changes to the design configuration affecting the design views
 * and related views.
 * 
 */
public interface IDesignConfigurationListener
{
    /**
     * Called when the device that is currently selected
     * for the project configuration has changed.  The
     * exact combination of platform, device and 
     * orientation can be found from the configuration.
     * 
     * @param inConfiguration The ConfigurationManager
     * object that issued the event.
     */
    public void currentDeviceChanged(ConfigurationManager inConfiguration);
    
    /**
     * Called when the orientation value changes.
     * 
     * @param inConfiguration The ConfigurationManager
     * object that issued the event.
     */
    public void orientationChanged(ConfigurationManager inConfiguration);
	
    /**
     * Called when the list of available virtual devices
     * changes, either because the user filters them in 
     * some way or because of the creation of new ones or
     * the deletion of existing ones.
     * 
     * @param inConfiguration The ConfigurationManager
     * object that issued the event.
     */
    public void deviceListChanged(ConfigurationManager inConfiguration);
	
    /**
     * Called when the physical screen size on the test
     * system has been calculated.
     * 
     * @param inConfiguration The ConfigurationManager
     * object that issued the event.
     */
    public void screenSizeChanged(ConfigurationManager inConfiguration);
}
