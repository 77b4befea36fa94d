/*
 * Locates the ASP.NET development web server executable on Windows and builds the default local
 * URL for it. getDotNetDir first looks for a single v2.0 framework folder under windir, then falls
 * back to a DevServer 9.0 folder under common program files. Both lookups take their base paths
 * from readWinEnvProperties, which runs "cmd /c set" once and caches the result in a static field.
 * serverExists checks the platform before any lookup.
 */
package com.adobe.flexbuilder.project.dotnet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;

public class DotNetUtils
{
	public static final String SERVER_EXECUTABLE = "WebDev.WebServer"; //$NON-NLS-1$
	public static final String DOTNETVERSION = "2.0"; //$NON-NLS-1$
	public static final String PORT = "3000"; //$NON-NLS-1$
	public static final String HTTP_LOCALHOST = "http://localhost:"; //$NON-NLS-1$
	
	/**
	 * Cache filled only after a complete read in readWinEnvProperties and never cleared, so
	 * environment changes made later in the session are not picked up.
	 */
	static private Properties envProperties = null; 

	public static IPath getDotNetDir() throws IOException
	{
		IPath path = null;
		// try 2005 first
		path = getDotNetDir2005();
		if(path == null)
			path = getDotNetDir2008();
		
		return path;
	}

	private static IPath getDotNetDir2005() throws IOException
	{
		IPath path = null;
		Properties properties = DotNetUtils.readWinEnvProperties();
		IPath winDirPath = Path.fromOSString(properties.getProperty("windir"));
		IPath dotnetdDirPath = winDirPath.append("Microsoft.NET").append("Framework");
		File fileDir = dotnetdDirPath.toFile();
		String[] dotnetFrameworkVersions = fileDir.list(new FilenameFilter() {

			public boolean accept(File dir, String name)
			{
				// Accepts any folder name beginning with v2.0, such as v2.0 followed by a build
				// suffix.
				if(name.startsWith("v" + DOTNETVERSION)) // ex. v2.0    
					return true;
				else
					return false;
			}
		});
		// Exactly one match is required; zero or several matching folders leave path null, so the
		// method returns null.
		if(dotnetFrameworkVersions!= null && dotnetFrameworkVersions.length == 1)
			path = dotnetdDirPath.append(dotnetFrameworkVersions[0]);
		
		if(path != null && path.append(SERVER_EXECUTABLE + ".EXE").toFile().exists()) //$NON-NLS-1$
		{
			return path;
		}
		else
	   		return null;
	}
	
	// Returns the web server directory under the DevServer 9.0 install path.
	private static IPath getDotNetDir2008() throws IOException
	{
		IPath path = null;
		Properties properties = DotNetUtils.readWinEnvProperties();
		IPath commonFilesPath = Path.fromOSString(properties.getProperty("commonprogramfiles"));
		IPath dotnetdDirPath = commonFilesPath.append("Microsoft Shared/DevServer/9.0");
		if(dotnetdDirPath.toFile().exists())
			path = dotnetdDirPath;

		if(path != null && path.append(SERVER_EXECUTABLE + ".EXE").toFile().exists()) //$NON-NLS-1$
		{
			return path;
		}
		else
	   		return null;
	}
	
	public static boolean serverExists() throws IOException
	{
		// On non-Windows platforms this returns false without running the shell command.
		if(!("win32".equals(SWT.getPlatform())))
			return false;
	
		IPath frameworkPath = getDotNetDir();
		if(frameworkPath == null)
			return false;
	
		File exeFile = frameworkPath.append(SERVER_EXECUTABLE + ".EXE").toFile();
		if(!exeFile.exists())
			return false;
		return true;
	}
	
	/**
	 * read the windows environment variables and put them in a java properties
	 * 
	 * @return the environment variables, keyed by lower-case name
	 * @throws IOException if the environment can't be read
	 */
	public static Properties readWinEnvProperties() throws IOException
	{		
		if(envProperties != null)
			return envProperties;
		
		Properties properties = new Properties();
		
		Runtime runtime = Runtime.getRuntime();
		Process envProcess = null;
		try
		{
			envProcess = runtime.exec("cmd /c set"); //$NON-NLS-1$

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					envProcess.getInputStream()));
			String line = null;
			// Each line of set output has the form NAME=value; the split limit of 2 keeps any
			// later '=' inside the value, and lower-casing the key lets callers look up "windir"
			// whatever its case.
			while((line = reader.readLine()) != null)
			{
				String [] values = line.split("=", 2); //$NON-NLS-1$
				properties.setProperty(values[0].toLowerCase(), values[1]);
			}
		}
		finally
		{
			// Ends the child process even when reading throws; the cache stays null then, so the
			// next call runs the command again.
			if(envProcess != null)
				envProcess.destroy();
		}
		
		envProperties = properties;
		return properties;
	}
	
	public static String getDefaultUrl()
	{
		String defaultUrl = DotNetUtils.HTTP_LOCALHOST;
		int port = Integer.parseInt(DotNetUtils.PORT);
		
		defaultUrl += port + "/"; //$NON-NLS-1$
		return defaultUrl;
	}
}
