/*
 * Collects a flat list of package folders under a source root by walking its folders depth first.
 * getPackageList starts the walk at the root itself, so the root comes first, followed by each
 * descendant in visit order. A child folder is skipped, with everything below it, when it is a
 * special resource or is itself a source container of the project.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexide.refactoring.core.PackageFolder;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class SourceContainerUtils {

	/**
	 * Method for getting a list of PackageFolders, given a source root
	 * 
	 * @param sourceRoot the source root
	 * @return the list of package folders
	 */
	public static PackageFolder[] getPackageList(IContainer sourceRoot)
	{
		ArrayList<PackageFolder> list = new ArrayList<PackageFolder>();

		buildPackageList(list, sourceRoot, sourceRoot);

		return list.toArray(new PackageFolder[list.size()]);
	}

	protected static void buildPackageList(ArrayList<PackageFolder> list, IContainer sourceRoot, IContainer c)
	{
		PackageFolder newPackageFolder = new PackageFolder(sourceRoot, c);
		list.add(newPackageFolder);

		// The project is looked up from sourceRoot on each recursive call; its isSourceContainer
		// check keeps a nested source folder from being listed as a package of this root.
		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(sourceRoot);

		try {
			for (IResource resource : c.members())
			{
				if (resource instanceof IContainer
						&& !FlexProjectManager.isSpecialResource(resource)
						&& !asProject.isSourceContainer((IContainer)resource))
				{
					buildPackageList(list, sourceRoot, (IContainer)resource);
				}
			}
		} catch (CoreException e) {
			// A folder whose members cannot be read is logged and not descended into; the entries
			// gathered so far remain in the list.
			FlexBuilderProjectUI.log(e.getLocalizedMessage(), e);
		}
	}
}
