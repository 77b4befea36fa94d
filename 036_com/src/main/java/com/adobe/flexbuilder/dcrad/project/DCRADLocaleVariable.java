/*
 * Resolves a locale SWC folder for the DCRAD libraries, parsing the locale from a "-locale "
 * compiler option in the same way as the fiber locale variable and defaulting to en_US. en_US maps
 * to dcradSwcs/<4.5|3.6>/locale in com.adobe.flexbuilder.project, and other locales map to
 * nl/<locale>/dcradSwcs/<4.5|3.6>/locale in com.adobe.flexbuilder.project.nl1. The 4.5 folder is
 * chosen for SDKs at or above FLEX_VERSION_4. No SDK or a failed URL conversion gives null.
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

public class DCRADLocaleVariable implements IPathVariable
{	
	public DCRADLocaleVariable()
	{

	}

	public IPath resolvePath(IActionScriptProjectSettings contextSettings)
	{
		String localeName = "en_US";
		final String localeArg = "-locale ";
		
		//parse locale Name out of compiler args
		String compilerArgs = contextSettings.getAdditionalCompilerArgs();
		int localeStartPos = compilerArgs.indexOf(localeArg);
		if(localeStartPos != -1)
		{
			
			int localeEndPos = compilerArgs.indexOf("-", localeStartPos + 1);
			if(localeEndPos == -1)
			{
				localeEndPos = compilerArgs.length();
			}
			else
			{
				localeEndPos--;
			}
			// The value runs from just after "-locale " to the character before the next dash, or
			// to the end of the args; with "-locale ja_JP" and nothing after it, the name is
			// "ja_JP".
			localeName = compilerArgs.substring(localeStartPos + localeArg.length(), localeEndPos);
			
			if(localeName != null)
			{
				localeName = localeName.trim().split("[,\\s]+")[0];
			}
			else
			{
				localeName = "en_US";
			}
		}

		IFlexSDK sdk = contextSettings != null ? contextSettings.getFlexSDK() : null;
		if (sdk != null)
		{
			if(localeName == null || localeName.equals("en_US"))
			{
				Bundle dcradBundle = Platform.getBundle("com.adobe.flexbuilder.project");
				URL rootURL = dcradBundle.getEntry("/");
				try
				{
					File pluginFile = new File(FileLocator.toFileURL(rootURL).getPath().toString());
					if (sdk.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0)
						return new Path(pluginFile.getAbsolutePath()).append("dcradSwcs").append("4.5").append("locale");
					else
						return new Path(pluginFile.getAbsolutePath()).append("dcradSwcs").append("3.6").append("locale");
				}
				catch (IOException e)
				{
					return null;
				}
				
			}
			else
			{
				// A non-default locale such as "ja_JP" resolves to nl/ja_JP/dcradSwcs/... under
				// the nl1 bundle's root.
				Bundle dcradBundle = Platform.getBundle("com.adobe.flexbuilder.project.nl1");
				URL rootURL = dcradBundle.getEntry("/");
				try
				{
					File pluginFile = new File(FileLocator.toFileURL(rootURL).getPath().toString());
					if (sdk.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0)
						return new Path(pluginFile.getAbsolutePath()).append("nl").append(localeName).append("dcradSwcs").append("4.5").append("locale");
					else
						return new Path(pluginFile.getAbsolutePath()).append("nl").append(localeName).append("dcradSwcs").append("3.6").append("locale");
				}
				catch (IOException e)
				{
					return null;
				}
			}
		} else
			return null;
	}
}
