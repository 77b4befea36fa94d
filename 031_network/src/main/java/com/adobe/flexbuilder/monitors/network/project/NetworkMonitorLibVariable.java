package com.adobe.flexbuilder.monitors.network.project;

import com.adobe.flexbuilder.project.IPathVariable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Implementation of a SWC library path variable that resolves to the lib
 * folder of the network monitor plugin.
 */
public class NetworkMonitorLibVariable implements IPathVariable
{
	public NetworkMonitorLibVariable()
	{
	}

	/*
	 * @see
	 * com.adobe.flexbuilder.project.IPathVariable#resolvePath(com.adobe
	 * .flexbuilder.project.actionscript.IActionScriptProjectSettings)
	 */
	public IPath resolvePath(IActionScriptProjectSettings contextSettings)
	{
		// Resolve runtime path
		Bundle bundle = Platform.getBundle("com.adobe.flexbuilder.monitors.network"); //$NON-NLS-1$
		// getEntry("/") gives a bundle-internal URL; FileLocator.toFileURL converts it to a file
		// URL, extracting the bundle if needed.
		URL url = bundle.getEntry("/"); //$NON-NLS-1$
		try
		{
			File file = new File(FileLocator.toFileURL(url).getPath().toString());
			// Returns the plugin root plus "lib", e.g. /plugins/x/ becomes /plugins/x/lib.
			return new Path(file.getAbsolutePath()).append("lib"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			//noop
		}
		// An IOException is swallowed, so callers must handle a null path.
		return null;
	}
}
