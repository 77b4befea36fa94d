package com.adobe.flexbuilder.mxml.editor.views.multiplatform;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.Messages;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IPreferenceItemDelta;
import com.adobe.flexbuilder.project.IPreferenceListChangeListener;
import com.adobe.flexbuilder.project.IPreferenceListDelta;
import com.adobe.flexbuilder.project.PreferenceItemChangeType;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferences;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 *  This class manages the relationship between the design editor
 *  and the list of target devices for an AS project.
 * 
 */
public class DeviceManager
{
	/************************************************************
	 * Public API
	 ************************************************************/

	/**
	 *  Listener interface for clients interested in monitoring
	 *  changes to the device list.
	 */
	public static interface IListener
	{
		/**
		 * 	Called when the set of devices that are "active" in the
		 * current project changes.
		 *
		 */
		public void deviceListChanged();

		/**
		 * This method is called when a device is modified.
		 * 
		 * @param inChangedDevices - a list of 1 or more of the devices that have been modified
		 */
		public void deviceSettingsChanged(List<IVirtualDevice> inChangedDevices);
	}
	/**
	 * There is one instance per project, created on first request. The map holds projects weakly,
	 * so an entry goes away once its project is no longer referenced. The lazy creation and the
	 * map are not synchronized.
	 */
	public static DeviceManager getDeviceManager(IActionScriptProject inProject)
	{
		if (ourDeviceManagers != null)
		{
			DeviceManager deviceMgr = ourDeviceManagers.get(inProject);
			if (deviceMgr != null)
			{
				return deviceMgr;
			}
		}
		else
		{
			ourDeviceManagers = new WeakHashMap<IActionScriptProject, DeviceManager>();
		}
		
		// Create a DeviceManager object, register it in our map and return it.
		DeviceManager deviceMgr = new DeviceManager(inProject);
		ourDeviceManagers.put( inProject, deviceMgr );
		return deviceMgr;
	}
	
	/**
	 * Set the current default device and remember it for this project.
	 * 
	 * @param inDevice The new default device.
	 */
	public void setDefaultDevice(IVirtualDevice inDevice)
	{
		myDefaultDevice = inDevice;
		
		// Set a persistent property so this can be restored in the future (for this project)
		try 
		{
			// The name is stored rather than the object and is matched back by name in
			// restoreDefaultDevice. A null inDevice throws here; that is caught and logged, but
			// myDefaultDevice is already null by then.
			myProject.getProject().setPersistentProperty(Key_DefaultDevice, myDefaultDevice.getName());	
		}
		catch (Exception e)
		{
			String msg = new StringBuilder("DeviceManager could not save default device for project ")
							.append(myProject.getProject().getName())
							.toString();
			MXMLPlugin.log(msg, e);
		}
	}

	/**
	 * Get the default device for the current configuration of the platform 
	 * settings for the AS project. 
	 *
	 * @return The default device for the platform settings, or null if
	 * there is none.
	 */
	public IVirtualDevice getDefaultDevice()
	{
		return myDefaultDevice;
	}
	
	/**
	 * Return an ordered list of the devices available for this project.
	 * 
	 * @return A list of IVirtualDevice objects.
	 */
	public List<IVirtualDevice> getDeviceList()
	{
		return myDeviceList;
	}
	
	/**
	 * Given the name of a device, return the corresponding IVirtualDevice object, 
	 * or null if it's not found.
	 * 
	 * @param inDeviceName The name of a virtual device 
	 * @return The IVirtualDevice with inDeviceName as its name, or null, if not found.
	 */
	public IVirtualDevice getDevice(String inDeviceName)
	{
		for (IVirtualDevice device : myDeviceList)
		{
			if ( device.getName().equals( inDeviceName ) )
			{
				return device;
			}
		}
		return null;
	}
	
	/**
	 * Restore the last used default device, if it is still in the device list.
	 */
	private void restoreDefaultDevice()
	{
		// Get last default if available
		try 
		{
			// A stored name that is no longer in the device list is ignored. Any failure reading
			// the property also leaves the default unchanged.
			String defaultDeviceName = myProject.getProject().getPersistentProperty(Key_DefaultDevice);
			if (defaultDeviceName != null)
			{				
				IVirtualDevice defaultDevice = getDevice(defaultDeviceName);
				if (defaultDevice != null)
				{
					myDefaultDevice = defaultDevice;					
				}
			}	
		}
		catch (Exception e) {}	// ignore				
	}

	/************************************************************
	 * Private Methods
	 ************************************************************/

	
	/**
	 * Constructor.  Use getDeviceManager() to obtain a shared
	 * instance of this class.
	 * 
	 * @param inProject The IActionScriptProject for which this instance is responsible.
	 */
	public DeviceManager(IActionScriptProject inProject)
	{
		myProject = inProject;
		// Listeners are registered before the first load, so a change that happens during
		// construction triggers a reload and is not lost.
		myDevicePreferences = MultiPlatformPlugin.getDefault().getDevicePreferences();
		
		// Listen for changes to:
		// 1) the global list of devices
		// 2) the AS project prefs, which may restrict which devices are available
		setUpListeners();
		
        // Initialize with current project configuration.
        setDeviceList(loadDeviceList());	
    }

	private void dispose()
    {
		// Disposal removes this instance from the shared map, so the next getDeviceManager for the
		// project builds a fresh one with new listeners.
		ourDeviceManagers.remove( myProject );
    	FlexProjectCore.getDefault().removeProjectListener(myProjectListener);
    	myDevicePreferences.removePreferenceListChangeListener(myPrefsListener);
    	myProject = null;
    	myDevicePreferences = null;
    }
    
    /**
     * 	Get the subset of devices that can be associated with this project,
     * depending on the target platforms chosen.
     * 
     * @return An ordered list of IVirtualDevice objects.
     */
    private List<IVirtualDevice> loadDeviceList()
    {
    	// Get all possible devices
    	IVirtualDevice [] globalDeviceList = myDevicePreferences.getItems();
    	
    	// Get the project settings to determine which target platforms are applicable
    	IActionScriptProjectSettings settings = myProject.getProjectSettings();
    	// For multi-platform projects, a device is kept only when its platform has settings and
    	// those settings are enabled. The global order is preserved, so [A(ios), B(android),
    	// C(ios)] with only iOS enabled gives [A, C].
    	if (settings instanceof IMultiPlatformActionScriptProjectSettings)
    	{
    		List<IVirtualDevice> deviceList;
    		IMultiPlatformActionScriptProjectSettings mpSettings = (IMultiPlatformActionScriptProjectSettings)settings;
    		deviceList = new ArrayList<IVirtualDevice>();
    		for (IVirtualDevice device : globalDeviceList)
	    	{
	    		IPlatform platform = device.getPlatform();
	    		IMultiPlatformBuildTargetSettings targetSettings =  
	    				mpSettings.getPlatformSettings(platform.getPlatformId());
	    		if (targetSettings != null && targetSettings.getEnabled())
	    		{
	    			deviceList.add(device);
	    		}
	    	}
    		return deviceList;    		
	    }
    	else
    	{
			// Not a multi-platform project, so all devices apply.
    		return Arrays.asList(globalDeviceList);
    	}		
    }

	/**
	 * Listen for changes to the global preference pages (single)
	 * and the project properties pages (1 for each member project).
	 */
    private void setUpListeners()
    {
    	myProjectListener =		
	       	new IActionScriptProjectListener() 
	       	{
	    		/* (non-Javadoc)
	    		 * @see com.adobe.flexbuilder.project.IActionScriptProjectListener#projectDescriptionChanged(com.adobe.flexbuilder.project.actionscript.IActionScriptProject, com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings)
	    		 */
	    		public void projectDescriptionChanged(IActionScriptProject inProject, IActionScriptProjectSettings inOldSettings) {
	
	    			// Make sure this project's settings have changed.
	    			if ( inProject != myProject ) {
	    				// The project listener is registered globally and hears every project, so
	    				// events for other projects are dropped.
	    				return;
	    			}
	    			
	    			// Do the actual work in the UI thread.
	    			UIJob job = new UIJob(Messages.getString("DeviceManager.checkingDeviceList")) {
	    			
	    				/* (non-Javadoc)
	    				 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
	    				 */
	    				public IStatus runInUIThread( IProgressMonitor monitor ) {
	
	    					// Do the actual work here.
	    					projectSettingsChanged();
	    					
	    					// Done with work.
	    					return Status.OK_STATUS;
	    				}
	    			};
	    			
	    			// The reload runs as a UI job, so listeners that touch widgets are called on
	    			// the UI thread.
	    			job.setSystem(true);	// Don't show progress in job submission UI
	    			job.schedule();
	    		}
	       	};
       	
       	// Listen for changes to the project settings
       	FlexProjectCore.getDefault().addProjectListener( myProjectListener );
       	
       	// Listen for changes to the set of devices.
       	myPrefsListener = 
            new IPreferenceListChangeListener()
   			{
       			/* (non-Javadoc)
       			 * @see com.adobe.flexbuilder.project.IPreferenceListChangeListener#preferenceListChanged(
       			 * 														com.adobe.flexbuilder.project.IPreferenceListDelta)
       			 */
       			public void preferenceListChanged( IPreferenceListDelta inDelta ) {
               		
               		List<IVirtualDevice> changedDevices = new ArrayList<IVirtualDevice>();
               		IPreferenceItemDelta[] changedItems = inDelta.getChangedItems();
               		for (IPreferenceItemDelta item : changedItems)
               		{
               			if (item.getChangeType().equals( PreferenceItemChangeType.MODIFIED ))
               			{
               				// Devices are matched by name against the current list. A renamed
               				// device, or one not in this project's list, is not reported as
               				// modified.
               				String name = item.getItemAfterChange().getName();
               				IVirtualDevice changedDevice = getDevice(name);
                    		if (changedDevice != null)
                    		{
                    			changedDevices.add(changedDevice);
                    		}
               			}
               		}
					// Settings changes are reported before the list is reloaded, so listeners
					// receive devices from the old list.
					if (!changedDevices.isEmpty())
					{
						notifyDeviceSettingsChanged(changedDevices);
					}

					// Something in the globally-shared device list has changed,
					// so make sure it still applies to the current project.
					List<IVirtualDevice> newDeviceList = loadDeviceList();
               		// Listeners are notified only when the filtered list actually differs by
               		// element equality, which avoids refreshing on edits that leave this project's
               		// list unchanged.
               		if (!newDeviceList.equals(myDeviceList))
               		{
                		setDeviceList(newDeviceList);
               		}
                }
       		};
       	myDevicePreferences.addPreferenceListChangeListener(myPrefsListener);
	}
    
    /**
     * An AS project's settings have changed, so adjust the device
     * list if necessary.
     */
    private void projectSettingsChanged()
    {
   		List<IVirtualDevice> newDeviceList = loadDeviceList();
   		if (!newDeviceList.equals(myDeviceList))
   		{
   			setDeviceList(newDeviceList);
   		}
    }
    
    /**
     * Set the device list, and adjust the current default if necessary
     * to agree with what's now available.
     * 
     * @param inDeviceList The new list of devices.
     */
    private void setDeviceList(List<IVirtualDevice> inDeviceList)
    {
    	// The remembered default is tried only when none is set yet. A current default that is
    	// still in the list is kept as is.
    	myDeviceList = inDeviceList;
    	
    	// Find the best default device, trying the remembered one first, then any
    	// one may be fine, if necessary.
    	if (myDefaultDevice == null)
    	{
    		restoreDefaultDevice();
    	}
    	if (!myDeviceList.contains(myDefaultDevice))
    	{
    		// Falls back to the first device, or to null for an empty list. getDefaultDevice may
    		// therefore return null.
    		myDefaultDevice = myDeviceList.isEmpty() ? null : myDeviceList.get(0);	// Simple choice!
    	}
    	    	
        // Notify listeners that the device list has changed.
    	notifyDeviceListChanged();
    }	
    
	/**
	 *  Let the listeners know that the list of target devices 
	 *  for the selected configuration has changed.
	 *
	 */
    private void notifyDeviceListChanged()
    {
    	if (myListeners != null)
    	{
	       	for (IListener listener : myListeners)
	       	{
	       		listener.deviceListChanged();
	       	}    		
    	}
	}

    private void notifyDeviceSettingsChanged(List<IVirtualDevice> inChangedDevices)
    {
    	if (myListeners != null)
    	{
	       	for (IListener listener : myListeners)
	       	{
	       		listener.deviceSettingsChanged(inChangedDevices);
	       	}    		
    	}
	}
    
	/**
	 * Provides a listener with notices of changes to the device list.
	 * 
	 */
	public void addListener(IListener inListener)
	{
		if (myListeners == null)
		{
			myListeners = new ArrayList<IListener>();
		}
		// Adding a listener twice registers it twice, and it is then notified twice.
		myListeners.add(inListener);
	}	
	
	/**
	 * Remove a listener from this list.
	 * 
	 * If there are no more listeners at the end of this method, the
	 * instance is disposed.
	 * 
	 * Calling this method with a listener that is not in the 
	 * list causes no harm.
	 * 
	 */
	public void removeListener(IListener inListener)
	{
		if (myListeners != null)
		{
			myListeners.remove(inListener);
			if (myListeners.isEmpty())
			{
				// Removing the last listener disposes this manager. Later calls that reach
				// myProject or myDevicePreferences would find null, so callers should stop using
				// the instance after that.
				dispose();
			}
		}
	}

	/************************************************************
	 * Data members
	 ************************************************************/

	// A map to hold an active instance of this class for each
	// active AS project.
	private static Map<IActionScriptProject, DeviceManager> ourDeviceManagers;

	// The default device for the current configuration.
    private IVirtualDevice myDefaultDevice = null;

	// Our AS project
    private IActionScriptProject myProject;
    
    // Listener for changes to the project settings
    private IActionScriptProjectListener myProjectListener;

	// Preferences (and the listener for them) where device definitions are stored,
    // which we monitor and reflect as needed.
    private IDevicePreferences myDevicePreferences;
    private IPreferenceListChangeListener myPrefsListener;
    
    // The device list for the current configuration.
    private List<IVirtualDevice> myDeviceList;

    // The objects listening for events from this object.
    private List<IListener> myListeners;

    /** 
     * Qualified name identifying the stored property we use to save the project's current
     * default device.
     */
    private static final QualifiedName Key_DefaultDevice = new QualifiedName( MXMLPlugin.getDefault().getBundle().getSymbolicName(), "DeviceManager.DefaultDevice" );	//$NON-NLS-1$;
}
