package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.air.ApolloLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferences;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Concrete implementation of IApolloLaunchConfiguration for the Multi Platform Builder multi platform project
 */
public class MultiPlatformLaunchConfiguration extends ApolloLaunchConfiguration implements
        IMultiPlatformLaunchConfiguration
{

    /**
     * Attribute name used to store the launchHandlerID
     */
    protected static final String ATTR_LAUNCH_HANDLER = "com.adobe.flexbuilder.debug.ATTR_MOBILE_LAUNCH_HANDLER"; //$NON-NLS-1$

    /**
     * Attribute name used to store the device name
     */
    protected static final String ATTR_DEVICE_NAME = "com.adobe.flexbuilder.debug.ATTR_MOBILE_DEVICE_NAME"; //$NON-NLS-1$

    /**
     * Attribute name used to store the mobile platform ID
     */
    protected static final String ATTR_PLATFORM = "com.adobe.flexbuilder.debug.ATTR_MOBILE_PLATFORM"; //$NON-NLS-1$

    /**
     * Attribute name used to store whether or not the simulator should clear app data before launching
     */
    protected static final String ATTR_CLEAR_APP_DATA =
            "com.adobe.flexbuilder.debug.ATTR_CLEAR_APP_DATA"; //$NON-NLS-1$

    /**
     * Attribute name used to store the selected child launch handler name of a complex launch handler
     */
    protected static final String ATTR_SELECTED_CHILD =
            "com.adobe.flexbuilder.debug.ATTR_SELECTED_CHILD"; //$NON-NLS-1$

    /**
     * Constructor
     *
     * @param configuration The underlying launch configuration
     */
    public MultiPlatformLaunchConfiguration(ILaunchConfiguration configuration)
    {
        super(configuration);
    }

    /**
     * @return Returns the AIR profile used for mobile devices
     */
    @Override
    public String getAIRProfile()
    {
        // The profile is fixed for every configuration of this type, regardless of any stored
        // value.
        return "mobileDevice"; //$NON-NLS-1$
    }

    /**
     * @return Returns the device screen size
     */
    @Override
    public String getAIRScreenSize()
    {
        // The device is resolved by name from the plugin-wide device preferences on each call, so
        // a renamed or removed device makes this return null.
        IDevicePreferences devicePreferences = MultiPlatformPlugin.getDefault().getDevicePreferences();
        IVirtualDevice device = devicePreferences.getItem(getDeviceName());
        if(device!=null)
        {
            // Get the natural and usable resolutions for the device.
            Pair<Integer, Integer> defaultResolution = device.getResolution();
            Pair<Integer, Integer> deviceResolution = device.getUsableSize();

            // If the usable size is oriented differently from the natural resolution, use the landscape usable
            // size instead.
            boolean portraitOrientation = defaultResolution.getLeft() - defaultResolution.getRight() > 0;
            // Portrait here means the left value exceeds the right; a square size counts as not
            // portrait on either side.
            boolean portraitValues = deviceResolution.getLeft() - deviceResolution.getRight() > 0;
            if( portraitOrientation != portraitValues )
            {
                // Keeps the usable size's orientation in line with the natural resolution, so both
                // halves of the result use the same axes.
                deviceResolution = device.getUsableSizeLandscape();
            }

            // Format is "usableWxusableH:fullWxfullH", e.g. usable 480x762 with natural 480x800
            // gives "480x762:480x800".
            return deviceResolution.getLeft() + "x" + deviceResolution.getRight() //$NON-NLS-1$
                    + ":" //$NON-NLS-1$
                    + defaultResolution.getLeft() +  "x" + defaultResolution.getRight(); //$NON-NLS-1$
        }
        // No device is known under the stored name, including the empty default name.
        return null;
    }


    /**
     * Get the device name
     *
     * @return The device name
     */
    public String getDeviceName()
    {
        try
        {
            return getLaunchConfiguration().getAttribute(ATTR_DEVICE_NAME, ""); //$NON-NLS-1$
        }
        catch (CoreException e)
        {
            GlobalLog.log(e.getMessage(), e);
            // A read failure gives null, unlike the "" returned when the attribute is simply
            // unset; callers must handle both.
            return null;
        }
    }

    /**
     * Get the selected child launch handler name of a complex launch handler
     *
     * @return the selected child launch handler name of a complex launch handler
     */
    public String getSelectedChildLaunchHandlerName()
    {
        try
        {
            return getLaunchConfiguration().getAttribute(ATTR_SELECTED_CHILD, ""); //$NON-NLS-1$
        }
        catch (CoreException e)
        {
            GlobalLog.log(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Get the launch handler
     *
     * @return The launchHandler
     */
    public IMultiPlatformLaunchHandler getLaunchHandler()
    {
        try
        {
            String launchHandlerID = getLaunchConfiguration().getAttribute(ATTR_LAUNCH_HANDLER, ""); //$NON-NLS-1$
            // An unset handler attribute means no handler, so the platform's handlers are not
            // queried.
            if (launchHandlerID.length() == 0)
            {
                return null;
            }
            Collection<IMultiPlatformLaunchHandler> handlers = MultiPlatformLaunchManager.getManager()
                    .getPlatformLaunchHandlers(getPlatformID());
            if (handlers != null)
            {
                for (IMultiPlatformLaunchHandler handler : handlers)
                {
                    if (handler.getId().equals(launchHandlerID))
                    {
                        return handler;
                    }
                }
            }
        }
        catch (CoreException e)
        {
            GlobalLog.log(e.getMessage());
        }
        // Also reached when no handler of that platform has the stored ID, or a read error
        // occurred.
        return null;
    }

    /**
     * Get the Platform
     *
     * @return The platform
     */
    public IPlatform getPlatform()
    {
        String platformID = getPlatformID();
        return MultiPlatformManager.getManager().getPlatformByID(platformID);
    }

    /**
     * Get the id of the platform
     *
     * @return id of platform
     */
    private String getPlatformID()
    {
        try
        {
            return getLaunchConfiguration().getAttribute(ATTR_PLATFORM, ""); //$NON-NLS-1$
        }
        catch (CoreException e)
        {
            GlobalLog.log(e.getMessage());
        }
        // Reached only after a read failure; an unset attribute gives "".
        return null;
    }

    /**
     * Return flag for whether the launcher should clear application data
     * @return true if data should be cleared, false otherwise
     */
    public boolean isClearApplicationData()
    {
        try
        {
            return getLaunchConfiguration().getAttribute(ATTR_CLEAR_APP_DATA, false);
        }
        catch (CoreException e)
        {
            GlobalLog.log(e.getMessage());
            // A read failure is treated as not clearing data.
            return false;
        }
    }

    /**
     * Check if the launch configuration can be used
     *
     * @return boolean
     */
    public boolean validate()
    {
        // Make sure the application file still exists.
        if (!getApplication().exists())
        {
            // Checks run cheapest first and stop at the first failure; the handler check comes
            // last because it depends on the platform ID.
            return false;
        }

        // Make sure the platform exists.
        if (getPlatform() == null)
        {
            return false;
        }

        // Must have a handler
        IMultiPlatformLaunchHandler handler = getLaunchHandler();
        if (handler == null)
        {
            return false;
        }

        // The handler has the final say; any non-OK status makes the configuration unusable.
        return handler.validate(this).isOK();
    }

    /**
     * @return Returns the device DPI
     */
    @Override
    public int getAIRDPI()
    {
        IDevicePreferences devicePreferences = MultiPlatformPlugin.getDefault().getDevicePreferences();
        IVirtualDevice device = devicePreferences.getItem(getDeviceName());
        if(device!=null)
        {
            return device.getPPI();
        }
        // -1 marks an unknown device, not a real DPI.
        return -1;
    }

}
