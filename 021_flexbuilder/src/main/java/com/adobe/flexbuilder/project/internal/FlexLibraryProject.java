package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * FlexLibraryProject represents a flex library based project in the Eclipse workspace.
 * 
 * 
 */
public class FlexLibraryProject extends FlexBasedProject implements IFlexLibraryProject
{

	private FlexLibraryNature flexLibNature;
	/**
	 * Shared, immutable in practice: getValidApplicationExtensions hands out this same empty set
	 * to every caller.
	 */
	private static final Set EMPTYSET = new HashSet( 0 );

	/**
	 * Constructs a new FlexLibraryProject.
	 * 
	 * @param nature a reference to the CoreProject that backs this project. This will be stored in a field.
	 * 
	 * @param progress object to decorate whenever progress should be shown.
	 * 
	 */
	public FlexLibraryProject( ActionScriptNature nature,
	                           FlexLibraryNature flexLibNature,
	                           IProgressMonitor progress ) throws CoreException
	{
		super( nature, progress );

		this.flexLibNature = flexLibNature;
	}

	/**
	 * Construct a new FlexLibraryProject with the specified ProjectDescription.
	 * 
	 * @param description the ProjectDescription to use to set up the project
	 * @param progress
	 * @throws CoreException
	 */
	public FlexLibraryProject( IMutableFlexLibraryProjectSettings description,
	                           IProgressMonitor progress ) throws CoreException
	{
		// The framework libraries are added to the settings before the superclass constructor sees
		// them, because doFlexLibInitialization runs as the argument expression.
		super( doFlexLibInitialization( description ), true, progress );
		setProjectDescription( description, progress );
	}

	public FlexLibraryProject( IMutableFlexLibraryProjectSettings description,
	                           IProject project,
	                           IProgressMonitor progress ) throws CoreException
	{
		super( doFlexLibInitialization( description ), project, progress );
		setProjectDescription( description, progress );
	}

	private static IMutableActionScriptProjectSettings doFlexLibInitialization( IMutableFlexLibraryProjectSettings description )
	{
		LibPathUpdater libs = new LibPathUpdater( description.getLibraryPath() );
		// Each addSwcIfNew only adds when the entry is absent, so running this on settings that
		// already list these libraries does not duplicate them.
		libs.addSwcIfNew( "${FRAMEWORKS}/libs/playerglobal.swc", 2 ); //$NON-NLS-1$
        libs.addSwcIfNew( "${FRAMEWORKS}/libs/framework.swc", "${FRAMEWORKS}/source" ); //$NON-NLS-1$ //$NON-NLS-2$
        libs.addSwcIfNew( "${FRAMEWORKS}/libs/rpc.swc" ); //$NON-NLS-1$
        libs.addSwcIfNew( "${FRAMEWORKS}/libs/charts.swc", "${FRAMEWORKS}/source" ); //$NON-NLS-1$ //$NON-NLS-2$
        // The locale folder is added as a plain path with a placeholder that is left unexpanded
        // here.
        libs.addPathIfNew( "${FRAMEWORKS}/locale/{locale}" ); //$NON-NLS-1$

		// The updated library list and its source attachments are written back together so both
		// stay in step.
		description.setLibraryPath( libs.getLibraryPath() );
		description.setSourceAttachmentPaths( libs.getSourceAttachmentPaths() );
		return description;
	}

	public String getProjectType()
	{
		return "flexlib"; //$NON-NLS-1$
	}

	public boolean isLaunchable()
	{
		return false;
	}

	/**
	 * @see com.adobe.flexbuilder.project.IFlexLibraryProject#isLaunchableFile(org.eclipse.core.resources.IFile)
	 */
	public boolean isLaunchableFile( IFile file )
	{
		return false;
	}

	public URL getDefaultLaunchURL( LaunchMode launchMode, IFile file )
	{
		throw new UnsupportedOperationException( "Flex Library projects are not launchable" ); //$NON-NLS-1$
	}

	protected ActionScriptProjectSettings createDescription()
	{
		return new FlexLibraryProjectSettings( getProject() );
	}

	public XMLNamespaceManifestPath[] getManifestPaths()
	{
		List result = new ArrayList();
		XMLNamespaceManifestPath[] paths =
			getFlexLibraryProjectSettings().getManifestPaths();
		for( int i = 0; i < paths.length; i++ )
		{
			// Manifest paths from the settings are stored relative and are resolved against the
			// source folder before being returned; compiler-argument manifests are appended after
			// them.
			IPath path = resolvePathRelativeToSourceFolder( paths[i].getManifestPath() );
			XMLNamespaceManifestPath xmlNSPath =
				new XMLNamespaceManifestPath( paths[i].getXmlNamespace(), path );

			result.add( xmlNSPath );
		}

		result.addAll( getManifestPathsFromCompilerArguments() );

		return (XMLNamespaceManifestPath[])result.toArray( new XMLNamespaceManifestPath[0] );
	}

	/**
	 * Returns a clone of the FlexLibraryProjectSettings that can be changed independently. Before use, partners must
	 * call setProjectDescription with this modified object to update the Flex library project.
	 * 
	 * @return An IMutableFlexLibraryProjectSettings representing the settings for this Flex library project, suitable
	 *         for modifying.
	 */
	public IMutableFlexLibraryProjectSettings getFlexLibraryProjectSettingsClone()
	{
		// Synchronize on the project nature instead of the project
		synchronized( flexLibNature )
		{
			// Null when no settings have been loaded yet.
			if( description == null )
				return null;

			return (IMutableFlexLibraryProjectSettings)description.createClone();
		}
	}

	public IFlexLibraryProjectSettings getFlexLibraryProjectSettings()
	{
		return (IFlexLibraryProjectSettings)description;
	}

	protected void doSetProjectDescription( ActionScriptProjectSettings pd,
	                                        IProgressMonitor progress ) throws CoreException
	{
		// Rejecting other settings types keeps getFlexLibraryProjectSettings' cast valid.
		if( !( pd instanceof FlexLibraryProjectSettings ) )
		{
			throw new IllegalArgumentException( "Cannot apply settings from a different project type" );
		}

		super.doSetProjectDescription( pd, progress );
	}

	/**
	 * Adds the flex library-specific nature to the project.
	 * 
	 * @see FlexBasedProject#addNatures
	 */
	protected void addNatures( IProject eclipseProject, IProgressMonitor progress ) throws CoreException
	{
		// Add (or create and add) the flex library nature
		if( !eclipseProject.hasNature( FlexLibraryCore.NATURE_ID ) )
		{
			// add the flex library nature to the project
			IProjectDescription description = eclipseProject.getDescription();
			addNature( description, FlexLibraryCore.NATURE_ID );
			// The 3 ticks here are part of the caller's progress budget.
			eclipseProject.setDescription( description, 0, progress == null ? null
				: new SubProgressMonitor( progress, 3 ) );
		}

		// Fetched after setDescription so the nature instance exists even when it was just added.
		flexLibNature =
			(FlexLibraryNature)eclipseProject.getNature( FlexLibraryCore.NATURE_ID );

		// The library nature is added before the base natures are handled.
		super.addNatures( eclipseProject, progress );
	}

	protected void createMainApplication( IPath sourcePath,
	                                      IProject eclipseProject,
	                                      IProgressMonitor progress )
	{
		// Make sure the source folder exists since we're not creating main app
		IContainer srcContainer = getSourceContainer();
		if( !srcContainer.exists() )
		{
			try
			{
				// Create the parents first, then the folder itself.
				createParents( srcContainer, progress );
				// A project root cannot be created as a folder, so only IFolder containers are
				// created.
				if( srcContainer instanceof IFolder )
				{
					( (IFolder)srcContainer ).create( true, true, progress == null ? null
						: new SubProgressMonitor( progress, 1, 4 ) );
				}
			}
			catch( CoreException ce )
			{
			}
		}
	}

	public IFile getOutputReleaseSWFFile( IFile sourceMainApp )
	{
		// Library projects don't output SWFs
		return null;
	}

	public IFile getOutputDebugSWFFile( IFile sourceMainApp )
	{
		return getOutputDebugSWCFile();
	}

	public IFile getOutputDebugSWCFile()
	{
		// The library always builds to <project name>.swc in the output container; debug SWF
		// requests return this same file.
		Path outputPath = new Path( getProjectSettings().getProjectName() + ".swc" ); //$NON-NLS-1$
		return getOutputContainer().getFile( outputPath );
	}

	public Set getValidApplicationExtensions()
	{
		return EMPTYSET;
	}

	public String getDefaultApplicationExtension()
	{
		return null;
	}
}
