package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.IPreferenceListWorkingCopy;

/**
 * Working Copy of the IDevicePreferences object. Use to store different config elements
 * and make them part of the preference store.
 */
public interface IDevicePreferencesWorkingCopy extends IPreferenceListWorkingCopy, IDevicePreferences {
    

    /**
     * Add a new item to this preference store, and return a working copy version of this item
     * @return The working copy of the created item, in its "empty" state. Use "copyFrom" and
     * 		"commit" in the IPreferenceItemWorkingCopy interface to copy values from an existing item.
     */
	public IVirtualDeviceWorkingCopy addItem();
	
    /**
     * Return a working copy of an object in this preference store
     * @param name The name of the object to modify
     * @return An IVirtualDeviceWorkingCopy object we can use to commit our changes back to the list
     */
	public IVirtualDeviceWorkingCopy modifyItem( String name );
	
	
    /**
     * Apply the values of a device working copy to this list
     * @param originalName the name the device had before editing, or null for a new device
     * @param newValues the edited device values
     */
    public void commitDeviceWorkingCopy(String originalName, IVirtualDevice newValues);

}
