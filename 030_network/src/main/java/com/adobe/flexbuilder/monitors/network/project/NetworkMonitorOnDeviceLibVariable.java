package com.adobe.flexbuilder.monitors.network.project;

import com.adobe.flexbuilder.monitors.network.NetworkMonitorPlugin;
import com.adobe.flexbuilder.project.IPathVariable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

/** 
 * Implementation of the generic path variable supporter with specific implementation for 
 * Network Monitor plugin where the bundle id and the bundle relative path pointing to 
 * Network Monitor library is to be specified.
 * */
public class NetworkMonitorOnDeviceLibVariable implements IPathVariable
{

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.IPathVariable#resolvePath(com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings)
	 */
	public IPath resolvePath( IActionScriptProjectSettings contextSettings )
	{
		Bundle netmonBundle = NetworkMonitorPlugin.getDefault().getBundle();
		URL rootURL = netmonBundle.getEntry("/");
		IPath location = null;
		try
		{
			File pluginFile = new File(FileLocator.toFileURL(rootURL).getPath().toString());
			// Same resolution as the desktop variable but points to the device library
			// netmon_device.swc.
			location = new Path( pluginFile.getAbsolutePath() ).append( "netmonlibrary/libs/netmon_device.swc");
			return location;
		}
		catch ( IOException e )
		{
			// Null is returned when the bundle cannot be extracted to a file location.
			return null;
		}
		
	}

}
