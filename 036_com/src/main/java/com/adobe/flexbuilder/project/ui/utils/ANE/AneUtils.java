/*
 * Static helpers that map between platform ids, native extension platform names and display names.
 * The id "com.adobe.flexbuilder.project.air.native" is handled as desktop AIR on the running OS.
 * Other ids are looked up through MultiPlatformManager and return null when the platform is
 * unknown or is not an IPlatform2. The OS-based names recognise only win32 and macosx.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatform2;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import org.eclipse.core.runtime.Platform;

public class AneUtils 
{
	/**
	 * Matches the name case-insensitively against each platform's native extension name and
	 * returns that platform's own name; with no match, or for a project that is not
	 * multi-platform, the input comes back unchanged.
	 */
	public static String getPlatformName(IActionScriptProject project, String nativeExtensionPlatform)
	{
		if (project instanceof IMultiPlatformActionScriptProject)
		{
			IMultiPlatformActionScriptProject multiProject = (IMultiPlatformActionScriptProject)project;
			IMutableMultiPlatformActionScriptProjectSettings multiPlatformProjectSettings = multiProject.getMultiPlatformProjectSettingsClone();
			if (multiPlatformProjectSettings != null )
			{
				for(IPlatform platform:multiPlatformProjectSettings.getPlatforms())
				{
					
					if (platform instanceof IPlatform2)
					{
						String anePlatformName = ((IPlatform2)platform).getNativeExtensionPlatformName();
						if (anePlatformName != null && anePlatformName.toLowerCase().equals(nativeExtensionPlatform.toLowerCase()))
						{
							return platform.getName();
						}
					}	
				}
				return nativeExtensionPlatform;
			}
		}
		return nativeExtensionPlatform;
	}
	
	
	public static String getNativeExtensionPlatformName(String platformId)
	{
		if (platformId !=null)
		{
			if( platformId.equals("com.adobe.flexbuilder.project.air.native"))
			{
				return getNativeExtensionPlatformNameForCurrentOperatingSystem();
			}
			else
			{
				MultiPlatformManager manager = MultiPlatformManager.getManager();
				IPlatform platform = manager.getPlatformByID(platformId);
				if (platform != null && platform instanceof IPlatform2)
				{
					return ((IPlatform2)platform).getNativeExtensionPlatformName();
				}
			}
		}
		return null;
	}
	
	public static String gePlatformDisplayName(String platformId)
	{
		if ( platformId !=null )
		{
			if( platformId.equals("com.adobe.flexbuilder.project.air.native"))
			{
				return "air-native";
			}
			else
			{
				MultiPlatformManager manager = MultiPlatformManager.getManager();
				IPlatform platform = manager.getPlatformByID(platformId);
				if (platform != null && platform instanceof IPlatform2)
				{
					return ((IPlatform2)platform).getShortName();
				}
			}
		}
		return null;
	}
	
	/**
	 * The name shown for the desktop platform of the current operating system.
	 */
	static public String getCurrentOperatingSystemName()
	{
		// Any OS other than macosx, such as linux, also gets "Desktop(Windows)".
		String nativeExtensionPlatformNameString = "Desktop(Windows)";
		if(Platform.getOS().equals("win32"))
			nativeExtensionPlatformNameString= "Desktop(Windows)";
		
		if(Platform.getOS().equals("macosx"))
			nativeExtensionPlatformNameString= "Desktop(Mac)";
		
		return nativeExtensionPlatformNameString;
	}

	public static String getNativeExtensionPlatformNameForCurrentOperatingSystem()
	{
		// An OS other than win32 or macosx gives "UnKnown".
		String nativeExtensionPlatformNameString = "UnKnown";

		if( Platform.getOS().equals("win32"))
		{
			nativeExtensionPlatformNameString = "Windows-x86"; //$NON-NLS-1$
		}
		if(Platform.getOS().equals("macosx"))
		{
			nativeExtensionPlatformNameString = "MacOS-x86"; //$NON-NLS-1$
		}
		
		return nativeExtensionPlatformNameString;
	}
	
	 public static String getCompleteBuildTargetIdIfAir(String buildId) 
     {
		 // Only the exact id "default" is turned into the native AIR id; anything else, null
		 // included, is returned as it is.
		 if( buildId != null && buildId.equals("default"))
		 {
			 return "com.adobe.flexbuilder.project.air.native";
		 }
		 else
		 {
			 return buildId;
		 }
	 }
	 
	 public static String getADLLauchPlatformString()
	 {
		 String nativeExtensionPlatformNameString = "UnKnown";

		 if( Platform.getOS().equals("win32"))
			 nativeExtensionPlatformNameString = "Windows-x86";
		 if(Platform.getOS().equals("macosx"))
			 nativeExtensionPlatformNameString = "MacOS-x86";
		 
		 // The OS name comes first with the platform name in brackets, for example
		 // "win32(Windows-x86)" or "macosx(MacOS-x86)".
		 return Platform.getOS() + "(" + nativeExtensionPlatformNameString + ")";
	 }
	
}
