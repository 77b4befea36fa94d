package com.adobe.flexbuilder.project.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains UtilsWtp
 * <p>
 * Class UtilsWtp contains useful constants and methods for WTP project.
 */
public class UtilsWtp {
	//----------------------------------
	//	Constants
	//----------------------------------

	public final static String WTP_URL = "http://localhost";			//$NON-NLS-1$
	public final static String JAVA_SRC = "src";				//$NON-NLS-1$
	public final static String ADD_YOUR_AS_FILE = "add_your_as_and_swc_files_here";	//$NON-NLS-1$
	public final static String ADD_YOUR_AS_FILE_EXTENSION = ".txt";	//$NON-NLS-1$
	public final static String WEB_XML = "web.xml";			//$NON-NLS-1$

	/**
	 * This is a static flag shared across the whole process, with no synchronization.
	 */
	private static boolean webToMerge = false;
		
	//----------------------------------
	//	Fields
	//----------------------------------
	
	// Server's names
	private static final String[] serversName = {
		"tomcat",									//$NON-NLS-1$
		"jboss",									//$NON-NLS-1$
		"websphere",								//$NON-NLS-1$
		"weblogic",									//$NON-NLS-1$
		"jonas",									//$NON-NLS-1$
		"oc4j",										//$NON-NLS-1$
	};
	
	// Default servers ports
	private static final String[] serversPort = {
		"8080",
		"8080",
		"9080",
		"7001",
		"8009",
		"8888",
	};

	//----------------------------------
	//	Methods
	//----------------------------------

	/**
	 * Return default port number from server's id.
	 * <p>
	 * Given an server's id, if the corresponding port number exists and doesn't depend on machine, it will be returned. 
	 * Otherwise it will return the port number for tomcat server.
	 * 
	 * @param serverName Server's name
	 * @return Returns the port number.
	 */
	public static String getPort(String serverName)
	{
		assert serverName != null;
		if("".equals(serverName)) return "8080";
		
		for (int i=0; i<serversName.length; i++)
		{
			// The name patterns are not anchored and ignore case, so "Apache Tomcat v6" matches
			// "tomcat". The first match in array order wins, and the result is "8080" when nothing
			// matches.
			Pattern pattern = Pattern.compile(
					"(\\s\\S)*" + serversName[i] + "(\\s\\S)*",
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(serverName);
			if(matcher.find())
			{
				return serversPort[i];
			}
		}
		return "8080";
	}
	
	/**
	 * 
	 * @return true if web content must be merged into server's web.xml
	 */
	public static boolean isWebToMerge() {
		return webToMerge;
	}

	/**
	 * pass if web to merge into server's web.xml file
	 * @param t pass true boolean if web content must be merged
	 */
	public static void setWebToMerge(boolean t) {
		webToMerge = t;
	}
}
