/*
 * Picks the FlexUnit framework locale folder for a project from the -locale option in its
 * additional compiler arguments. With no option, or with en_US as the first locale, the folder
 * comes from the FlexUnit plugin bundle. Any other locale is looked up under nl/<locale> in the
 * separate nl1 language-pack bundle. Null comes back when that bundle is not installed or its
 * location cannot be resolved as a file.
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
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class FlexUnitLocaleVariable implements IPathVariable {

	public FlexUnitLocaleVariable() {
	}

	public IPath resolvePath( IActionScriptProjectSettings contextSettings )
	{
		String defaultLocale = "en_US";
		String LOCALE = "-locale ";
		// contextSettings and its additional compiler arguments must be non-null, since indexOf is
		// called on the string directly.
		String ADDITIONAL_COMPILER_ARGS = contextSettings.getAdditionalCompilerArgs();
		int start = ADDITIONAL_COMPILER_ARGS.indexOf(LOCALE);
		if(start != -1)
		{
			// the locale value runs up to the next argument or the end of the string
			int end = 0;
			// For "-locale fr_FR -debug", start is 0 and the next '-' is at 14, so end becomes 13
			// and the substring from 8 is "fr_FR".
			end = ADDITIONAL_COMPILER_ARGS.indexOf("-", start + 1);
			if (end == -1)
				end = ADDITIONAL_COMPILER_ARGS.length();
			else
				end --;
			
			defaultLocale = ADDITIONAL_COMPILER_ARGS.substring((start+LOCALE.length()), end);
			// Only the first of several locales is used: "ja_JP,en_US" has no later '-', so it
			// runs to the end and splits on commas and whitespace to "ja_JP".
			if (defaultLocale != null)
				defaultLocale = defaultLocale.trim().split("[,\\s]+")[0];
			else 
				defaultLocale = "en_US";
		}
		if(defaultLocale == null || defaultLocale.equals("en_US"))
		{
			Bundle fub = FlexUnitPlugin.getDefault().getBundle();
			URL url = fub.getEntry("/");
			try
			{
				File bundleLocation = new File(FileLocator.toFileURL(url).getPath().toString());
				IPath path = new Path(bundleLocation.getAbsolutePath());
				return path.append("flexunitframework").append("locale");
			}
			catch(IOException e)
			{
			}
		}
		else
		{
			// Platform.getBundle returns null when the language-pack bundle is not installed.
			Bundle fub = Platform.getBundle("com.adobe.flexbuilder.flexunit.nl1");
			if (fub == null)
				return null;
			URL url = fub.getEntry("/");
			try
			{
				File bundleLocation = new File(FileLocator.toFileURL(url).getPath().toString());
				IPath path = new Path(bundleLocation.getAbsolutePath());
				// For fr_FR this gives <nl1 bundle>/nl/fr_FR/flexunitframework/locale.
				return path.append("nl").append(defaultLocale).append("flexunitframework").append("locale");
			}
			catch(IOException e)
			{
			}
		}
		
		return null;
	}
}
