package com.adobe.flexbuilder.project.internal;

import java.util.Dictionary;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Basic class to help us deal with different versions of Eclipse, based on the Bundle-Version
 * header of the resources plugin's bundle.
 */
public class EclipseVersion{

	private int major = 0;
	private int minor = 0;
	private static EclipseVersion eclipseVersion = null;
	
	/**
	 * @param version the version String to parse. Expected format for the String
	 * is X.Y.Z, i.e.os.win32.x86_3.1.2 or a shortened form of just X.Y, i.e. os.win32.x86_3.1	
	 */
	private EclipseVersion(String version){
		// Only the first two dotted numbers are read, so in "3.2.1.R32x" only 3.2 counts. With no
		// match, both stay 0.
		String patternStr = "(\\d+)\\.(\\d+)";

		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(version);
		
		if(matcher.find()){
			major = Integer.parseInt(matcher.group(1));
			minor = Integer.parseInt(matcher.group(2));
		}
	}
	
	/**
	 * Compares major and minor only; equal versions are not less than each other.
	 */
	private boolean lessThan(EclipseVersion otherVersion){
		if(major < otherVersion.major)
			return true;
		if(major > otherVersion.major)
			return false;
		//majors are the same
		if(minor < otherVersion.minor)
			return true;
		
		return false;
	}
	
	private static EclipseVersion getEclipseVersion(){
		// The version is read from the resources bundle once and then cached; without
		// synchronisation, two threads may both parse it, which gives the same result.
		if(eclipseVersion == null){
			Dictionary dict = ResourcesPlugin.getPlugin().getBundle().getHeaders();
			String fullVersion = (String) dict.get("Bundle-Version");
			eclipseVersion = new EclipseVersion(fullVersion);
		}
		return eclipseVersion;		
	}
	
	/**
	 * check the current version of Eclipse, return true if the version
	 * is 3.2 or later (ignore build number).
	 */
	public static boolean isEclipse32orLater(){
		try{
			EclipseVersion myVer = getEclipseVersion();
			// True for 3.2 and above. Any failure, such as a missing header, counts as an older
			// version.
			return(!myVer.lessThan(new EclipseVersion("3.2")));
		} catch (Throwable t){
			// If the version cannot be determined, treat it as older than 3.2
			t.printStackTrace();
			return false;
		}
	}
	
}
