/*
 * Registers the platform targets declared through the platformTarget extension point and publishes
 * itself as the shared instance. Device preferences and platform permissions are built only when
 * first asked for. On bundle start, platform IDs listed in the bundle's disabledPlatforms option
 * are skipped, and every other platform element goes to the manager as either a test platform or a
 * regular one. Device preferences are loaded from the plugin preferences and written back whenever
 * their list changes. Permissions are read from the platformPermission extension point into a map
 * keyed by platform ID, and a clean request rebuilds one platform's entry from its provider.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.IPreferenceListChangeListener;
import com.adobe.flexbuilder.project.IPreferenceListDelta;
import com.adobe.flexbuilder.util.PluginProperties;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.project.multiplatform.devices.DevicePreferences;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

/**
 * This is the MultiPlatformPlugin that registers the mobile platform targets
 * and provides platform permissions and device preferences.
 */
public class MultiPlatformPlugin extends Plugin
{
	/**
	 * Mobile Core Plugin ID
	 */	
	public static final String PLUGIN_ID = "com.adobe.flexide.project.multiplatform"; //$NON-NLS-1$
	
	/**
	 * Assigned at the end of start and cleared in stop, so getDefault returns null outside that
	 * window.
	 */
	private static MultiPlatformPlugin plugin;

	/**
	 * Created on first call to getDevicePreferences, under the monitor of this plugin.
	 */
	private IDevicePreferences fDevicePreferences;
	/**
	 * Permission cache keyed by platform ID; null until the first lookup, then built once and
	 * reused.
	 */
	private HashMap<String, List<IPlatformPermissions>> fPermissions;
	/**
	 * Filled in registerPlatforms; when it comes from the option it is the fixed-size list made by
	 * Arrays.asList.
	 */
	private List<String> fDisabledPlatformIDs;
	
	@Override
    public void start(BundleContext context) throws Exception
	{
		// The base start runs before registration, which reads the bundle's options and symbolic
		// name.
		super.start(context);
		
		registerPlatforms();
		
		// Set only after registration, so getDefault still returns null while platforms are being
		// registered.
		plugin = this;
	}

	/**
	 * Registers all the mobile targets from the target extension point
	 */
	private void registerPlatforms()
	{
		PluginProperties pluginProperties = new PluginProperties(getBundle());
		String pluginIdentifier = getBundle().getSymbolicName();
		// The option key is the bundle's symbolic name followed by "/disabledPlatforms".
		String disabledPlatformsStr = pluginProperties.getOption(pluginIdentifier + "/disabledPlatforms"); //$NON-NLS-1$
		// Values are split on commas without trimming: "a,b" gives "a" and "b", while "a, b" gives
		// "a" and " b". Without the option an empty list is used, so the contains check below
		// needs no null test.
		if (disabledPlatformsStr != null)
			fDisabledPlatformIDs = Arrays.asList(disabledPlatformsStr.split(",")); //$NON-NLS-1$
		else
			fDisabledPlatformIDs = new ArrayList<String>(0);

		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
	
		// Register all the mobile targets.
		IConfigurationElement[] configurationElements = extensionRegistry.getConfigurationElementsFor("com.adobe.flexide.project.multiplatform.platformTarget"); //$NON-NLS-1$
		// Elements not named platform are ignored, and a platform whose platformId is in the
		// disabled list is never created.
		for (int index = 0; index < configurationElements.length; index++)
		{
			if (configurationElements[index].getName().equals("platform")) //$NON-NLS-1$
				if (!fDisabledPlatformIDs.contains(configurationElements[index].getAttribute("platformId"))) //$NON-NLS-1$
				{
					PlatformTargetProxy platformTarget = new PlatformTargetProxy(configurationElements[index]);
					// Only an isTest value of "true" in any letter case makes a test platform; a
					// missing or other value gives a regular one.
					if  ( configurationElements[index].getAttribute( "isTest" ) != null && 
					  	  configurationElements[index].getAttribute( "isTest" ).equalsIgnoreCase("true") )
					{
						MultiPlatformManager.getManager().addTestPlatform(platformTarget);
					}
					else
					{
						// Platforms reach the manager in extension registry order, and the
						// mnemonic names are built after all of them are added.
						MultiPlatformManager.getManager().addPlatform(platformTarget);
					}
				}
		}
		
		// build up the mnemonic names: 
		MultiPlatformManager.getManager().buildPlatformMnemonicNames();
	}
	
	/**
	 * Gets the list of disabled platform IDs
	 */
	public List<String> getDisabledPlatformIds()
	{
		// Returns the stored list itself, not a copy.
		return fDisabledPlatformIDs;
	}
	
	/**
	 * @return The mobile device preferences
	 */
	public IDevicePreferences getDevicePreferences()
	{
		// Serializes lazy creation, so concurrent first callers share one instance.
		synchronized(this)
		{
			if (fDevicePreferences == null)
			{
				fDevicePreferences = new DevicePreferences();
				try 
				{
					// If loading throws, the error is logged and the instance is still returned,
					// but the save listener below is never attached.
					fDevicePreferences.loadFromPreferenceStore(getPluginPreferences());
					fDevicePreferences.addPreferenceListChangeListener(new IPreferenceListChangeListener()
					{
						public void preferenceListChanged(IPreferenceListDelta delta)
						{
							try
							{
								// Each list change writes the whole device list into the plugin
								// preferences and then persists them; a failure is only logged.
								fDevicePreferences.saveToPrefStore(getPluginPreferences(), false);
								savePluginPreferences();
							}
							catch (CoreException e)
							{
								GlobalLog.log("Error saving VirtualDevice preferences", e); //$NON-NLS-1$
							}
						}
					});
				}
				catch (CoreException e)
				{
					GlobalLog.log("Error loading VirtualDevice preferences", e); //$NON-NLS-1$
				}
			}
			return fDevicePreferences;
		}
	}
	
	/**
	 * @return The HashMap of Platform Permissions
	 */
	private HashMap<String, List<IPlatformPermissions>> getAllPlatformPermissions()
	{
		// Built on first call with no locking.
		if(fPermissions == null)
		{
			fPermissions = new HashMap<String, List<IPlatformPermissions>>();
			
			IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
			
			IConfigurationElement [] configurationElements = extensionRegistry.getConfigurationElementsFor( "com.adobe.flexide.project.multiplatform.platformPermission" ); //$NON-NLS-1$
			
			for( int index = 0; index < configurationElements.length; index++ )
			{
				// Both a single permission and a whole group become one PlatformPermissions entry;
				// entries without a platform ID are dropped.
				if (configurationElements[index].getName().equals("permission") || //$NON-NLS-1$
					configurationElements[index].getName().equals("permissionGroup")) //$NON-NLS-1$
				{
					PlatformPermissions perms = new PlatformPermissions( configurationElements[index] );
					
					if (perms.getPlatformID() != null)
					{
						// Gets or creates the list for the platform, so several extensions for one
						// platform collect in registry order.
						List<IPlatformPermissions> list = fPermissions.get(perms.getPlatformID());
						if(list == null)
						{
							list = new ArrayList<IPlatformPermissions>();
							fPermissions.put(perms.getPlatformID(), list);
						}
						list.add(perms);
					}						
				}
				else if (configurationElements[index].getName().equals("permissionProvider")) //$NON-NLS-1$
				{	
					String platformID = configurationElements[index].getAttribute( "platformID" );
					if ( platformID != null )
					{	
						// Provider results are appended after any declared permissions for the
						// same platform; a null result adds nothing.
						Collection<IPlatformPermissions> customPermissions = getPlatformPermissionsFromProvider ( configurationElements[index] );
						if ( customPermissions != null )
						{
							List<IPlatformPermissions> list = fPermissions.get (platformID);
							
							// If the permission list for that platform ID not yet present, create its instance
							if( list == null )
							{
								list = new ArrayList<IPlatformPermissions>();
								fPermissions.put (platformID, list);
							} // end of if
							list.addAll(customPermissions);
						} // end of if
					} // end of if
				} // end of else
			}
		}		
		return fPermissions;
	}
	
	/**
	 * Instantiates the element's class attribute as a provider and returns its permissions, or
	 * null when creation fails (logged) or no provider comes back.
	 */
	private Collection<IPlatformPermissions> getPlatformPermissionsFromProvider ( IConfigurationElement element )
	{
		try
		{
			IPlatformPermissionsProvider provider = 
				(IPlatformPermissionsProvider) element.createExecutableExtension( "class" );
			
			if ( provider != null )
			{
				return provider. getPlatformPermissions();
			}
	
		}catch ( CoreException coreException )
		{
			GlobalLog.log ( "Failed to get permissions provider class from extension", coreException );
		}
		return null;
	}
	
	/**
	 * @param platformID
	 * @return The List of PlatformPermission
	 */
	public List<IPlatformPermissions> getPlatformPermissions(String platformID)
	{
		// Uses the cached map without rebuilding.
		return getPlatformPermissions (platformID, false);
	}
	
	/**
	 * With clean set and a cache present, finds the first permissionProvider for this platform and
	 * replaces that platform's entry with its fresh result, so declared permission elements for it
	 * are no longer in the entry. If no provider matches or it yields null, null is returned and
	 * the cache is left as it was. Before the cache exists, clean is ignored and the full build
	 * runs.
	 */
	public List<IPlatformPermissions> getPlatformPermissions(String platformID, boolean clean)
	{
		if( clean && fPermissions != null )
		{
			IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
			IConfigurationElement [] configurationElements = extensionRegistry.getConfigurationElementsFor( "com.adobe.flexide.project.multiplatform.platformPermission" ); //$NON-NLS-1$
			for( int index = 0; index < configurationElements.length; index++ )
			{
				if ( configurationElements[index].getName().equals("permissionProvider")) //$NON-NLS-1$
				{
					String pID = configurationElements[index].getAttribute ( "platformID" );
					if ( pID != null )
					{
						if ( pID.equals (platformID) )
						{
							Collection<IPlatformPermissions> perms = getPlatformPermissionsFromProvider ( configurationElements[index] );
							if ( perms != null )
							{
								// A new list so the cache entry does not share the provider's
								// collection.
								List<IPlatformPermissions> list = new ArrayList<IPlatformPermissions>();
								list.addAll(perms);
								fPermissions.put(platformID, list);
								return list;
							}
							else
							{
								return null;
							}
						}
					}
				}				
			}
			// No provider is declared for this platform.
			return null;
		}else
		{
			HashMap<String, List<IPlatformPermissions>> permissionsStore = getAllPlatformPermissions();
			// Null when no permissions were registered for the platform.
			return permissionsStore.get(platformID);
		}
	}	
	
	/**
	 * Get preference store for storing plugin-specific settings
	 * 
	 * @return The preference store
	 */
	public IEclipsePreferences getPreferenceStore() 
	{
		// Creates a new InstanceScope on each call; the node is named by the bundle's symbolic
		// name.
		return new InstanceScope().getNode(getBundle().getSymbolicName());   
	}
	
    public void stop( BundleContext context ) throws Exception 
	{
		// Cleared before the base stop runs.
		plugin = null;
		
		super.stop(context);
	}
	
	/**
	 * 
	 * @return The default singleton
	 */
	public static MultiPlatformPlugin getDefault() 
	{
		// Null before start finishes and after stop.
		return plugin;
	}
}
