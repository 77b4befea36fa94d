/*
 * Resolves the folder of localized debug-utility libraries for a project and picks the locale from
 * the project's additional compiler arguments. The first locale named after "-locale " is used.
 * With en_US, or with no locale option, the result is utilswcs/locale under this plugin's root.
 * Any other locale gives nl/<locale>/utilswcs/locale under the separate nl1 bundle.
 */
package com.adobe.flashbuilder.launching.multiplatform.contributor;

import com.adobe.flexbuilder.project.IPathVariable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class MultiPlatformDebugUtilLocalePathVariable implements IPathVariable {

	private final static String DEBUG_UTIL_LOCALE_LIB_PATH = "utilswcs/locale";
	
	@Override
	public IPath resolvePath(IActionScriptProjectSettings contextSettings) {
		String localeName = "en_US";
		String localeArg = "-locale ";
		String compilerArgs = contextSettings.getAdditionalCompilerArgs();
		int localeStartPos = compilerArgs.indexOf(localeArg);
		if (localeStartPos != -1) {
			// Searches for the next option's dash starting just past this option's own dash, then
			// steps back one to drop the space before it. For "-locale fr_FR -debug" the end index
			// is 13, and the substring from 8 is "fr_FR".
			int localeEndPos = compilerArgs.indexOf("-", localeStartPos + 1);
			if (localeEndPos == -1)
				localeEndPos = compilerArgs.length();
			else
				--localeEndPos;

			localeName = compilerArgs.substring(localeStartPos + localeArg.length(), localeEndPos);
			if (localeName != null)
				localeName = localeName.trim().split("[,\\s]+")[0];
			else
				localeName = "en_US";
		}

		if (localeName != null && !localeName.equals("en_US")) {
			Bundle nl1Bundle = Platform.getBundle("com.adobe.flashbuilder.launching.multiplatform.contributor.nl1");
			if (nl1Bundle == null)
				return null;
			java.net.URL rootURL = nl1Bundle.getEntry("/");
			try {
				java.io.File pluginFile = new java.io.File(FileLocator.toFileURL(rootURL).getPath().toString());
				return new Path(pluginFile.getAbsolutePath()).append("nl").append(localeName).append(DEBUG_UTIL_LOCALE_LIB_PATH);
			} catch (java.io.IOException e) {
				return null;
			}
		} else {
			Bundle bundle = Platform.getBundle(MultiPlatformPackagingContributorPlugin.PLUGIN_ID);
			java.net.URL rootURL = bundle.getEntry("/");
			try {
				java.io.File pluginFile = new java.io.File(FileLocator.toFileURL(rootURL).getPath().toString());
				return new Path(pluginFile.getAbsolutePath()).append(DEBUG_UTIL_LOCALE_LIB_PATH);
			} catch (java.io.IOException e) {
				return null;
			}
		}
	}
}
