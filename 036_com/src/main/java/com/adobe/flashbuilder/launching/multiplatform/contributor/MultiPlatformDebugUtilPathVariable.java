/*
 * Resolves the debug-utility library folder, utilswcs/libs under this plugin's root, as an
 * absolute file-system path. FileLocator.toFileURL turns the bundle root URL into a file URL and
 * extracts the contents if needed. If that conversion throws an IOException, the result is null.
 */
package com.adobe.flashbuilder.launching.multiplatform.contributor;

import com.adobe.flexbuilder.project.IPathVariable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class MultiPlatformDebugUtilPathVariable implements IPathVariable {
	
	private final static String DEBUG_UTIL_LIB_PATH = "utilswcs/libs";
	
	@Override
	public IPath resolvePath(IActionScriptProjectSettings projectSettings) {
		Bundle bundle = Platform.getBundle(MultiPlatformPackagingContributorPlugin.PLUGIN_ID);
		java.net.URL rootURL = bundle.getEntry("/");
		try {
			java.io.File pluginFile = new java.io.File(FileLocator.toFileURL(rootURL).getPath().toString());
			return new Path(pluginFile.getAbsolutePath()).append(DEBUG_UTIL_LIB_PATH);
		} catch (java.io.IOException e) {
			return null;
		}
	}
}
