package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.IClasspathLinkUpdater;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The FlexLibraryCore class is used to fetch a reference to the FlexLibraryProject for any given resource.
 * 
 * 
 */
public class FlexLibraryCore
{
	/**
	 * The Flex library project nature ID
	 */
	public static final String NATURE_ID = "com.adobe.flexbuilder.project.flexlibnature"; //$NON-NLS-1$

	/**
	 * Private constructor; this class only has static utility functions.
	 */
	private FlexLibraryCore()
	{
	}

	/**
	 * Returns the IFlexLibraryProject that contains the specified IResource, or null if not found.
	 * 
	 * @param resource the resource contained by that project that we're interested in
	 * @return IFlexLibraryProject that contains the resource, or null if not found.
	 */
	public static IFlexLibraryProject getProject( IResource resource )
	{
		// Null when the resource has no owning project, in which case null is returned without
		// checking natures.
		IProject project = ActionScriptCore.getEclipseProject( resource );

		if( project == null )
			return null;

		// Return the IFlexLibraryProject reference that holds the resource
		try
		{
			// getNature throws CoreException for closed or missing projects; that is logged and
			// treated as not a library project.
			if( project.getNature( NATURE_ID ) != null )
			{
				return (IFlexLibraryProject)ActionScriptCore.getProject( resource );
			}
		}
		catch( CoreException e )
		{
			FlexProjectCore.log( "Error fetching flex library project nature for " + project.getName(), e ); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Returns any flex library projects in the workspace
	 */
	public static IFlexLibraryProject[] getAllProjects()
	{
		IFlexLibraryProject[] libProjects = new IFlexLibraryProject[0];

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		// An empty workspace returns a new empty array rather than null.
		if( projects == null || projects.length <= 0 )
		{
			return libProjects;
		}
		ArrayList list = new ArrayList();
		for( int i = 0; i < projects.length; ++i )
		{
			IFlexLibraryProject flexLibProject = getProject( projects[i] );
			if( flexLibProject != null )
			{
				list.add( flexLibProject );
			}
		}

		return (IFlexLibraryProject[])list.toArray( new IFlexLibraryProject[0] );
	}

	/**
	 * Returns the Flex library project of the specified name, or null if one was not found.
	 * 
	 * @param projectName the name of the project to retrieve
	 * @return the Flex library project of the specified name, or null if one was not found.
	 */
	public static IFlexLibraryProject getFlexLibraryProjectByName( String projectName )
	{
		if( projectName == null )
			return null;

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( projectName );
		// getProject returns a handle even for names with no project, so exists() is what filters
		// unknown names.
		if( project != null && project.exists() )
			return getProject( project );

		return null;
	}

	/**
	 * Creates a blank, mutable IFlexLibraryProjectSettings object.
	 * 
	 * @param projectName the name of the Flex library project to be
	 * 
	 * @param locationResolver the path handed to the new settings.
	 * 
	 * @param useDefaults if true, populates a variety of fields of the ProjectDescription with default settings.
	 * 
	 * @return IMutableFlexLibraryProjectSettings object.
	 */
	public static IMutableFlexLibraryProjectSettings createProjectDescription( String projectName,
	                                                                          IPath locationResolver,
	                                                                          boolean useDefaults )
	{
		return new FlexLibraryProjectSettings( projectName, locationResolver, useDefaults );
	}

	/**
	 * Only ActionScriptProjectSettings can be converted; other implementations of the interface
	 * are rejected with IllegalArgumentException.
	 */
	public static IMutableFlexLibraryProjectSettings createProjectDescription( IActionScriptProjectSettings description )
	{
		if( description instanceof ActionScriptProjectSettings )
		{
			return new FlexLibraryProjectSettings( (ActionScriptProjectSettings)description );
		}
		else
		{
			throw new IllegalArgumentException( "Incompatible IActionScriptProjectSettings implementation" );
		}
	}

	/**
	 * Creates a file path at the projectName relative to the user's {@link FlexProjectCore#getDefaultProjectLocation()}
	 * 
	 * @param projectName
	 * @return path of the file, null if user has not set the default project location.
	 */
	public static IPath getDefaultProjectLocation( String projectName )
	{
		IPath defaultLocation = FlexProjectCore.getDefaultProjectLocation();
		if( defaultLocation == null )
			return null;

		return defaultLocation.append( projectName );
	}

	public static String getClassNameForFile( IFile file )
	{
		// Starting empty lets the loop build the name; a path with no segments ends with null.
		String className = ""; //$NON-NLS-1$
		if( file != null )
		{
			IFlexLibraryProject flexLib = getProject( file.getProject() );
			if( flexLib == null )
			{
				return null;
			}
			IPath classPath = flexLib.getSourceRelativePath( file );
			// For a file at the source root the whole path is used, so the top-level folder lookup
			// covers the file itself.
			IPath packagePath =
				classPath.segmentCount() > 1 ? classPath.removeLastSegments( classPath.segmentCount() - 1 ) : classPath;
			IFolder topLevelFolder = flexLib.getSourceContainer().getFolder( packagePath );
			IClasspathLinkUpdater classpathLinkUpdater =
				FlexProjectCore.getDefault().getClasspathLinkUpdater();
			boolean isSDKCode = false;
			// When the first folder is a classpath link, only the first delimiter becomes a slash,
			// e.g. mx/controls/Button.as gives mx/controls.Button.
			if( classpathLinkUpdater.isClasspathLink( topLevelFolder ) )
			{
				isSDKCode = true;
			}
			// build class name
			IPath strippedPath = classPath.removeFileExtension();
			for( int i = 0; i < strippedPath.segmentCount(); i++ )
			{
				className = className + strippedPath.segment( i );
				// append package delimiter if not last segment
				if( i < strippedPath.segmentCount() - 1 )
				{
					if( isSDKCode )
					{
						className = className + "/"; //$NON-NLS-1$
						// Clearing the flag limits the slash to the first delimiter.
						isSDKCode = false;
					}
					else
					{
						className = className + "."; //$NON-NLS-1$
					}
				}
			}
			if( className.length() > 0 )
			{
				return className;
			}
		}
		return null;
	}
}
