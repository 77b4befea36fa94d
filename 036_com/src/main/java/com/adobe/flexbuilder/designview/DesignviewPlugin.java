package com.adobe.flexbuilder.designview;

import com.adobe.flexide.designitems.debug.DesignViewDebug;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class DesignviewPlugin extends Plugin
{
	// The shared instance.
	protected static DesignviewPlugin plugin;
	
	// location of sub-swfs for each sdk
	public String swfs8Dir;
		
	/**
	 * The constructor.
	 */
	public DesignviewPlugin()
	{
		plugin = this;
	}

	public void start( BundleContext context) throws Exception
	{
		super.start(context);
		
		// Path is relative to the bundle root; FileLocator.find returns null if it is absent.
		IPath swfs8DirPath = new Path("/Player8");
		URL swfs8DirURL = FileLocator.find(getBundle(), swfs8DirPath, null);
		try
		{
			// Any IOException leaves swfs8Dir null and skips reading the debug options.
			swfs8DirURL = FileLocator.resolve(swfs8DirURL);
		}
		catch (IOException e)
		{
			// no players will be available
			return;
		}
		
		if (Platform.getOS().equals(Platform.OS_WIN32))
		{
			swfs8Dir = swfs8DirURL.getFile();
			IPath pSwfsDir = new Path(swfs8Dir);
			swfs8Dir = pSwfsDir.toOSString();
			// On Windows the OS path is given a leading slash, e.g. C:\x becomes /C:\x.
			if (swfs8Dir.length() > 0 && swfs8Dir.charAt(0) != '/')
				swfs8Dir = "/" + swfs8Dir; 
		}
		else
		{
			String pluginURLStr = swfs8DirURL.getPath();
			// Elsewhere, everything up to and including the last ".." is dropped, then a leading
			// slash is added.
			int pos = pluginURLStr.lastIndexOf("..");
			if (pos > 0)
			{
				pluginURLStr = pluginURLStr.substring(pos + 2, pluginURLStr.length());
			}
			swfs8Dir = "/" + pluginURLStr;
		}
		
		// read debugging flags
		checkConfigurationOptions();
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static DesignviewPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Reads the trace and debug options from the platform debug options.
	 */
	public void checkConfigurationOptions()
	{
		String pluginId = getBundle().getSymbolicName();
		
		// read platform debug options
		String startTrace = Platform.getDebugOption( pluginId + "/trace");
		if (startTrace != null)
		{
			// Any value other than "true" turns the option off; an absent option leaves it
			// unchanged.
			DesignViewDebug.option_EnablePlayerTrace = startTrace.equals( "true");
		}
		
		String startDebug = Platform.getDebugOption( pluginId + "/debug");
		if (startDebug != null)
		{
			DesignViewDebug.option_EnableActionScriptDebugging = startDebug.equals( "true");
		}
	}
}
