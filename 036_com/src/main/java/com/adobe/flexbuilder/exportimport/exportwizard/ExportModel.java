/*
 * Holds the export settings that the wizard page fills from its controls and the export code reads
 * back. Besides plain getters and setters, it corrects the output path for the chosen project and
 * passes file acceptance to an optional FileFilter. Compilation and compatibility validation
 * default to on, while overwrite, unresolved files and server settings default to off.
 */
package com.adobe.flexbuilder.exportimport.exportwizard;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProject;

import java.io.File;
import java.io.FileFilter;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Settings for the export operation.
 * 
  */
public class ExportModel
{

	private boolean bIsIncludingUnresolvedFiles;
	private boolean bIsValidatingCompilation = true;
	private IPath fDefaultLocation;
	private String fDefaultProject;
	private IActionScriptProject fProject;
	private IPath fFilePath;
	private boolean fOverwrite;
	private FileFilter fFilter;
	/**
	 * Boxed, so it stays null until setHasCompilationErrors is called, and hasCompilationErrors
	 * returns that null as is.
	 */
	private Boolean fHasCompilationErrors;
	private boolean bIsValidatingCatalystCompilation = true;
	private boolean includeServerSettings = false;
	

	public IPath getCorrectedFileName()
	{
		// Stores the corrected path back into fFilePath, so later calls to getFileName return the
		// corrected value.
		fFilePath = correctFilePath(fFilePath);
		return fFilePath;
	}
	
	public IPath getFileName()
	{
		return fFilePath;
	}
	
	/**
	 * Corrects the export path: appends the project name when the path is a
	 * directory, and the .fxp or .fxpl extension when it is missing.
	 */
	private IPath correctFilePath(IPath outputPath)
	{
		// Without a project, neither a file name nor an extension can be chosen, so the path is
		// returned unchanged.
		if (fProject == null)
			return outputPath;
		
		// An existing directory or a path ending in a separator gets the project name appended.
		// For example, with project Shop, /out/ becomes /out/Shop, and the step below then makes
		// it /out/Shop.fxp.
		if (outputPath.toFile().isDirectory() || outputPath.toString().endsWith(File.separator))
			outputPath = new Path(outputPath.addTrailingSeparator().toOSString() + fProject.getProject().getName());

		
		String path = outputPath.toOSString();
		// Only FlexProject and FlexLibraryProject get an extension added; a path that already ends
		// with the right one is left alone, and other project types keep no added extension.
		if (fProject instanceof FlexProject)
		{
			if (!path.endsWith(".fxp"))
				path += ".fxp";
		}
		else if (fProject instanceof FlexLibraryProject)
		{
			if (!path.endsWith(".fxpl"))
				path += ".fxpl";
		}
		
		outputPath = new Path(path);
		
		return outputPath;
	}

	public void setDefaultLocation(IPath location)
	{
		fDefaultLocation = location;
	}

	public void setDefaultProject(String name)
	{
		fDefaultProject = name;
	}

	public IPath getDefaultLocation()
	{
		return fDefaultLocation;
	}

	public String getDefaultProject()
	{
		return fDefaultProject;
	}

	public void setFilePath(IPath filePath)
	{
		fFilePath = filePath;
	}

	public boolean isOverwrite()
	{
		return fOverwrite;
	}

	public void setOverwrite(boolean overwrite)
	{
		fOverwrite = overwrite;
	}

	public IActionScriptProject getProject()
	{
		return fProject;
	}
	
	public void setProject(IActionScriptProject project)
	{
		this.fProject = project;
	}

	public boolean accept(File f)
	{
		// Without a filter, every file is accepted.
		if (fFilter != null)
		{
			return fFilter.accept(f);
		}
		return true;
	}

	public void setFilter(FileFilter filter)
	{
		this.fFilter = filter;
	}

	public boolean isIncludingUnresolvedFiles()
	{
		return this.bIsIncludingUnresolvedFiles;
	}

	public void setIsIncludingUnresolvedFiles(boolean includeUnresolved)
	{
		this.bIsIncludingUnresolvedFiles = includeUnresolved;
	}
	
	public void setIsValidatingCompilation(boolean validateCompilation)
	{
		this.bIsValidatingCompilation = validateCompilation;
	}
	
	public void setIsValidatingCatalystCompilation(boolean validateCatalystCompilation)
	{
		this.bIsValidatingCatalystCompilation = validateCatalystCompilation;
	}
	
	public boolean isValidatingCatalystCompilation()
	{
		return bIsValidatingCatalystCompilation;
	}
	
	public boolean isValidatingCompilation()
	{
		return this.bIsValidatingCompilation;
	}

	public void setHasCompilationErrors(Boolean compiles)
	{
		this.fHasCompilationErrors = compiles;
	}
	
	public Boolean hasCompilationErrors()
	{
		return this.fHasCompilationErrors;
	}

	public boolean getIncludeServerSettings()
	{
		return includeServerSettings;
	}

	public void setIncludeServerSettings(boolean includeServerSettings)
	{
		this.includeServerSettings = includeServerSettings;
	}
}
