/*
 * Implements the project's toolkit interface by forwarding each call to the static methods of the
 * OEM Toolkit, keeping no state between calls. The two dependency queries turn the toolkit's
 * circular-library exception into the project-side exception. That exception carries over the
 * message and the circular dependency, so callers never handle OEM exception types.
 */
package com.adobe.flexbuilder.multisdk.compiler.toolkit;

import com.adobe.flexbuilder.project.compiler.IOEMToolkit;
import com.adobe.flexbuilder.project.compiler.OEMCircularLibraryDependencyException;

import flex2.tools.oem.OEMException;
import flex2.tools.oem.Toolkit;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;

public class OEMToolkitDelegate implements IOEMToolkit
{
	public long optimize(InputStream swf, OutputStream optimized)
	{
		return Toolkit.optimize(swf, optimized);
	}

	public List<String> getDependencyOrder(File[] swcFiles) throws OEMCircularLibraryDependencyException
	{
		try {
			return Toolkit.getDependencyOrder(swcFiles);
		} catch (OEMException.CircularLibraryDependencyException e)
		{
			// Convert the OEM exception to a projectbuilder exception.
			throw new OEMCircularLibraryDependencyException(e.getMessage(), e.getCircularDependency());
		}
	}
	
	/**
	 * minimizeDependencySet is passed through unchanged; only the circular-dependency exception is
	 * converted, and any other exception propagates as is.
	 */
	public Set<String> getLibraryDependencies(File[] libraries, File targetLibrary,
			boolean minimizeDependencySet) throws OEMCircularLibraryDependencyException
	{
		try
		{
			return Toolkit.getLibraryDependencies(libraries, targetLibrary, minimizeDependencySet);
		}
		catch (OEMException.CircularLibraryDependencyException e)
		{
			// Convert the OEM exception to a projectbuilder exception.
			throw new OEMCircularLibraryDependencyException(e.getMessage(), e.getCircularDependency());
		}
	}
}
