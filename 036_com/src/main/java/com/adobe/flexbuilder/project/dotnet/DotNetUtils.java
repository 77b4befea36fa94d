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

/**
 * DotNetUtils class to perform static helper functions related to DotNet
 * 
 */
public class DotNetUtils
{
	
	public final static String DOTNETVERSION = "2.0"; //$NON-NLS-1$
	public final static String SERVER_EXECUTABLE = "WebDev.WebServer"; //$NON-NLS-1$
	public final static String PORT = "3000"; //$NON-NLS-1$
	public final static String HTTP_LOCALHOST = "http://localhost:"; //$NON-NLS-1$	
	
	private static Properties envProperties = null;
	
	/**
	 * getDotNetDir return the full path to the dotnet executables
	 * 
	 * @return the directory containing the web server executable, or null if none was found
	 */
	public static IPath getDotNetDir() throws IOException
	{
		IPath ret = null;
		
		// The 2005 location is tried first; the 2008 location is used only when the first gives no
		// executable.
		ret = getDotNetDir2005();
		if(ret == null ){
			ret = getDotNetDir2008();
		}
		
		return ret;
	}
	
	/**
	 * return the full path to the Visual Studio 2005 executables
	 * @return full path to the .NET version 2 executable directory
	 */
	private static IPath getDotNetDir2005() throws IOException
	{
		IPath ret = null;
		
		Properties props = readWinEnvProperties();
		String winDir = props.getProperty("windir"); //$NON-NLS-1$
		
		//check the version of .NET installed, if any
		IPath dotNetMainPath = Path.fromOSString(winDir).append("Microsoft.NET").append("Framework"); //$NON-NLS-1$ //$NON-NLS-2$
		File dotNetMainFolder = dotNetMainPath.toFile();
		
		String [] folderList = dotNetMainFolder.list(new FilenameFilter()
		{
			public boolean accept(File dir, String name) 
			{
				if (name.startsWith("v" + DOTNETVERSION)) //$NON-NLS-1$
					return true;
				return false;
			}
		});
		
		if (folderList != null)
		{
			//look through the folder candidates and guess the one we want
			if (folderList.length == 1)
				ret = dotNetMainPath.append(folderList[0]);
		}
		
		if(ret != null ){
			if( !ret.append("WebDev.WebServer.EXE").toFile().exists())
			{
				ret = null;
			}
		}
		
		return ret;
	}
	
	/**
	 * return the full path to the Visual Studio 2008 executables
	 * @return full path to the .NET version 3.5, Visual Studio 2008 executable directory
	 */
	private static IPath getDotNetDir2008() throws IOException{		
		IPath ret = null;
		
		Properties props = readWinEnvProperties();
		String commonProgramFile = props.getProperty("commonprogramfiles"); //$NON-NLS-1$
		
		IPath dotNetMainPath = Path.fromOSString(commonProgramFile).append("Microsoft Shared/DevServer/9.0"); //$NON-NLS-1$
		File dotNetMainFolder = dotNetMainPath.toFile();
		
		if( dotNetMainFolder.exists() ){
			ret = dotNetMainPath;
		} 
		
		if(ret != null ){
			if( !ret.append("WebDev.WebServer.EXE").toFile().exists()){
				ret = null;
			}
		}
		return ret;
	}
	
	
	/**
	 * serverExists returns true if the server executable is installed, false
	 * otherwise
	 * 
	 * @return true if the server executable is installed, false otherwise
	 */
	public static boolean serverExists() throws IOException
	{		
		// Outside Windows the check returns false without running the cmd-based environment
		// lookup.
		if (!"win32".equals(SWT.getPlatform())) //$NON-NLS-1$
			return false;
		
		IPath path = getDotNetDir();
		if (path == null)
			return false;
		
		path = path.append(SERVER_EXECUTABLE + ".EXE"); //$NON-NLS-1$
		
		if (!path.toFile().exists())
			return false;
		else
			return true;
	}
	
	/**
	 * read environment variables and return as Properties
	 */
	public static Properties readWinEnvProperties() throws IOException
	{
		// The environment is read once and cached for the life of the JVM, so later changes are
		// not seen.
		if (envProperties != null)
			return envProperties;
		
		Properties ret = new Properties();
		Runtime r = Runtime.getRuntime();
		
		Process p = null;
		
		try
		{
			p = r.exec("cmd /c set"); //$NON-NLS-1$
			BufferedReader br = new BufferedReader(
					new InputStreamReader(p.getInputStream()));
			
			String line = null;
			String [] tokens;
			
			while ((line = br.readLine()) != null)
			{
				// Splits only at the first "=", so a value that contains "=" stays whole; a line
				// with no "=" has no second token and makes the index throw.
				tokens = line.split("=", 2); //$NON-NLS-1$
				// Names are lower-cased so that lookups like "windir" match whatever case the
				// shell prints.
				ret.setProperty(tokens[0].toLowerCase(), tokens[1]);
			}
		}
		finally
		{
			if (p != null)
				p.destroy();
		}
		
		envProperties = ret;
		return ret;
		
		
	}
	
	public static String getDefaultUrl() {
		return HTTP_LOCALHOST + PORT + "/";
	}
}
