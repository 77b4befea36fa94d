package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * This class helps resolve FlexProject relative source paths 
 * into a File object
 */
public class ProjectSourcePathResolver
{
	protected IActionScriptProject project;
	public ProjectSourcePathResolver(IActionScriptProject project)
	{
		this.project = project;
	}
	
	/**
	 * Returns null if the source path does not resolve, if the resource has no local location, or
	 * if its parent is a linked folder without a location.
	 */
	public File resolve(String source)
	{
		/*
		 * The resource may live in a linked source folder whose location
		 * cannot be resolved; in that case no file is returned.
		 */	
		
		IResource tmRes = project.resolveSourcePath(source);
		// Relies on the project's resolveSourcePath returning null for unknown paths.
		if (tmRes != null)
		{
			IPath resLocation = tmRes.getLocation();
			if (resLocation == null)
				return null;

			IContainer parent = tmRes.getParent();
			if ((parent != null) && parent.isLinked())
			{
				IPath loc = parent.getLocation();
				if (loc == null)
					return null;
			}

			return resLocation.toFile();
		}
		return null;
	}

}
