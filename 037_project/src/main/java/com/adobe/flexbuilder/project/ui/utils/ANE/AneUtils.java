/*
 * Static helpers that map between project platform ids, platform names and the native extension
 * platform names used for ANE packaging and launching. Ids are resolved through
 * MultiPlatformManager. The id "default" is handled separately as desktop AIR on the current
 * operating system. Answers that depend on the OS come from Eclipse's Platform.getOS(), which only
 * win32 and macosx change.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatform2;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import org.eclipse.core.runtime.Platform;

public class AneUtils 
{
	
    /**
     * Returns the name of the project platform whose native extension platform name
     * matches the given one, or the given name if none matches
     * @param project
     * @param nativeExtensionPlatform
     * @return
     */
    static public String getPlatformName( IActionScriptProject project, String nativeExtensionPlatform)
    {
        if(project instanceof IMultiPlatformActionScriptProject)
        {
	        IMultiPlatformActionScriptProject multiProject = (IMultiPlatformActionScriptProject) project ;
	        
	        IMutableMultiPlatformActionScriptProjectSettings multiPlatformProjectSettings = multiProject.getMultiPlatformProjectSettingsClone() ;
	        if(multiPlatformProjectSettings != null)
	        {
		        IPlatform[] platforms = multiPlatformProjectSettings.getPlatforms();
		        
	        	for(IPlatform platform: platforms)
		        {
		        	if(platform instanceof IPlatform2)
		        	{
		        		String anePlatformName =  ((IPlatform2)platform).getNativeExtensionPlatformName();
		        		// Matching ignores case, so a platform reporting windows-x86 matches a
		        		// request for Windows-x86, and the first match wins.
		        		// nativeExtensionPlatform must not be null by this point.
		        		if(anePlatformName != null && (anePlatformName.toLowerCase()).equals((nativeExtensionPlatform.toLowerCase())) )
		        		{
		        			return platform.getName();
		        		}
		        	}
		        		
		        }
	        }
        }
    	// Returns the given name unchanged when the project is not multi-platform, has no
    	// settings, or no platform matches.
    	return nativeExtensionPlatform;
    }
    
    /**
     * Return platform name as needed by platform
     * @param buildTargetName 
     * @param platformId 
     * @param project 
     * @return
     */
    static public String getNativeExtensionPlatformName(IAIRBasedProject  project, String platformId,String buildTargetName)
    {
    	 String standardBuildTargetName = buildTargetName;
    	if( project!=null)
    	{
    		// The build target name is normalized first so the platform lookup below uses the
    		// standard name. A non-null project must be an ActionScriptProject, since it is cast,
    		// and a null project keeps the name as given.
    		standardBuildTargetName= ActionscriptBuildTargetSettingsHelper.getStandardBuildTargetName((ActionScriptProject)project, platformId,buildTargetName);
    	}
    	
	    if(platformId !=null)
	 	{
	   		// The default id stands for desktop AIR, so the answer depends only on the running OS
	   		// and the build target name is not used.
	   		if(platformId.equals("default"))
	   		{
	   			return getNativeExtensionPlatformNameForCurrentOperatingSystem();
	   		}
	   		else
	   		{
	   			IPlatform platform = MultiPlatformManager.getManager().getPlatformByID(platformId);
		   		if(platform != null && platform instanceof IPlatform2)
		   		{
		   			String nativeExtensionPlatformName= ((IPlatform2)platform).getNativeExtensionPlatformName(standardBuildTargetName);
		   			// A platform reporting os-based is replaced by the current OS name; for
		   			// example, on win32 this returns Windows-x86.
		   			if(nativeExtensionPlatformName != null && nativeExtensionPlatformName.equals("os-based"))// do not return os based instead return os name
		   			{
		   				nativeExtensionPlatformName = getNativeExtensionPlatformNameForCurrentOperatingSystem();
		   			}
		   			return nativeExtensionPlatformName;
		   		}
	   		}
	   		
	 	}
		// Reached for a null id, an id the manager does not resolve, or a platform that is not an
		// IPlatform2.
		return null;
    }
    
    /**
     * The name to display as short name of the platform
     * @param platformId
     * @return
     */
    static public String gePlatformDisplayName(String platformId)
    {
    	if(platformId !=null)
	 	{
    		if(platformId.equals("default"))
    		{
    			// The default id never goes through the manager and always displays as air-native.
    			return "air-native";
    		}
    		else
    		{
    			IPlatform platform = MultiPlatformManager.getManager().getPlatformByID(platformId);
    			if(platform != null && platform instanceof IPlatform2)
    			{
    				return ((IPlatform2)platform).getShortName();
    			}
    		}
    	}
    	return null;
    }
    
    
    /**
     * Returns the native extension platform name of the current OS, like "MacOS-x86"
     * @return
     */
    static public String getNativeExtensionPlatformNameForCurrentOperatingSystem()
	{
		// Any OS other than win32 or macosx yields UnKnown. The two checks cannot both match, so
		// at most one assignment applies.
		String nativeExtensionPlatformNameString = "UnKnown";
		if(Platform.getOS().equals("win32"))
			nativeExtensionPlatformNameString= "Windows-x86";
		
		if(Platform.getOS().equals("macosx"))
			nativeExtensionPlatformNameString= "MacOS-x86";
		
		return nativeExtensionPlatformNameString;
	}
    
    /**
     * Returns current platform in "Os(choice)" form like "Desktop(Mac)"
     * @return
     */
    static public String getCurrentOperatingSystemName()
	{
		// Desktop(Windows) is both the starting value and the win32 result, so only macosx changes
		// the answer; for example, linux also reports Desktop(Windows).
		String nativeExtensionPlatformNameString = "Desktop(Windows)";
		if(Platform.getOS().equals("win32"))
			nativeExtensionPlatformNameString= "Desktop(Windows)";
		
		if(Platform.getOS().equals("macosx"))
			nativeExtensionPlatformNameString= "Desktop(Mac)";
		
		return nativeExtensionPlatformNameString;
	}

    static public String getCompletePlatformIdIfAir(String platformId)
	{
    	if(platformId !=null &&
    		platformId.equals("default"))
    	{
    		// Every id, including null and default, comes back unchanged.
    		return "default";
    	}
		return platformId;
	}
    
    /**
     * return the key used to lauched on Adl 
     * @return
     */
    static public String getADLLauchPlatformString()
    {
    	String nativeExtensionPlatformNameString =  getNativeExtensionPlatformNameForCurrentOperatingSystem();
    	// Combines the raw OS id with the native extension name; for example, win32 gives
    	// win32(Windows-x86).
    	return (Platform.getOS() +("(") + nativeExtensionPlatformNameString + ")");
    }
}
