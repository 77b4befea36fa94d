package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.SourcePathLinkUpdater;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.PathUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class manages a tree view representing the resources of a project.
 * The user chooses which resource files to include via a checkbox.
 */
@SuppressWarnings("restriction")
public class ResourceSelectionControl extends AbstractSelectionControl
{
	private IContainer projectContainer;

	/**
	 * Constructor.
	 */
	public ResourceSelectionControl( IActionScriptProject project )
	{
		// Call super
		super( project,
		    project.getSourceContainers(),
		    FlexProjectUI.getString( "BuildPathsPropertyPage.resourcesTabDesc" ),
		    FlexProjectUI.getString( "ResourceSelectionControl.refresh" ) );
		// Returned by getMainContainer until setInputContainer replaces it.
		projectContainer = project.getProject();
	}

	/**
	 * This method filters out mxml, as,
	 * and swcs.
	 */
	protected boolean isExtensionMatch( String extension )
	{
		// Every extension passes except mxml, as and swc; the match is case-sensitive.
		return !(extension.equals( "mxml" ) || extension.equals( "as" ) || extension.equals( "swc" ));
	}

	protected IContainer getMainContainer()
	{
		return projectContainer;
	}

	/**
	 * This function returns a map of the IPath items that are currently checked
	 * in the
	 * tree view.
	 */
	public Map<IPath, IPath> getIncludeResources()
	{
		Object[] checkedItems = fTree.getCheckedElements();
		// Insertion order follows the tree's checked order; each path maps to itself, so a
		// duplicate collapses into one entry.
		Map<IPath, IPath> selectedResources = new LinkedHashMap<IPath, IPath>();

		for ( int i = 0; i < checkedItems.length; i++ )
		{
			if ( checkedItems[i] instanceof IFile )
			{
				IFile file = (IFile) checkedItems[i];
				IPath path = fProject.makeSourceRelativePath( file );

				// if the path is absolute, the file must be a non-child of a source
				// folder
				if ( path.isAbsolute() )
				{
					// if it is in a linked source folder, make it relative to that
					// folder but not relative to the project
					IPath fullPath = file.getFullPath();
					IPath projectPath = fProject.getProject().getFullPath();
					// Only files under this project's full path can sit in one of its linked
					// folders; other absolute paths are kept unchanged.
					if ( fullPath.matchingFirstSegments( projectPath ) == projectPath.segmentCount() )
					{
						IPath srcPath = fullPath.removeFirstSegments( projectPath.segmentCount() );

						IFolder srcFolder = fProject.getProject().getFolder( srcPath.segment( 0 ) );
						if ( SourcePathLinkUpdater.isSourcePathLink( (IResource) srcFolder ) )
						{
							// Drop the project segments plus the linked folder's own name, so
							// /proj/link/img/a.png becomes img/a.png, relative to the linked
							// source folder.
							path = file.getFullPath().removeFirstSegments( projectPath.segmentCount() + 1 );
						}
					}
				}

				// Empty paths are never stored.
				if ( !path.isEmpty() )
					selectedResources.put( path, path );
			}
		}

		return selectedResources;
	}

	/**
	 * This function allows you to set the include resources. If a previously
	 * specified
	 * path cannot be found, then it is just ignored.
	 */
	public void setIncludeResources( Map<IPath, IPath> resources )
	{
		// first we need to start out by clearing all checked elements
		fTree.setCheckedElements( new Object[] {} );

		// if there's nothing to check, then we can stop
		if ( resources.size() == 0 )
			return;

		// Iterate through all the elements
		Iterator<IPath> iter = resources.keySet().iterator();
		// Paths that no longer resolve are skipped without error.
		while ( iter.hasNext() )
		{
			// get the path
			IPath path = iter.next();

			// resolve the path against the source path to get the resource
			IResource rsrcFile = fProject.resolveSourcePath( path.toString() );

			// if the resource file is not null
			if ( rsrcFile != null )
			{
				// get project relative path
				IPath filePath = rsrcFile.getProjectRelativePath();
				IContainer parent = fProject.getProject();

				// we expand all the items in the tree back to the root
				for ( int k = 0; k < filePath.segmentCount() - 1; k++ )
				{
					// Walk the folders from the project root down, expanding each parent but not
					// the file itself; for a/b/c.png this expands a, then a/b.
					IFolder item = parent.getFolder( new Path( filePath.segment( k ) ) );
					fTree.setExpandedState( item, true );
					parent = item;
				}

				// we mark the item as being checked
				fTree.setChecked( rsrcFile, true );
			}
		}
	}

	/**
	 * This function sets a new project as being the input for the control.
	 * 
	 * @param newProject the new input container
	 * @param srcContainer the main source container
	 * @param classPath the class path entries to add as source containers
	 */
	public void setInputContainer( IContainer newProject, IContainer srcContainer, IClassPathEntry[] classPath )
	{
		// we create a container list so we can add things to it
		IContainer[] containers = new IContainer[classPath.length + 1];
		// Slot 0 holds the main source container, so class path entry i lands at i + 1. The
		// current checks are read below while the old containers and input are still set, then
		// reapplied to the new tree.
		containers[0] = srcContainer;

		// then we add all the entries
		for ( int i = 0; i < classPath.length; i++ )
		{
			containers[i + 1] = PathUtils.getContainerFromClassPathEntry( newProject, classPath[i] );
		}

		// now we get include resources
		Map<IPath, IPath> selections = getIncludeResources();

		// then we set the items
		fSourceContainers = containers;

		// provide the new container
		projectContainer = newProject;

		// set our new project
		fTree.setInput( newProject );

		// set our selections
		setIncludeResources( selections );
	}
}
