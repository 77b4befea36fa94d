/*
 * Resolves the DCD_FIBER_LOCATION path variable to a folder of library SWCs for a Flex project. A
 * project with LCDS gets WEB-INF/flex/libs under its server root, but only if that root resolves
 * to an existing file. Any other Flex project gets fiberSwcs/4.5/libs or fiberSwcs/3.6/libs inside
 * the installed com.adobe.flexbuilder.project bundle, chosen by SDK version. Settings of another
 * type, no SDK, or a failed URL conversion give null.
 */
package com.adobe.flexbuilder.dcrad.project;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IPathVariable;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class DCRADFiberLibVariable implements IPathVariable
{	
	public DCRADFiberLibVariable()
	{

	}
	
	public String getVariableName()
	{
		return "DCD_FIBER_LOCATION";
	}
	
	private IPath getServerPath (FlexProjectSettings flexProjectSettings)
	{
		IPath entPath = flexProjectSettings.getServerRoot();
		// Path variables in the server root are expanded only for the existence check; the
		// returned path is built from the unexpanded root.
		File entSwc = PathVariableResolver.resolvePath(entPath, flexProjectSettings).toFile();
		
		if(entSwc.exists())
		{
			return entPath.removeTrailingSeparator().append("/WEB-INF/flex/libs");
		}
		return null;
	}

	public IPath resolvePath(IActionScriptProjectSettings contextSettings)
	{
		if(!(contextSettings instanceof FlexProjectSettings))
		{
			return null;			
		}
		FlexProjectSettings flexProjectSettings = (FlexProjectSettings)contextSettings;
		if(flexProjectSettings.hasLCDS())
		{
			return getServerPath(flexProjectSettings);
		}
		else
		{
			Bundle dcradBundle = Platform.getBundle("com.adobe.flexbuilder.project");
			URL rootURL = dcradBundle.getEntry("/");
			try
			{
				// FileLocator turns the bundle's root entry into a local file URL; an IOException
				// there falls through to the catch and gives null.
				File pluginFile = new File(FileLocator.toFileURL(rootURL).getPath().toString());
				IFlexSDK sdk = contextSettings != null ? contextSettings.getFlexSDK() : null;
				if (sdk == null)
					return null;
				else if (sdk.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0)
					return new Path(pluginFile.getAbsolutePath()).append("fiberSwcs").append("4.5").append("libs");
				else
					return new Path(pluginFile.getAbsolutePath()).append("fiberSwcs").append("3.6").append("libs");
			}
			catch (IOException e)
			{
				return null;
			}
		}
	}
}
