/*
 * Adds the application's file specs to the base configuration: after the base settings load, the
 * extra source paths and then the main MXML application path are written as the file-specs
 * variable.
 */
package com.adobe.flexbuilder.project.lowlevelcompiler;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.compiler.WebApplication;

import flex2.compiler.config.ConfigurationBuffer;
import flex2.compiler.config.ConfigurationException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class FlexProjectConfigurator extends ActionScriptProjectConfigurator
{

	final private static String FILE_SPECS_VAR = "file-specs";
	/**
	 * Must be non-null; an empty array leaves only the main application in file-specs.
	 */
	final private IPath[] extraSources;
	final private IPath mainMXMLApplication;

	public FlexProjectConfigurator(IPath sourceRoot,
										 IClassPathEntry[] sourcePath,
										 IClassPathEntry[] libraryPath,
										 boolean debug,
										 boolean verboseErrors,
										 boolean verboseStacktraces,
										 WebApplication webApplication,
										 boolean useLegacyAS,
										 IPath mainMXMLApplication,
										 IPath[] extraSources)
	{
	    super(sourceRoot, sourcePath, libraryPath, debug, verboseErrors, verboseStacktraces, webApplication, useLegacyAS);
		
		this.extraSources = extraSources;
		this.mainMXMLApplication = mainMXMLApplication;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adobe.flexbuilder.project.lowlevelcompiler.ActionScriptProjectConfigurator
	 * #load(flex2.compiler.config.ConfigurationBuffer)
	 */
	public void load(ConfigurationBuffer buffer) throws ConfigurationException
	{
		super.load(buffer);
		
		final List list = new ArrayList(10);
		
		// The extra sources keep their order, and the main application is always appended last.
		for (int i=0; i<extraSources.length; i++)
		{
		    list.add(extraSources[i].toOSString());
		}
		list.add(mainMXMLApplication.toOSString());
		
		buffer.setVar(FILE_SPECS_VAR, list, "flex-builder", -1);
	}
}
