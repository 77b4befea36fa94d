/*
 * Labels a library path entry by splitting its resolved path at the last slash or backslash into a
 * file name and its folder. The folder is shown after a dash, with the workspace's file-system
 * location trimmed from its front when it is found; for example /ws/proj/libs/a.swc with the
 * workspace at /ws becomes a.swc - /proj/libs.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPath;
import com.adobe.flexbuilder.project.IClassPathEntry;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FlexPackageExplorerLibrary extends AbstractFlexPackageExplorerLibrary
{
	public FlexPackageExplorerLibrary(IFlexPackageExplorerLibraryPath fpeLibraryPath, IClassPathEntry classPathEntry)
	{
		super(fpeLibraryPath);
		fClassPathEntry = classPathEntry;
	}
	
	public String getLabel()
	{
		String filename = ""; //$NON-NLS-1$
		String location = ""; //$NON-NLS-1$
		
		IPath cpePath = resolvePath();
		String fullPath = cpePath.toOSString();
		
		// Backslashes become slashes only to find the index, and since the lengths match, the
		// substrings are cut from the unchanged OS string. A path with no separator is shown
		// whole.
		int endPathLoc = fullPath.replace('\\', '/').lastIndexOf('/');
		
		if(endPathLoc != -1)
		{
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			
			filename = fullPath.substring(endPathLoc + 1);
			location = fullPath.substring(0, endPathLoc);
			
			if(workspace.getRoot().getFullPath().isPrefixOf(new Path(location)))
			{
				int indexOfWorkspace = location.indexOf(workspace.getRoot().getLocation().toString());
				if(indexOfWorkspace > -1)
				{
					location = location.substring(indexOfWorkspace + workspace.getRoot().getLocation().toString().length());
				}							
			}
		}

		return !location.equals("") ? filename + " - " + location : filename; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
