/*
 * Reads the version of the resources plug-in bundle once, caches it, and compares it with fixed
 * releases. Three checks test for a given release or later, and isEclipse330 tests for exactly
 * 3.3.0.
 */
package com.adobe.flexbuilder.project.internal;

import java.util.Dictionary;

import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.Version;

public class EclipseVersion
{
	private static Version eclipseVersion;
	
	private static Version VERSION_3_2 = new Version(3, 2, 0);
	private static Version VERSION_3_3 = new Version(3, 3, 0);
	private static Version VERSION_3_6 = new Version(3, 6, 0);
	
	public static Version getEclipseVersion()
	{
		// Read once and cached; every later call returns the same object.
		if (eclipseVersion == null)
		{
			@SuppressWarnings("unchecked")
			Dictionary dict = ResourcesPlugin.getPlugin().getBundle().getHeaders();
			// The Bundle-Version header is parsed as an OSGi version, so "3.6.2.qualifier" gives
			// major 3, minor 6, micro 2.
			eclipseVersion = new Version((String)dict.get("Bundle-Version")); //$NON-NLS-1$
		}
		return eclipseVersion;
	}
	
	public static boolean isEclipse32orLater()
	{
		// compareTo goes by major, then minor, then micro, then qualifier, so any 3.2 build, or
		// 4.0, returns true.
		if ( getEclipseVersion().compareTo(VERSION_3_2) >= 0)
		{
			return true;
		}
		
		return false;	
	}
	
	public static boolean isEclipse33orLater()
	{
		if ( getEclipseVersion().compareTo(VERSION_3_3) >= 0)
		{
			return true;
		}
		
		return false;	
	}
	
	public static boolean isEclipse330()
	{
		Version eclipseVersion = getEclipseVersion();
		// The qualifier is not compared, so every 3.3.0 build matches while 3.3.1 does not.
		if ( eclipseVersion.getMajor() == VERSION_3_3.getMajor() &&
				eclipseVersion.getMinor() == VERSION_3_3.getMinor() &&
				eclipseVersion.getMicro() == VERSION_3_3.getMicro() )
		{
			return true;
		}
		
		return false;	
	}
	
	public static boolean isEclipse36orLater()
	{
		if ( getEclipseVersion().compareTo(VERSION_3_6) >= 0)
		{
			return true;
		}
		
		return false;	
	}
	
}
