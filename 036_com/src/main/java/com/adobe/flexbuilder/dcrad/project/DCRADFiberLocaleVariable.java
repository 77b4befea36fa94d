/*
 * Resolves a locale SWC folder for a Flex project, taking the locale from a "-locale " option in
 * the additional compiler args and defaulting to en_US. For en_US the folder is
 * fiberSwcs/<4.5|3.6>/locale in com.adobe.flexbuilder.project; any other locale maps to
 * nl/<locale>/fiberSwcs/<4.5|3.6>/locale in com.adobe.flexbuilder.project.nl1. The version folder
 * is 4.5 when the SDK is at or above FLEX_VERSION_4. Non-Flex settings, no SDK, or a failed URL
 * conversion give null.
 */
package com.adobe.flexbuilder.dcrad.project;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IPathVariable;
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

public class DCRADFiberLocaleVariable implements IPathVariable
{	
	public DCRADFiberLocaleVariable()
	{

	}

	public IPath resolvePath(IActionScriptProjectSettings contextSettings)
	{
		if(!(contextSettings instanceof FlexProjectSettings))
		{
			return null;
		}
		
		String localeName = "en_US";
		final String localeArg = "-locale ";

		//parse locale Name out of compiler args
		String compilerArgs = contextSettings.getAdditionalCompilerArgs();
		int localeStartPos = compilerArgs.indexOf(localeArg);
		if(localeStartPos != -1)
		{
			
			// The search starts one past the match so it skips the dash of "-locale" itself and
			// finds the dash of the next option, if any.
			int localeEndPos = compilerArgs.indexOf("-", localeStartPos + 1);
			if(localeEndPos == -1)
			{
				localeEndPos = compilerArgs.length();
			}
			else
			{
				// Steps back from the next option's dash; for "-locale fr_FR -debug" the start is
				// 0, the end becomes 13, and the substring from index 8 is "fr_FR".
				localeEndPos--;
			}
			// Only the first token is used; with "-locale en_US fr_FR" the name is "en_US".
			localeName = compilerArgs.substring(localeStartPos + localeArg.length(), localeEndPos);
			if(localeName != null)
			{
				// Commas and whitespace both separate values, so "fr_FR,de_DE" also yields
				// "fr_FR".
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
						return new Path(pluginFile.getAbsolutePath()).append("fiberSwcs").append("4.5").append("locale");
					else
						return new Path(pluginFile.getAbsolutePath()).append("fiberSwcs").append("3.6").append("locale");
				}
				catch (IOException e)
				{
					return null;
				}				
			}
			else
			{
				Bundle dcradBundle = Platform.getBundle("com.adobe.flexbuilder.project.nl1");
				URL rootURL = dcradBundle.getEntry("/");
				try
				{
					File pluginFile = new File(FileLocator.toFileURL(rootURL).getPath().toString());
					if (sdk.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0)
						return new Path(pluginFile.getAbsolutePath()).append("nl").append(localeName).append("fiberSwcs").append("4.5").append("locale");
					else
						return new Path(pluginFile.getAbsolutePath()).append("nl").append(localeName).append("fiberSwcs").append("3.6").append("locale");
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
