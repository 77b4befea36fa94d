/*
 * Resolves a path variable to the libs folder under flexunitframework inside the FlexUnit plugin's
 * own bundle; the project settings passed in play no part.
 */
package com.adobe.flexbuilder.flexunit.project;

import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.project.IPathVariable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public class FlexUnitLibVariable implements IPathVariable {

	public FlexUnitLibVariable() {
	}

	public IPath resolvePath( IActionScriptProjectSettings contextSettings )
	{
		Bundle fub = FlexUnitPlugin.getDefault().getBundle();
		URL url = fub.getEntry("/");
		try
		{
			// FileLocator.toFileURL turns the bundle-root URL into a file: URL, so a bundle rooted
			// at /plugins/fu gives /plugins/fu/flexunitframework/libs.
			File bundleLocation = new File(FileLocator.toFileURL(url).getPath().toString());
			IPath path = new Path(bundleLocation.getAbsolutePath());
			return path.append("flexunitframework").append("libs");
		}
		catch(IOException e)
		{
		}
		
		// Reached when the bundle root cannot be turned into a file URL; callers get null instead
		// of an exception.
		return null;
	}
}
