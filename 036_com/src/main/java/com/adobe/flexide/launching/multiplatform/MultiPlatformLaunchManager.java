package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.project.multiplatform.IPlatform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

/**
 * Process-wide registry of launch handlers per platform, with parent-to-child handler groupings
 * and generated package types per path.
 */
public class MultiPlatformLaunchManager
{
    /**
     * These are public mutable statics. They are read by shouldAddLaunchHandler.
     */
    public static boolean IS_EMULATOR_ENABLED = false; // emulator launch handlers are only added when this is enabled
    public static String EMULATOR_ID = "com.adobe.flexide.multiplatform.android.launching.AndroidEmulatorLaunchHandler";

	private static final MultiPlatformLaunchManager INSTANCE = new MultiPlatformLaunchManager();
	private HashMap<String, Collection<IMultiPlatformLaunchHandler>> platformLaunchHandlersMap;
	private HashMap<IPath, Object> fGeneratedPackageTypeMap;
    private HashMap<String, HashMap<String, ArrayList<IMultiPlatformLaunchHandler>>> platformParentChildLaunchHandlerMap;

	private MultiPlatformLaunchManager() { }

	/**
	 * The instance is created eagerly, so synchronizing here adds nothing beyond returning it.
	 */
	public synchronized static MultiPlatformLaunchManager getManager()
	{
		return INSTANCE;
	}

	/**
	 * Adds a launch handler for a specific platform
	 * 
	 * @param platformId The platform ID to add the launch handler to
	 * @param parentClass The parent handler class the launch handler is a child of, or null
	 * @param launchHandler The launch handler to add
	 */
	public synchronized void addPlatformLaunchHandler(String platformId, String parentClass, IMultiPlatformLaunchHandler launchHandler)
	{
		// The maps are created lazily. Readers therefore treat a null map as "nothing registered".
		if (platformLaunchHandlersMap == null)
		{
			platformLaunchHandlersMap = new HashMap<String, Collection<IMultiPlatformLaunchHandler>>();
		}
		
		if (!platformLaunchHandlersMap.containsKey(platformId))
		{
			platformLaunchHandlersMap.put(platformId, new ArrayList<IMultiPlatformLaunchHandler>());
		}

        if (platformParentChildLaunchHandlerMap == null)
        {
            platformParentChildLaunchHandlerMap = new HashMap<String, HashMap<String,ArrayList<IMultiPlatformLaunchHandler>>>();
        }

        // A handler with a parent is recorded in both maps. It is returned by
        // getPlatformLaunchHandlers as well as getChildLaunchHandlers.
        if (parentClass != null)
        {
            addToParentChildMap(platformId, parentClass, launchHandler);
        }

		// Duplicates are not filtered. Adding the same handler twice lists it twice.
		platformLaunchHandlersMap.get(platformId).add(launchHandler);
	}

	private void addToParentChildMap(String platformId, String parentClass,IMultiPlatformLaunchHandler launchHandler)
    {
		if (!platformParentChildLaunchHandlerMap.containsKey(platformId))
        {
			platformParentChildLaunchHandlerMap.put(platformId, new HashMap<String, ArrayList<IMultiPlatformLaunchHandler>>());
        }

		HashMap<String, ArrayList<IMultiPlatformLaunchHandler>> parentChildMap = platformParentChildLaunchHandlerMap.get(platformId);
		if (!parentChildMap.containsKey(parentClass))
        {
			parentChildMap.put(parentClass, new ArrayList<IMultiPlatformLaunchHandler>());
        }

		ArrayList<IMultiPlatformLaunchHandler> childList = parentChildMap.get(parentClass);
		childList.add(launchHandler);
    }

    /**
     * This returns null rather than an empty array when the platform or parent is unknown or
     * parentClass is null. It is not synchronized, unlike registration.
     */
    public IMultiPlatformLaunchHandler[] getChildLaunchHandlers(String platformId, String parentClass)
    {
        if (platformParentChildLaunchHandlerMap == null)
        {
            return null;
        }
        HashMap<String, ArrayList<IMultiPlatformLaunchHandler>> childList = platformParentChildLaunchHandlerMap.get(platformId);
        if ((childList != null) &&(parentClass != null) && (childList.get(parentClass)) != null)
        {
        	return childList.get(parentClass).toArray(new IMultiPlatformLaunchHandler[0]);
        }
        else
        {
            return null;
        }
    }

    /**
	 * Gets the collection of launch handlers assigned to a specific platform
	 * 
	 * @param platformId the platform to retrieve handlers for
	 * @return the Collection of launchers, null if the platform is not registered, or the platform has not assigned any launchers
	 */
	public Collection<IMultiPlatformLaunchHandler> getPlatformLaunchHandlers(String platformId)
	{
		// This returns the live internal collection, not a copy.
		if (platformLaunchHandlersMap != null && platformLaunchHandlersMap.containsKey(platformId))
		{
			return platformLaunchHandlersMap.get(platformId);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Gets the collection of launch handlers that support the specified launch mode for a given platform ID
	 * 
	 * @param platformId The platform ID to get the launch handlers for
	 * @param launchMode The launch mode that needs to be supported by the resulting handlers
	 * @return the supporting launch handlers, null if the platform has no launch handlers registered
	 */
	public Collection<IMultiPlatformLaunchHandler> getPlatformLaunchHandlers(String platformId, String launchMode)
	{
		// An empty result means the platform is registered but no handler supports the mode. Null
		// means the platform is unknown.
		Collection<IMultiPlatformLaunchHandler> launchHandlers = getPlatformLaunchHandlers(platformId);
		if (launchHandlers == null)
		{
			return null;
		}
		else
		{
			Collection<IMultiPlatformLaunchHandler> supportedLaunchHandlers = new ArrayList<IMultiPlatformLaunchHandler>();
			for (IMultiPlatformLaunchHandler handler : launchHandlers)
			{
				if (handler.isEnabledForLaunchMode(launchMode))
				{
					supportedLaunchHandlers.add(handler);
				}
			}
			
			return supportedLaunchHandlers;
		}
	}

    /**
     * Returns null both for an unknown path and for a path stored with a null type.
     */
    public Object getPackageType(IPath packagePath)
    {
        if (this.fGeneratedPackageTypeMap != null)
        {
            return this.fGeneratedPackageTypeMap.get(packagePath);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Sets the type of package stored for a package path
     *
     * @param packagePath The path to the package
     * @param packageType The package type object to store for the path
     */
    public void setPackageType(IPath packagePath, Object packageType)
    {
        // Setting the type again for the same path replaces the previous type.
        if (this.fGeneratedPackageTypeMap == null)
        {
            this.fGeneratedPackageTypeMap = new HashMap<IPath, Object>();
        }
        
        this.fGeneratedPackageTypeMap.put(packagePath, packageType);
    }

	/**
	 * Gets an uppercase representation of at most 3 characters of a platform, based on the platform's short name
	 * 
	 * @param platform The platform to get the identifier for
	 * @return A string of at most 3 characters that represents the platform, null if the platform is null
	 */
	public String getPlatformAIRIdentifier(IPlatform platform)
	{
		if (platform == null)
		{
			return null;
		}
		
		// A null short name throws here. For example, "android" gives "AND" and "ab" gives "AB".
		String platformName = platform.getShortName();
		
		// if the platform's name uses less than 3 characters, return the platform's name in all uppercase letters
		if (platformName.length() < 3)
		{
			return platformName.toUpperCase();
		}

		// if we've gotten this far, then we need to return the 3-character code of the platform
		return platformName.substring(0, 3).toUpperCase();
	}
	
	/**
	 * Compares the project's AIR version number to the current device's AIR version number to determine if the AIR package should be installed on the device
	 * 
	 * @param projectVersion The OSGi Version of the project
	 * @param deviceVersion The OSGi Version of the AIR runtime installed on the device, null if there is none
	 * @return True if the project version is newer than the device version, or the device version is null
	 */
    public static boolean shouldInstallAIR(Version projectVersion, Version deviceVersion)
    {
        // without a device version we always want to install the package
        if (deviceVersion == null)
        {
            return true;
        }
        
		// We need to strip out the lower order digits that are greater than the device qualifier length to produce
		// accurate results
        String projectVersionQualifer = projectVersion.getQualifier();
        String removedSubstring = null;
        int trimIndex = deviceVersion.getQualifier().length();

        if (projectVersionQualifer.length() > trimIndex)
        {
            removedSubstring = projectVersionQualifer.substring(trimIndex);
            projectVersionQualifer = projectVersionQualifer.substring(0, trimIndex); // Strip off of the lower order digits        
            if (Integer.parseInt(removedSubstring) == 0 )
            {
                projectVersion = new Version(
                    projectVersion.getMajor(),
                    projectVersion.getMinor(),
                    projectVersion.getMicro(),
                    projectVersionQualifer);
            }
        }
        
        // It's possible that the version is already in sync with the project. In this case, we don't
        // want to install it again.
        int comparison = projectVersion.compareTo(deviceVersion);
        
        // An equal or older project version means no install.
        if (comparison > 0)
        {
            return true;
        }

        return false;
	}
	/**
	 * Only the emulator handler is filtered, and only while IS_EMULATOR_ENABLED is false. The
	 * check compares the ID by content, so any String with the same characters matches.
	 */
	public static boolean shouldAddLaunchHandler(String launchHandlerID)
	{
        if (EMULATOR_ID.equals(launchHandlerID))
        {
        	if (!EMULATOR_ID.equals(launchHandlerID))
        	{
        		return false;
        	}
            if (!IS_EMULATOR_ENABLED)
            {
            	return false;
			}
		}
		return true;
	}

}
