/*
 * Builds the default device list from the devices contributed through the platformDevice extension
 * point and writes it into the plug-in's preferences. initializeDefaultPreferences gets the
 * plug-in preference store, calls getDefaultDevices, and saves the result. getDefaultDevices adds
 * each contributed device as a read-only entry through a working copy, then commits that working
 * copy into a fresh DevicePreferences.
 */
package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class DevicePreferenceInitializer extends AbstractPreferenceInitializer
{
    public DevicePreferenceInitializer ()
    {
    }

    public void initializeDefaultPreferences ()
    {
        try
        {
            Preferences store = MultiPlatformPlugin.getDefault().getPluginPreferences();
            IDevicePreferences prefs = getDefaultDevices();

            // A CoreException raised while building or saving the list is logged rather than
            // propagated, so initialization still returns.
            prefs.saveToPrefStore (store, true);
        }
        catch (CoreException e)
        {
            FlexProjectCore.log("Error while initializing list of Devices", e);
        }
    }

    public static IDevicePreferences getDefaultDevices ()
    {
        IDevicePreferences prefs = new DevicePreferences ();
        // Devices are collected in the working copy, and nothing reaches prefs until
        // prefsWC.commit() at the end.
        IDevicePreferencesWorkingCopy prefsWC = prefs.getWorkingCopy ();

        // get all contributed device configuration elements
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexide.project.multiplatform.platformDevice");
        for (int i=0; i < elements.length; ++i)
        {
            // Configuration elements with any name other than "device" under this extension point
            // are ignored.
            if (elements[i].getName().equals("device"))
            {
                // Each device has its own try block. A missing or non-numeric attribute makes
                // Integer.parseInt throw, which logs and skips only that device. Because the
                // exception comes before newDevice.commit(), the half-built device is never put
                // into the list.
                try
                {
                    String platformID = elements[i].getAttribute("platformID");
                    // Devices that belong to a disabled platform ID are left out of the defaults.
                    if (!MultiPlatformPlugin.getDefault().getDisabledPlatformIds().contains(platformID))
                    {
                        String deviceName = elements[i].getAttribute("name");
                        String ppi = elements[i].getAttribute("ppi");
                        String resolutionWidth = elements[i].getAttribute("resolutionWidth");
                        String resolutionHeight = elements[i].getAttribute("resolutionHeight");
                        String usableWidthPortrait = elements[i].getAttribute("usableWidthPortrait");
                        String usableHeightPortrait = elements[i].getAttribute("usableHeightPortrait");
                        String usableWidthLandscape = elements[i].getAttribute("usableWidthLandscape");
                        String usableHeightLandscape = elements[i].getAttribute("usableHeightLandscape");

                        IVirtualDeviceWorkingCopy newDevice = prefsWC.addItem();
                        newDevice.setReadOnly(true);        //default devices cannot be edited
                        newDevice.setName(deviceName);
                        newDevice.setPlatform(MultiPlatformManager.getManager().getPlatformByID(platformID));
                        newDevice.setPPI(Integer.parseInt(ppi));
                        newDevice.setResolution (new Pair<Integer, Integer>(Integer.parseInt(resolutionWidth), Integer.parseInt(resolutionHeight)));
                        newDevice.setUsableSize(new Pair<Integer, Integer>(Integer.parseInt(usableWidthPortrait), Integer.parseInt(usableHeightPortrait)));
                        newDevice.setUsableSizeLandscape(new Pair<Integer, Integer>(Integer.parseInt(usableWidthLandscape), Integer.parseInt(usableHeightLandscape)));
                        // The usable sizes come from the contributed attributes as given, not from
                        // the platform's chrome deltas.
                        newDevice.setIsPlatformCalculatingUsableSize(false);
                        // The device has no original name, so this commit adds it to the working
                        // copy as a new entry and marks the copy dirty.
                        newDevice.commit();
                    }
                }
                catch (Exception ex)
                {
                    GlobalLog.log(ex.getLocalizedMessage(), ex);
                }
            }
        }

        // This pushes the collected devices into prefs as ADDED deltas. If no device was added,
        // the working copy is not dirty and commit does nothing.
        prefsWC.commit();
        return prefs;
    }
}
