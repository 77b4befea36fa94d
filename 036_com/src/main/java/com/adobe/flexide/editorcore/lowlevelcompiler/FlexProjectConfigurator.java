/*
 * Builds the compiler configuration for an application project. The constructor stores the main
 * MXML application and any extra source files, and load runs the inherited ActionScript
 * configuration before writing the files to compile as file-specs.
 */
package com.adobe.flexide.editorcore.lowlevelcompiler;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import flex2.compiler.config.ConfigurationBuffer;
import flex2.compiler.config.ConfigurationException;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;

public class FlexProjectConfigurator extends ActionScriptProjectConfigurator {

	private final IPath mainMXMLApplication;
	private final IPath[] extraSources;

	private static final String FILE_SPECS_VAR = "file-specs";

	public FlexProjectConfigurator(IPath sourceRoot,
			IClassPathEntry[] classPath,
			IClassPathEntry[] libPath,
			boolean generateAccessibleSWF,
			boolean isStrictCompile,
			boolean isShowWarnings,
			boolean isIncludeNetmonSwc,
			boolean isVerifyDigests,
			IFlexSDK flexSDK,
			boolean useConfigPath,
			IPath mainMXMLApplication,
			IPath[] extraSources) {
		super(sourceRoot,classPath, libPath, generateAccessibleSWF,isStrictCompile,isShowWarnings, isIncludeNetmonSwc,isVerifyDigests, flexSDK,useConfigPath);
		this.extraSources = extraSources;
		this.mainMXMLApplication = mainMXMLApplication;
	}


	public void load(ConfigurationBuffer configurationBuffer) throws ConfigurationException {
		super.load(configurationBuffer);

		// Add the application source
		ArrayList<String> paths = new ArrayList<String>(10);
		// extraSources must be non-null. An empty array leaves only the main application in the
		// list.
		for (int i = 0; i < extraSources.length; i++) {
			paths.add(extraSources[i].toOSString());
		}
		// The main application is added after all extra sources, so it is always the last entry in
		// file-specs.
		paths.add(mainMXMLApplication.toOSString());
		configurationBuffer.setVar(FILE_SPECS_VAR, paths, "flex-builder",
				-1);
	}
}
