/*
 * Watches applied workspace changes and, when an .as or .mxml file is deleted from a Flex library
 * project, removes the matching class name from that library's include-classes setting. The delta
 * visitor descends through non-derived containers and builds a dotted class name from the file's
 * location under the source container. It then checks that name against the current settings. The
 * settings change runs later in a background job, which clones the settings, removes the name and
 * writes them back.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.IClasspathLinkUpdater;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Listens for deleted class files in library projects and removes them from the library's included classes.
 * 
 * 
 */
public class FlexLibraryProjectResourceListener implements IResourceChangeListener
{

	/*
	 * @see IResourceChangeListener#resourceChanged(IResourceChangeEvent)
	 */
	public void resourceChanged( IResourceChangeEvent event )
	{

		// Only POST_CHANGE deltas are handled; every other event type is ignored.
		if( event.getType() == IResourceChangeEvent.POST_CHANGE )
		{
			IResourceDelta delta = event.getDelta();
			try
			{
				delta.accept( new IResourceDeltaVisitor()
				{
					public boolean visit( final IResourceDelta delta ) throws CoreException
					{
						int type = delta.getKind();
						if( type == IResourceDelta.CHANGED || type == IResourceDelta.REMOVED )
						{
							IResource resource = delta.getResource();
							if( resource instanceof IContainer )
							{
								// Returning true for changed or removed containers lets the
								// visitor reach the files below them; derived containers are not
								// entered.
								return !resource.isDerived();
							}
							if( !( resource instanceof IFile ) || type != IResourceDelta.REMOVED )
							{
								// Added files, changed files and added containers stop here
								// without further visiting.
								return false;
							}
							IFile file = (IFile)resource;
							if( "as".equals( file.getFileExtension() ) || "mxml".equals( file.getFileExtension() ) ) //$NON-NLS-1$ //$NON-NLS-2$
							{
								IFlexLibraryProject flexLibraryProject =
									FlexLibraryCore.getProject( file.getParent() );
								if( flexLibraryProject != null )
								{
									String className = getClassName( flexLibraryProject, file );
									if( includedInClasspath( flexLibraryProject, className ) )
									{
										// Resource change listeners may not modify the workspace
										// during notification, so the settings update is deferred
										// to a job rather than applied here.
										createJobs( flexLibraryProject, className );
									}
								}
							}
						}
						return false;
					}
				} );
			}
			catch( CoreException e )
			{
				FlexProjectCore.log( e.getStatus() );
			}
		}
	}

	private String getClassName( IFlexLibraryProject flexLibProject, IFile file )
	{
		String className = null;
		String sourceContainerPath = flexLibProject.getSourceContainer().getLocation().toString();
		String filePath = file.getLocation().toString();
		// A file whose location is not under the source container's location yields null, so it is
		// not matched against the include list.
		if( !filePath.startsWith( sourceContainerPath ) )
		{
			return null;
		}

		// Example: a source folder /ws/lib/src and a file /ws/lib/src/com/foo/Bar.as give
		// /com/foo/Bar.as, whose first segment com names the top-level folder checked below.
		String packagePath = filePath.substring( sourceContainerPath.length() );
		IPath path = new Path( packagePath );
		IFolder topLevelFolder =
			flexLibProject.getSourceContainer().getFolder( path.uptoSegment( 1 ) );
		IClasspathLinkUpdater classpathLinkUpdater =
			FlexProjectCore.getDefault().getClasspathLinkUpdater();
		boolean isSDKCode = false;
		if( classpathLinkUpdater.isClasspathLink( topLevelFolder ) )
		{
			isSDKCode = true;
		}

		// build class name
		IPath classPath = path.removeFileExtension();
		className = ""; //$NON-NLS-1$
		for( int i = 0; i < classPath.segmentCount(); i++ )
		{
			className = className + classPath.segment( i );
			// append package delimiter if not last segment
			if( i < classPath.segmentCount() - 1 )
			{
				// When that top-level folder is a classpath link, only the first separator is "/"
				// and the rest are dots, so com/foo/Bar.as becomes com/foo.Bar instead of
				// com.foo.Bar.
				if( isSDKCode )
				{
					className = className + "/"; //$NON-NLS-1$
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

		return null;
	}

	private boolean includedInClasspath( IFlexLibraryProject flexLibProject, String className )
	{
		// Membership is an exact string match against the saved include-classes list.
		String[] classes = flexLibProject.getFlexLibraryProjectSettings().getIncludeClasses();
		Set includeClassesSet = new HashSet( Arrays.asList( classes ) );

		return includeClassesSet.contains( className );
	}

	private void removeClassFromLibrary( IFlexLibraryProject flexLibProject, String className ) throws CoreException
	{
		// The job edits a clone, so the live settings change only when setProjectDescription
		// applies the edited copy.
		IMutableFlexLibraryProjectSettings projDesc =
			flexLibProject.getFlexLibraryProjectSettingsClone();
		String[] includeClasses = projDesc.getIncludeClasses();
		Set includeClassesSet = new HashSet( Arrays.asList( includeClasses ) );
		includeClassesSet.remove( className );
		// The list is rebuilt from a HashSet, so its order may differ from before; removing a name
		// that is absent leaves the contents unchanged.
		projDesc.setIncludeClasses( (String[])includeClassesSet.toArray( new String[0] ) );
		flexLibProject.setProjectDescription( projDesc, null );
	}

	private void createJobs( final IFlexLibraryProject flexLibProject, final String className )
	{
		Job refreshLibProject =
			new Job( "FlexLibraryProjectResourceListener.updatingApplications" ) //$NON-NLS-1$
			{

				protected IStatus run( IProgressMonitor progress )
				{
					try
					{
						removeClassFromLibrary( flexLibProject, className );
					}
					catch( CoreException e )
					{
						return e.getStatus();
					}
					return Status.OK_STATUS;
				}
			};
		refreshLibProject.setSystem( true );
		// A system job is hidden from ordinary progress reporting, and a rule on the workspace
		// root conflicts with every resource rule, so the update runs apart from other workspace
		// changes.
		refreshLibProject.setRule( ResourcesPlugin.getWorkspace().getRoot() );
		refreshLibProject.schedule();
	}
}
