package com.adobe.flexbuilder.mxml.editor.views.multiplatform;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the configuration for the entire editor.
 * <p>
 * This includes which device is currently set, what platform, and what
 * orientation.
 * 
 * Listeners can be added to this object to keep them current when any of the
 * state of this objects changes, such as when the device changes, the device
 * list changes, the orientation changes, or the screen size changes.
 * <p>
 * Dispose of this object when you're done with it so that it can clean up all
 * listeners, etc.
 */
public class ConfigurationManager
{
	/**
	 * The key for the Portrait orientation. Use this instead of using the
	 * string directly so that there's no risk of misspelling it.
	 */
	public static final String PORTRAIT = "portrait";
	/**
	 * The key for the Landscape orientation. Use this instead of using the
	 * string directly so that there's no risk of misspelling it.
	 */
	public static final String LANDSCAPE = "landscape";

	/**
	 * Builds a new ConfigurationManager that starts with the device manager's
	 * default device and that device's default orientation.
	 * <p>
	 * This object will set up its own listener on the DeviceManager.
	 * 
	 * @param inProject
	 *            The current project.
	 */
	public ConfigurationManager(IActionScriptProject inProject)
	{
		myDeviceManager = DeviceManager.getDeviceManager(inProject);
		myCurrentDevice = myDeviceManager.getDefaultDevice();
		// Portrait unless the device resolution is wider than it is tall.
		myOrientation = getDefaultOrientation(myCurrentDevice);

		myUseFullScreen = false;

		setUpListener();
	}

	/**
	 * Sets up the listener for changes to devices.
	 * 
	 * @post Device manager associated with this configuration manager now has a
	 *       listener added to it, so it can forward changes from DeviceManager
	 *       to its own listeners.
	 */
	private void setUpListener()
	{
		myDeviceMgrListener = new DeviceManager.IListener()
		{
			public void deviceListChanged()
			{
				notifyDeviceListChanged();
				// if there was a change to the device list, and the current
				// device is no longer in the list of devices, change to the
				// default device
				if (!myDeviceManager.getDeviceList().contains(myCurrentDevice))
				{
					// Falls back to the default device if the current one was removed. The
					// orientation is left unchanged.
					myCurrentDevice = myDeviceManager.getDefaultDevice();
					notifyCurrentDeviceChanged();
				}
			}

			public void deviceSettingsChanged(List<IVirtualDevice> inChangedDevices)
			{
				notifyDeviceListChanged();
				if (inChangedDevices.contains(myCurrentDevice))
				{
					// the current device was one of the changed ones
					notifyCurrentDeviceChanged();
				}
			}
		};
		myDeviceManager.addListener(myDeviceMgrListener);
	}

	/**
	 * Removes this object's listener from the device manager.
	 */
	public void dispose()
	{
		myDeviceManager.removeListener(myDeviceMgrListener);
	}

	/**
	 * Adds a listener. This listener will be notified when any properties of
	 * the platform change, such as the list of valid devices, or when the
	 * currently selected device changes.
	 * 
	 * @param inListener
	 */
	public void addListener(IDesignConfigurationListener inListener)
	{
		myListeners.add(inListener);
	}

	/**
	 * Removes a listener. This prevents it from being notified of any changes.
	 * 
	 * @param inListener
	 */
	public void removeListener(IDesignConfigurationListener inListener)
	{
		myListeners.remove(inListener);
	}

	/**
	 * Returns the names of the list of devices that the UI should show.
	 */
	public String[] getDeviceNames()
	{
		List<IVirtualDevice> devices = myDeviceManager.getDeviceList();
		String[] deviceNames = new String[devices.size()];
		for (int i = 0; i < deviceNames.length; i++)
		{
			deviceNames[i] = devices.get(i).getName();
		}

		return deviceNames;
	}

	/**
	 * Returns the name of the current device (what the user selected manually,
	 * or what it picked as the default).
	 * 
	 * @return The name of the current (physical) device
	 */
	public String getCurrentDeviceName()
	{
		return myCurrentDevice.getName();
	}

	/**
	 * Sets the device to be the current physical device. If the device manager
	 * doesn't know a device by that name, the new current device will be set
	 * to the default device.
	 * 
	 * @param inDeviceName
	 *            The name of the device to set current as the target device
	 */
	public void setCurrentDevice(String inDeviceName)
	{
		IVirtualDevice device = myDeviceManager.getDevice(inDeviceName);
		// Compared by identity, so looking up the same name again does not notify anyone.
		if (device != myCurrentDevice)
		{
			// don't let the current device be null
			myCurrentDevice = device;
			if (myCurrentDevice == null)
				myCurrentDevice = myDeviceManager.getDefaultDevice();

			// remember what the default device was. Every time a new editor is
			// opened, it will use this as the default device for design view.
			myDeviceManager.setDefaultDevice(myCurrentDevice);

			notifyCurrentDeviceChanged();
		}
	}

	/**
	 * Returns the current editor's target build platform (e.g. Android, AIR).
	 * It is the short name of the IPlatform object referenced by the current
	 * device.
	 * 
	 * @return The current platform's name
	 */
	public String getPlatformName()
	{
		IPlatform platform = myCurrentDevice.getPlatform();
		return platform.getShortName();
	}

	/**
	 * Returns the currently selected orientation.
	 * 
	 * @return The current orientation
	 */
	public String getOrientation()
	{
		return myOrientation;
	}

	/**
	 * Sets the orientation of the current device. This changes which content
	 * size this object will provide.
	 * 
	 * @param inOrientation
	 *            The orientation to set the current
	 * @see #getContentSize()
	 */
	public void setOrientation(String inOrientation)
	{
		// Compared by reference, not with equals. Callers pass the PORTRAIT or LANDSCAPE constants
		// or state strings, and equal strings from other sources may notify again with no real
		// change.
		if (myOrientation != inOrientation)
		{
			myOrientation = inOrientation;
			notifyOrientationChanged();
		}
	}

	/**
	 * Switches the current orientation.
	 */
	public void switchOrientation()
	{
		if (myOrientation.equals(PORTRAIT))
			setOrientation(LANDSCAPE);
		else
			setOrientation(PORTRAIT);
	}

	/**
	 * Sets whether to use the full screen size of the currently set device, or
	 * to use the known usable screen area. Listeners will be notified of
	 * changes.
	 * 
	 * @param inUseFullScreen
	 *            whether to use the usable screen or the full screen
	 */
	public void setUseFullScreen(boolean inUseFullScreen)
	{
		if (myUseFullScreen != inUseFullScreen)
		{
			myUseFullScreen = inUseFullScreen;

			notifyScreenSizeChanged();
		}
	}

	/**
	 * Returns whether to use the full screen size of the currently set device,
	 * or whether to use the known usable screen area.
	 * 
	 * @return <code>true</code> if using the total screen size, or
	 *         <code>false</code> if using the usable area of the screen
	 */
	public boolean getUseFullScreen()
	{
		return myUseFullScreen;
	}

	/**
	 * Returns the current physical device's DPI. See documentation of
	 * IVirtualDevice.getPPI() for more information.
	 * 
	 * @return The physical screen resolution in PPI (pixels per inch)
	 */
	public int getDevicePPI()
	{
		return myCurrentDevice.getPPI();
	}

	/**
	 * Sets the designer UI scale factor
	 * 
	 * @param inScale
	 */
	public void setUIScaleFactor(double inScale)
	{
		myUIScaleFactor = inScale;
	}

	/**
	 * Returns the content size for the current device's current orientation,
	 * divided by the designer UI scale factor.
	 * <p>
	 * If {@link #myUseFullScreen} is <code>true</code>, the device's full
	 * resolution is used, with the shorter side as the width in portrait and
	 * the longer side as the width in landscape. Otherwise the device's usable
	 * size for the current orientation is used.
	 * 
	 * @return The content size of the current device.
	 */
	public Pair<Integer, Integer> getContentSize()
	{
		Pair<Integer, Integer> screenSize;
		if (myUseFullScreen)
		{
			// the screen size for that orientation will depend on whether the
			// orientation is portrait or landscape
			screenSize = myCurrentDevice.getResolution();

			// order the sides by the orientation
			int biggerLength = Math.max(screenSize.getLeft(), screenSize.getRight());
			// For example, a 480x800 resolution gives 480x800 in portrait and 800x480 in
			// landscape, whatever order the device reports.
			int smallerLength = Math.min(screenSize.getLeft(), screenSize.getRight());

			if (myOrientation.equals(ConfigurationManager.PORTRAIT))
				screenSize = new Pair<Integer, Integer>(smallerLength, biggerLength);
			else
				screenSize = new Pair<Integer, Integer>(biggerLength, smallerLength);
		}
		else
		{
			// Usable sizes are taken from the device for each orientation and are not swapped
			// here.
			if (myOrientation.equals(LANDSCAPE))
				screenSize = myCurrentDevice.getUsableSizeLandscape();
			else
				screenSize = myCurrentDevice.getUsableSize();
		}

		// Scale the size down by the designer UI scale factor.
		screenSize = new Pair<Integer, Integer>((int) Math.round(screenSize.getLeft() / myUIScaleFactor), (int) Math.round(screenSize.getRight() / myUIScaleFactor));

		return screenSize;
	}
	
	/**
	 * Returns whether the model's root item is a spark Application or View.
	 * 
	 * @param inModel
	 * @return <code>false</code> if the model is null or its root is neither
	 */
	public static boolean adaptsToScreenSize(IMXMLModel inModel){
		if (inModel == null)
		{
			return false;
		}
		
		IMXMLItem rootItem = inModel.getRoot();
		// rootItem is assumed to be non-null once the model is non-null.
		if (!rootItem.isInstanceOf("spark.components.Application") &&
			!rootItem.isInstanceOf("spark.components.View"))
		{
			// Only Application / View types have this orientation attribute.
			return false;
		}
		
		return true;
	}

	/**
	 * Returns the default orientation of this device, either Portrait or
	 * Landscape.
	 * 
	 * @param inDevice
	 *            The device to check.
	 * @return <code>PORTRAIT</code> if the device's resolution is not wider
	 *         than it is tall, otherwise <code>LANDSCAPE</code>.
	 * @see #getContentSize()
	 */
	public static String getDefaultOrientation(IVirtualDevice inDevice)
	{
		// portrait unless the screen is wider than it is tall
		Pair<Integer, Integer> screenSize = inDevice.getResolution();
		// A square screen counts as portrait, for example 600x600.
		return (screenSize.getLeft() <= screenSize.getRight()) ? PORTRAIT : LANDSCAPE;
	}

	private void notifyCurrentDeviceChanged()
	{
		// Listeners run in the order they were added. Adding or removing a listener from inside a
		// callback would break this iteration.
		for (IDesignConfigurationListener listener : myListeners)
		{
			listener.currentDeviceChanged(this);
		}
	}

	private void notifyOrientationChanged()
	{
		for (IDesignConfigurationListener listener : myListeners)
		{
			listener.orientationChanged(this);
		}
	}

	private void notifyDeviceListChanged()
	{
		for (IDesignConfigurationListener listener : myListeners)
		{
			listener.deviceListChanged(this);
		}
	}

	private void notifyScreenSizeChanged()
	{
		for (IDesignConfigurationListener listener : myListeners)
		{
			listener.screenSizeChanged(this);
		}
	}

	private DeviceManager myDeviceManager;
	private DeviceManager.IListener myDeviceMgrListener;
	private IVirtualDevice myCurrentDevice;
	private String myOrientation;
	private boolean myUseFullScreen;

	private double myUIScaleFactor = 1.0;
	
	private List<IDesignConfigurationListener> myListeners = new ArrayList<IDesignConfigurationListener>();
}
