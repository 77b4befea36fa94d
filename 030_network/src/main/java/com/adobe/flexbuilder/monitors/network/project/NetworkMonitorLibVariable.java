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
public class NetworkMonitorLibVariable implements IPathVariable
{

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.IPathVariable#resolvePath(com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings)
	 */
	public IPath resolvePath( IActionScriptProjectSettings contextSettings )
	{
		Bundle netmonBundle = NetworkMonitorPlugin.getDefault().getBundle();
		// The bundle root entry is converted to a file URL so the library can be addressed as a
		// filesystem path.
		URL rootURL = netmonBundle.getEntry("/");
		IPath location = null;
		try
		{
			File pluginFile = new File(FileLocator.toFileURL(rootURL).getPath().toString());
			// Resolves to the desktop library at netmonlibrary/libs/netmon.swc under the plugin
			// folder.
			location = new Path( pluginFile.getAbsolutePath() ).append( "netmonlibrary/libs/netmon.swc");
			return location;
		}
		catch ( IOException e )
		{
			// Null is returned when the bundle cannot be extracted to a file location.
			return null;
		}
		
	}

}
