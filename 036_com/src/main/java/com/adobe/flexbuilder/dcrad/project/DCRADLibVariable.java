/*
 * Resolves the DCD_LIB_LOCATION path variable to dcradSwcs/4.5/libs or dcradSwcs/3.6/libs inside
 * the installed com.adobe.flexbuilder.project bundle, picking 4.5 when the SDK version is at or
 * above FLEX_VERSION_4. Unlike the fiber variables it accepts any settings type. Null settings, no
 * SDK, or a failed URL conversion give null.
 */
package com.adobe.flexbuilder.dcrad.project;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IPathVariable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class DCRADLibVariable implements IPathVariable
{	
	public DCRADLibVariable()
	{

	}
	
	public String getVariableName()
	{
		return "DCD_LIB_LOCATION";
	}
	
	public IPath resolvePath(IActionScriptProjectSettings contextSettings)
	{
		Bundle dcradBundle = Platform.getBundle("com.adobe.flexbuilder.project");
		URL rootURL = dcradBundle.getEntry("/");
		try
		{
			File pluginFile = new File(FileLocator.toFileURL(rootURL).getPath().toString());
			// Null settings are tolerated here; they leave the SDK null and so produce a null
			// path.
			IFlexSDK sdk = contextSettings != null ? contextSettings.getFlexSDK() : null;
			if (sdk == null)
				return null;
			else if (sdk.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0)
				return new Path(pluginFile.getAbsolutePath()).append("dcradSwcs").append("4.5").append("libs");
			else
				return new Path(pluginFile.getAbsolutePath()).append("dcradSwcs").append("3.6").append("libs");
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
