package com.adobe.flexbuilder.project.actionscript.internal;

import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.internal.Messages;
import com.adobe.flexbuilder.project.internal.PlayerTrustStore;
import com.adobe.flexbuilder.project.persist.PersistenceException;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.ResourceLocalizer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Implementation of {@link IActionScriptProject}.
 */
public class ActionScriptProject extends PlatformObject implements IActionScriptProject
{
    /**
     * Name of folder for No Player Detection HTML template.
     */
    public static final String NO_PLAYER_DETECTION_FOLDER = "no-player-detection"; //$NON-NLS-1$
    
    /**
     * Name of folder for Client-Side Player Detection HTML template.
     */
    public static final String CLIENT_SIDE_DETECTION_FOLDER = "client-side-detection"; //$NON-NLS-1$
    
    /**
     * Name of folder for Express Installation HTML template.
     */
    public static final String EXPRESS_INSTALLATION_FOLDER = "express-installation"; //$NON-NLS-1$

    /**
     * Name of folder for No Player Detection HTML template with history management.
     */
    public static final String NO_PLAYER_DETECTION_HISTORY_FOLDER = "no-player-detection-with-history"; //$NON-NLS-1$
    
    /**
     * Name of folder for Client-Side Player Detection HTML template with history management.
     */
    public static final String CLIENT_SIDE_DETECTION_HISTORY_FOLDER = "client-side-detection-with-history"; //$NON-NLS-1$
    
    /**
     * Name of folder for Express Installation HTML template with history management.
     */
    public static final String EXPRESS_INSTALLATION_HISTORY_FOLDER = "express-installation-with-history"; //$NON-NLS-1$

    /** String constant utf-8 */
    private static final String UTF_8 = "utf-8"; //$NON-NLS-1$

    /**
     * ActionScript project launchable root class name list 
     */
    protected static final String[] ACTIONSCRIPT_LAUNCHABLE_ROOT_CLASSES =
    {
            "flash.display.Sprite" //$NON-NLS-1$
    };

    /**
     * ActionScript project application root class name list 
     */
    protected static final String[] ACTIONSCRIPT_APPLICATION_ROOT_CLASSES =
    {
    };

    /**
     * The nature added to the project.
     */
    private ActionScriptNature actionScriptNature;

    /**
     * The description of the project.
     */
    protected ActionScriptProjectSettings description;

    /**
     * Only ActionScript files can be application files
     */
    private static final Set EXTENSIONS = new HashSet( 1 );
    
    /**
     * The extension set holds just ".as" and is returned to callers as the live shared set.
     */
    static
    {
        EXTENSIONS.add( ".as" ); //$NON-NLS-1$
    }

    /**
     * Constructs a new <code>ActionScriptProject</code>, creating and
     * initializing the underlying Eclipse project.
     * 
     * @param	description New ActionScript project description to use.
     * 
     * @param	createMain Whether to create the main application.
     * 
     * @param progressMonitor The progress monitor.
     *
     * @throws CoreException Thrown when problems encountered creating project.
     * 
     * @throws IllegalArgumentException Project description is a type which is not supported.
     */
    public ActionScriptProject( IMutableActionScriptProjectSettings description, boolean createMain,
            IProgressMonitor progressMonitor ) throws CoreException
    {
        // Only the concrete settings class is accepted, because the project stores and clones that
        // type directly.
        if ( !( description instanceof ActionScriptProjectSettings ) )
            throw new IllegalArgumentException();

        // Passing a null project means a new Eclipse project is created from the settings name.
        initialize( ( ActionScriptProjectSettings ) description, null, createMain, progressMonitor );
        
        // ensure the link between the Eclipse project and this instance
        ActionScriptCore.linkToEclipseProject( this, actionScriptNature.getProject() );
    }

    /**
     * Constructs a new <code>ActionScriptProject</code> on an existing
     * Eclipse project and initializes it.
     * 
     * @param	description New ActionScript project description to use.
     * 
     * @param   project The project resource to be used for the AS project.
     * 
     * @param progressMonitor The progress monitor.
     * 
     * @throws CoreException Thrown when problems encountered creating project.
     *
     * @throws IllegalArgumentException Project description is a type which is not supported.
     */
    public ActionScriptProject( IMutableActionScriptProjectSettings description, IProject project,
            IProgressMonitor progressMonitor ) throws CoreException
    {
        if ( !( description instanceof ActionScriptProjectSettings ) )
            throw new IllegalArgumentException();

        // The main application is always created when wrapping an existing project. It is skipped
        // if the file already exists.
        initialize( ( ActionScriptProjectSettings ) description, project, true, progressMonitor );
        
        // ensure the link between the Eclipse project and this instance
        ActionScriptCore.linkToEclipseProject( this, actionScriptNature.getProject() );
    }

    /**
     * Constructor for building an ActionScript project for an existing accessible
     * {@link IProject} that has a nature compatible with {@link com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature}.
     * 
     * @param   nature The actionScriptNature.
     */
    public ActionScriptProject( ActionScriptNature nature, IProgressMonitor progressMonitor ) throws CoreException
    {
        // Sets the nature before loading, because loadDescription asserts the nature and the
        // project are available.
        setActionScriptNature( nature );
        loadDescription( progressMonitor );
        
        // ensure the link between the Eclipse project and this instance
        ActionScriptCore.linkToEclipseProject( this, actionScriptNature.getProject() );
    }

    /**
     * Allows our associated Nature to set the nature once created (will contain
     * authoritative Project reference).
     * 
     * @param	actionScriptNature The nature.
     */
    private void setActionScriptNature( ActionScriptNature actionScriptNature )
    {
        assert actionScriptNature != null;
        // The nature is assigned once. Later changes must go through natureUpdated, which replaces
        // the field directly.
        assert this.actionScriptNature == null;
        this.actionScriptNature = actionScriptNature;
    }

    /**
     * Gets the nature for the project.
     * 
     * @return ActionScriptNature for the project.
     */
    protected ActionScriptNature getActionScriptNature()
    {
        return actionScriptNature;
    }

    /**
     * Called by nature when a new resource is being assigned (e.g. if a project is being
     * renamed).
     * 
     * @param	project New project resource.
     * 
     * @throws	CoreException Thrown when exceptions occur when initializing data for the new project.
     */
    public void natureUpdated( IProject project ) throws CoreException
    {
        // Re-reads the nature from the project, because after a rename the old nature's project
        // handle no longer names the live project. The nature must exist on the new project or the
        // cast fails.
        this.actionScriptNature = ( ActionScriptNature ) project.getNature( "com.adobe.flexbuilder.project.actionscriptnature" ); //$NON-NLS-1$
        // Runs after the nature is replaced, so getProject() already returns the renamed project
        // when the name and location are refreshed.
        this.description.updateNameLocation( getProject() );
        // fire notification on description change
        FlexProjectCore.getDefault().fireProjectDescriptionChanged( this );
    }

    /**
     * Creates the project using the specified project description.
     * 
     * @param actionScriptProjectSettings   A project description.
     * 
     * @param	shouldCreateMainApp Whether to create the main application.
     * 
     * @param progressMonitor Progress monitor.
     *
     * @throws CoreException Thrown if problems occur creating project resources.
     */
    private void initialize( ActionScriptProjectSettings actionScriptProjectSettings, IProject project,
            boolean shouldCreateMainApp, IProgressMonitor progressMonitor ) throws CoreException
    {
        if ( progressMonitor == null )
        {
            progressMonitor = new NullProgressMonitor();
        }

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        final boolean creatingProject;

        if ( project == null )
        {
            creatingProject = true;
            project = workspace.getRoot().getProject( actionScriptProjectSettings.getProjectName() );
        }
        else 
        {
            creatingProject = false;
            
            if ( !project.exists() )
            {
                throw createCoreException( Messages.getString( "ActionScriptProject.projectDoesNotExist" ), null ); //$NON-NLS-1$
            }
            
            // set the dynamic references
            project.getDescription().setDynamicReferences( actionScriptProjectSettings.computeDynamicReferences() );
        }
        
        final IProject targetProject = project;
        
        IWorkspaceRunnable runnable = new IWorkspaceRunnable()
        {
            public void run( IProgressMonitor progressMonitor ) throws CoreException
            {
                // The 22 units are 1 at start, plus 3 each for create, open, natures, charset,
                // description, main application and template. Steps that are skipped leave their
                // units unused.
                progressMonitor.beginTask( Messages.getString( "ActionScriptProject.creatingProject" ), //$NON-NLS-1$
                        22 );
                progressMonitor.worked( 1 );

                try
                {
                    if ( creatingProject )
                    {
                        IProjectDescription description = actionScriptProjectSettings.createProjectDescription();
                        targetProject.create( description, new SubProgressMonitor( progressMonitor, 3 ) );
                    }
    
                    targetProject.open( new SubProgressMonitor( progressMonitor, 3 ) );
                    
    
                    // The nature must be added before setProjectDescription. That path uses
                    // actionScriptNature for locking and getProject(), and would fail while the
                    // field is still null.
                    addNatures( targetProject, progressMonitor );
    
                    if ( creatingProject )
                    {
                        // use utf-8 as the project's default charset
                        targetProject.setDefaultCharset( UTF_8, new SubProgressMonitor( progressMonitor, 3 ) );
                    }
                    
                    setProjectDescription( actionScriptProjectSettings, new SubProgressMonitor( progressMonitor, 3 ) );
    
                    if ( shouldCreateMainApp )
                    {
                        // create the main application file
                        createMainApplication( actionScriptProjectSettings.getMainApplicationPath(), targetProject,
                                new SubProgressMonitor( progressMonitor, 3 ) );
                    }
                    
                    if ( creatingProject )
                    {
                        updateHtmlTemplateFolder( new SubProgressMonitor( progressMonitor, 3 ) );
                    }
                }
                finally
                {
                    progressMonitor.done();
                }
            }
        };
        
        // The create rule on the root covers creating a new project and touching the other
        // projects referenced by the description.
        ISchedulingRule rule = workspace.getRuleFactory().createRule( workspace.getRoot() );
        FlexWorkspaceRunner.run( runnable, rule, IWorkspace.AVOID_UPDATE, progressMonitor );
    }

    /**
     * @see com.adobe.flexbuilder.project.IFlexProject#getProjectType()
     */
    public String getProjectType()
    {
        return "actionScript"; //$NON-NLS-1$
    }

    /**
     * @see com.adobe.flexbuilder.project.IFlexProject#getValidApplicationExtensions()
     */
    public Set getValidApplicationExtensions()
    {
        return EXTENSIONS;
    }

    /**
     * @see com.adobe.flexbuilder.project.IFlexProject#getDefaultApplicationExtension()
     */
    public String getDefaultApplicationExtension()
    {
        return ".as"; //$NON-NLS-1$
    }

    /**
     * @see com.adobe.flexbuilder.project.IFlexProject#isLaunchable()
     */
    public boolean isLaunchable()
    {
        return true;
    }

    /**
     * @see com.adobe.flexbuilder.project.IWebProject#isWebLaunchable()
     */
    public boolean isWebLaunchable()
    {
        return isLaunchable();
    }
    
    /**
     * @see com.adobe.flexbuilder.project.IFlexProject#isLaunchableFile(org.eclipse.core.resources.IFile)
     */
    public boolean isLaunchableFile( IFile file )
    {
        String extension = file.getFileExtension();
        
        if ( extension == null )
        {
            // A file with no extension is treated as an empty extension, so isLaunchableExtension
            // gets no null.
            extension = ""; //$NON-NLS-1$
        }

        // A file is launchable only when it sits directly in the source container. Files in
        // subfolders of the source folder are not launchable.
        return ( isLaunchableExtension( extension ) && ( file.getParent().equals( getSourceContainer() ) ) );
    }

    /**
     * @see com.adobe.flexbuilder.project.IFlexProject#getLaunchableRootClasses()
     */
    public String[] getLaunchableRootClasses()
    {
        return ACTIONSCRIPT_LAUNCHABLE_ROOT_CLASSES;
    }

    /**
     * @see com.adobe.flexbuilder.project.IFlexProject#getApplicationRootClasses()
     */
    public String[] getApplicationRootClasses()
    {
        return ACTIONSCRIPT_APPLICATION_ROOT_CLASSES;
    }

    /**
     * Subclasses can override.
     */
    protected boolean isLaunchableExtension( String extension )
    {
        return extension.equalsIgnoreCase( "as" ); //$NON-NLS-1$
    }

    /**
     * @see com.adobe.flexbuilder.project.IFlexProject#isToolCompile()
     */
    public boolean isToolCompile()
    {
        return true;
    }
    
    /**
     * 
     * @see com.adobe.flexbuilder.project.actionscript.IActionScriptProject#createMainApplication(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void createMainApplication( IProgressMonitor progressMonitor )
    {
        // getProjectSettings may be null until the description is loaded. This overload then
        // fails, so it needs a loaded project.
        createMainApplication( getProjectSettings().getMainApplicationPath(), actionScriptNature.getProject(), progressMonitor );
    }
    
    /**
     * Creates the main application file and directory.
     * 
     * @param mainApplicationPath Main application path.
     * 
     * @param project Project used to create the main application file.
     * 
     * @param progressMonitor Progress monitor.
     */
    protected void createMainApplication( final IPath mainApplicationPath, final IProject project,
            final IProgressMonitor progressMonitor )
    {
        if ( progressMonitor != null )
        {
            progressMonitor.beginTask( Messages.getString( "ActionScriptProject.creatingMainApplication" ), 20 ); //$NON-NLS-1$
        }
        
        try
        {
            // The main path is taken relative to the source container, not to the project root.
            final IFile mainFile = getSourceContainer().getFile( mainApplicationPath );
            
            // An existing main file is never overwritten.
            if ( !mainFile.exists() )
            {
                try
                {
                    // When parent creation fails, the method returns without trying to create the
                    // file.
                    createParents( mainFile, ( progressMonitor == null )? null : new SubProgressMonitor( progressMonitor, 10 ) );
                }
                catch ( final CoreException coreException )
                {
                    FlexProjectCore.log( "Could not create main application file " + mainApplicationPath, coreException ); //$NON-NLS-1$
                    
                    return;
                }
                
                try   
                {
                    // The default contents are always encoded as UTF-8, to match the project's
                    // default charset set in initialize.
                    mainFile.create( new ByteArrayInputStream( getDefaultApplicationContents( mainApplicationPath ).getBytes( UTF_8 ) ),
                        true, ( progressMonitor == null )? null : new SubProgressMonitor( progressMonitor, 10 ) );
                }
                catch ( final CoreException coreException )
                {
                        FlexProjectCore.log( "Could not create main application file " + mainApplicationPath, coreException ); //$NON-NLS-1$
                }
                catch ( final UnsupportedEncodingException unsupportedEncodingException )
                {
                    FlexProjectCore.log( "Could not encode contents as utf-8", unsupportedEncodingException ); //$NON-NLS-1$
                }
            }
        }
        finally
        {
            if ( progressMonitor != null )
            {
                progressMonitor.done();
            }
        }
    }
    
    /**
     * Ensure all the specified resource's parents are created. Parent resources up to but not including the
     * first existing container are found and created. If the resource's first parent (i.e. only one above the resource) exists, 
     * then the methods does nothing.
     * 
     * @param resource Resource to create parents.
     * 
     * @param progressMonitor Progress monitor.
     *
     * @throws CoreException Thrown if problems occur createing parent resources.
     */
    protected static void createParents( IResource resource, IProgressMonitor progressMonitor ) throws CoreException
    {
        IContainer container = resource.getParent();
        List parents = new ArrayList();
        
        // Walks up until an existing container is found. The project always exists by this point,
        // so the loop ends at the latest at the project. The list runs outermost first, so parents
        // are created before their children.
        while ( !container.exists() )
        {
            parents.add( 0, container );
            container = container.getParent();
        }
        
        if ( progressMonitor != null )
        {
            progressMonitor.beginTask( Messages.getString( "ActionScriptProject.creatingDirectories" ), parents.size() ); //$NON-NLS-1$
        }

        try
        {
            for ( Iterator iter = parents.iterator(); iter.hasNext(); )
            {
                container = ( IContainer ) iter.next();
                
                if ( container instanceof IFolder )
                {
                    IFolder folder = ( IFolder ) container;
                    
                    if ( !folder.exists() )
                    {
                        // The ticks of 1 and the style 4, which is
                        // SubProgressMonitor.SUPPRESS_SUBTASK_LABEL, keep the labels of nested
                        // tasks out of this monitor.
                        folder.create( true, true, ( progressMonitor == null )? null : new SubProgressMonitor( progressMonitor, 1, 4 ) );
                    }
                }
            }
        }
        finally
        {
            if ( progressMonitor != null )
            {
                progressMonitor.done();
            }
        }
    }
    
    /**
     * Gets the default contents of a new application file.
     *
     * @param applicationPath Path of the application file.
     *
     * @return Default application file contents.
     */
    public String getDefaultApplicationContents(IPath applicationPath )
    {
        return ActionScriptCore.getDefaultApplicationFileContents( applicationPath );
    }

    /**
     * Adds a nature to the specified project description.
     *
     * @param description Project description which nature is added to.
     * @param natureID ID of nature to add.
     */
    protected static void addNature( IProjectDescription description, String natureID )
    {
        String[] natures = description.getNatureIds();
        String[] newNatures;
        
        // Returns without change when the nature is already present. Otherwise the new ID is
        // appended after the existing IDs in their order.
        if ( natures.length > 0 )
        {
            // verify that project nature doesn't already exist
            for ( int index = 0; index < natures.length; index++ )
            {
                if ( natureID.equals( natures[ index ] ) )
                {
                    return;
                }
            }

            newNatures = new String[ natures.length + 1 ];
            System.arraycopy( natures, 0, newNatures, 0, natures.length );
            newNatures[ natures.length ] = natureID;
        }
        else
        {
            newNatures = new String[ 1 ];
            newNatures[ 0 ] = natureID;
        }

        description.setNatureIds( newNatures );
    }
    
    /**
     * Determines whether the output folder exists and creates it if necessary.
     *
     * @param progressMonitor Progress monitor.
     *
     * @throws CoreException Thrown if exception occurs checking output folder.
     */
    public void checkOutputFolder( IProgressMonitor progressMonitor ) throws CoreException
    {
        createOutputDirectory( progressMonitor );
    }

    /**
     * Deletes the current HTML template folder files in the project and then
     * creates a new HTML template folder with the latest content. If the project
     * description specifies that html wrappers should not be generated the
     * HTML template folder will be removed from the underlying project.
     *
     * @param progressMonitor Progress monitor.
     *
     * @throws CoreException Thrown if problems are encountered updating the HTML template folder.
     */
    public void recreateHtmlTemplateFolder( IProgressMonitor progressMonitor ) throws CoreException
    {
        IWorkspaceRunnable runnable = new IWorkspaceRunnable()
        {
            public void run( IProgressMonitor progressMonitor ) throws CoreException
            {
                updateHtmlTemplateFolder( progressMonitor );
            }
        };
        
        ISchedulingRule rule = getProject().getWorkspace().getRuleFactory().modifyRule( getProject() );
        FlexWorkspaceRunner.run( runnable, rule, IWorkspace.AVOID_UPDATE, progressMonitor );
    }

    /**
     * @see com.adobe.flexbuilder.project.IFlexProject#getProject()
     */
    public IProject getProject()
    {
        return actionScriptNature.getProject();
    }

    /**
     * Loads the project description for the project.
     *
     * @param progressMonitor Progress monitor.
     * 
     * @throws CoreException Thrown when problems loading the project desicription for the project.
     */
    public synchronized void loadDescription( IProgressMonitor progressMonitor ) throws CoreException
    {
        if ( progressMonitor == null )
        {
            progressMonitor = new NullProgressMonitor();
        }

        progressMonitor.beginTask( Messages.getString( "FlexProject.loadingProjectDescription" ), 2 ); //$NON-NLS-1$

        try
        {
            // This runs only once per instance, from the nature constructor. A second load would
            // trip the assertion and reapply the settings.
            assert description == null : "should not load description twice"; //$NON-NLS-1$
            assert actionScriptNature != null : "should be set by this point"; //$NON-NLS-1$
            assert getProject() != null : "followed by this point"; //$NON-NLS-1$
    
            doSetProjectDescription( createDescription(), new SubProgressMonitor( progressMonitor, 2 ) );
        }
        catch ( final PersistenceException persistenceException )
        {
            final String title = Messages.getString( "ActionScriptProject.errorLoadingProjectTitle" ); //$NON-NLS-1$
            final String message = Messages.getString( "ActionScriptProject.errorLoadingProject" ); //$NON-NLS-1$
            
            // Only display a message if this isn't a transient project exception
            if ( !ActionScriptCore.isTransientProjectException( persistenceException ) )
            {
                // The dialog goes through asyncExec because loading can run off the UI thread. The
                // exception is still thrown whether or not the dialog is shown.
                Display.getDefault().asyncExec( new Runnable()
                {
                    public void run()
                    {
                        MessageDialog.openWarning( null, title, message );
                    }
                } );
            }
            
            throw createCoreException( title, persistenceException );
        }
        finally
        {
            progressMonitor.done();
        }    
    }

    /**
     * Creates a new project description for the project.
     *
     * @return Project description for the project.
     */
    protected ActionScriptProjectSettings createDescription()
    {
        return new ActionScriptProjectSettings( getProject() );
    }

    /** 
     * @see com.adobe.flexbuilder.project.IFlexProject#getLibraryPathFlattened()
     */
    public IClassPathEntry[] getLibraryPathFlattened()
    {
        IClassPathEntry[] directLibraries = getProjectSettings().getLibraryPath();
        ArrayList libraries = new ArrayList( directLibraries.length );
        
        for ( int j = 0; j < directLibraries.length; j++ )
        {
            // Entries that have child libraries are replaced by those children. Entries with null
            // children are kept as they are. This flattens only one level.
            IClassPathEntry[] childLibraries = directLibraries[ j ].getChildLibraries( getProjectSettings().getSourceAttachmentPaths() );
            
            if ( childLibraries != null )
            {
                for ( int i = 0; i < childLibraries.length; i++ )
                {
                    libraries.add( childLibraries[ i ] );
                }
            }
            else
            {
                libraries.add( directLibraries[ j ] );
            }
        }
        
        return ( IClassPathEntry[] ) libraries.toArray( new IClassPathEntry[ libraries.size() ] );
    }

    /** 
     * @see com.adobe.flexbuilder.project.IFlexProject#getMainApplication()
     */
    public IFile getMainApplication()
    {
        return getSourceContainer().getFile( getProjectSettings().getMainApplicationPath() );
    }

    /** 
     * @see com.adobe.flexbuilder.project.IFlexProject#getOutputReleaseSWFFile(org.eclipse.core.resources.IFile)
     */
    public IFile getOutputReleaseSWFFile( IFile sourceFile )
    {
        IPath relativePathToApplication = getSourceRelativePath( sourceFile );
        IPath deploySWFPathToApplication = LaunchMode.RUN.toSWFLaunchPath( relativePathToApplication );
        
        return getOutputContainer().getFile( deploySWFPathToApplication );
    }

    /** 
     * @see com.adobe.flexbuilder.project.IFlexProject#getOutputReleaseHTMLFile(org.eclipse.core.resources.IFile)
     */
    public IFile getOutputReleaseHTMLFile( IFile sourceFile )
    {
        // Without HTML wrappers there is no HTML output, so null is returned. The debug variant
        // below does the same.
        if ( !getProjectSettings().isGenerateHTMLWrappers() )
        {
            return null;
        }
        else
        {
            IPath relativePathToApplication = getSourceRelativePath( sourceFile );
            IPath deployHTMLPathToApplication = LaunchMode.RUN.toHTMLLaunchPath( relativePathToApplication );
            
            return getOutputContainer().getFile( deployHTMLPathToApplication );
        }
    }

    /** 
     * @see com.adobe.flexbuilder.project.IFlexProject#getOutputDebugSWFFile(org.eclipse.core.resources.IFile)
     */
    public IFile getOutputDebugSWFFile( IFile sourceFile )
    {
        IPath relativePathToApplication = getSourceRelativePath( sourceFile );
        IPath launchSWFPathToApplication = LaunchMode.DEBUG.toSWFLaunchPath( relativePathToApplication );
        
        return getOutputContainer().getFile( launchSWFPathToApplication );
    }

    /** 
     * @see com.adobe.flexbuilder.project.IFlexProject#getOutputDebugHTMLFile(org.eclipse.core.resources.IFile)
     */
    public IFile getOutputDebugHTMLFile( IFile sourceFile )
    {
        if ( !getProjectSettings().isGenerateHTMLWrappers() )
        {
            return null;
        }
        else
        {
            IPath relativePathToApplication = getSourceRelativePath( sourceFile );
            IPath launchHTMLPathToApplication = LaunchMode.DEBUG.toHTMLLaunchPath( relativePathToApplication );
            
            return getOutputContainer().getFile( launchHTMLPathToApplication );
        }
    }

    /** 
     * @see com.adobe.flexbuilder.project.IFlexProject#getSourceContainer()
     */
    public IContainer getSourceContainer()
    {
        // A null or empty source folder means sources live in the project root.
        if ( ( getProjectSettings().getSourceFolder() == null ) || 
             ( getProjectSettings().getSourceFolder().segmentCount() == 0 ) )
        {
            return getProject();
        }
        else
        {
            return getProject().getFolder( getProjectSettings().getSourceFolder() );
        }
    }

    /** 
     * @see com.adobe.flexbuilder.project.IWebProject#getDefaultLaunchURL(com.adobe.flexbuilder.project.LaunchMode, org.eclipse.core.resources.IFile)
     */
    public URL getDefaultLaunchURL( LaunchMode launchMode, IFile file )
    {
        IPath launchPath = getLaunchPath( launchMode, file );
        IContainer container = getOutputContainer();
        // A configured root URL takes precedence over a file URL into the output folder.
        URL rootLaunchURL = getRootLaunchURL( launchPath );
        
        if ( rootLaunchURL != null )
        {
            return rootLaunchURL;
        }

        try
        {	
            IPath location = container.getLocation();
            IPath absolutePath = location.append( launchPath );

            if ( absolutePath.isUNC() )
            {
                // need to special-case UNC paths.
                // basically the approach is to transform a path of the form: 
                //
                //   file://ServerName/path
                //
                // to 
                //
                //   file:///////ServerName/path

                String urlString = absolutePath.toFile().toURL().toExternalForm();
                urlString = urlString.substring( 0, 5 ) + "/////" + urlString.substring( 5 ); //$NON-NLS-1$

                return new URL( urlString );
            }
            else
            {
                return absolutePath.toFile().toURI().toURL();
            }
        }
        catch ( MalformedURLException malformedURLException )
        {
            FlexProjectCore.log( "Could not get default launch URL", malformedURLException ); //$NON-NLS-1$
                
            return null;
        }
    }
    
    /**
     * Gets the launch path of the file for the given launch mode: the HTML
     * wrapper path if HTML wrappers are generated, otherwise the SWF path.
     * 
     * @param launchMode Launch mode.
     * 
     * @param file Application file.
     * 
     * @return Launch path.
     */
    protected IPath getLaunchPath( LaunchMode launchMode, IFile file )
    {
        IPath relativePathToApplication = getSourceRelativePath( file ); 
        IPath launchPath;
        
        if ( getProjectSettings().isGenerateHTMLWrappers() )
        {
            launchPath = launchMode.toHTMLLaunchPath( relativePathToApplication );
        }
        else
        {
            launchPath = launchMode.toSWFLaunchPath( relativePathToApplication );
        }
        
        return launchPath;
    }
    
    /**
     * Based on the path of the file, return any project-wide root URL/default port combination.
     * 
     * @param launchPath The launch path.
     * 
     * @return an URL which launches relative to a server root.
     */
    protected URL getRootLaunchURL( IPath launchPath )
    {
        String rootURL = getProjectSettings().getRootURL();
        
        if ( rootURL != null && rootURL.length() > 0 ) 
        {
            // normalize
            String urlString = ( rootURL.endsWith( "/" ) ) ? rootURL : rootURL + "/"; //$NON-NLS-1$ //$NON-NLS-2$
            
            // build up a new string, representing the URL
            String[] segments = launchPath.segments();
            int segmentCount = segments.length;
            
            for ( int i = 0; i < segmentCount; i++ )
            {
                if ( i > 0 ) 
                {
                    urlString += "/"; //$NON-NLS-1$
                }
                
                urlString += segments[ i ];
            }

            try
            {
                return new URL( urlString );
            }
            catch ( MalformedURLException malformedURLException )
            {
                FlexProjectCore.log( "Could not get default launch URL", malformedURLException ); //$NON-NLS-1$
                
                return null;
            }
        }
        
        return null;
    }
    
    /**
     * @see com.adobe.flexbuilder.project.IFlexProject#getOutputContainer()
     */
    public IContainer getOutputContainer()
    {
        IPath outputFolder = getProjectSettings().getOutputFolder();

        // This assumes getOutputFolder is never null. A null value here would throw, even though
        // other methods accept null.
        if ( outputFolder.segmentCount() == 0 )
        {
            return getProject();
        }
        else
        {
            return getProject().getFolder( outputFolder );
        }
    }

    /** 
     * @see com.adobe.flexbuilder.project.IFlexProject#getApplicationFiles()
     */
    public IFile[] getApplicationFiles()
    {
        IContainer sourceContainer = getSourceContainer();
        IPath[] mxmlPaths = getProjectSettings().getApplicationPaths();
        int length = mxmlPaths.length;
        IFile[] files = new IFile[ length ];

        for ( int index = 0; index < length; index++ )
        {
            files[ index ] = sourceContainer.getFile( mxmlPaths[ index ] );
        }

        return files;
    }

    /**
     * Determines if the two paths are equal. This is different then performing:
     * <code>path1.equals( path2 )</code> because one of the paths may be 
     * <code>null</code>.
     *
     * @param path1 First path to check for equality.
     * @param path2 Second path to check for equality.
     *
     * @return Returns <code>true</code> if both paths are equal; 
     * <code>false</code> otherwise.
     */
    protected boolean areEqual( IPath path1, IPath path2 )
    {
        // Two null paths count as equal. A single null makes the paths unequal.
        if ( path1 == null )
        {
            if ( path2 == null )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else if ( path2 == null )
        {
            return false;
        }
        
        return path1.equals( path2 );
    }

    /**
     * Determines if the output directory can be deleted for the currently
     * set project description.
     *
     * @param description Project description to check if
     * the output directory can be deleted in.
     *
     * @return Returns <code>true</code> if the output directory can be 
     * deleted; <code>false</code> if the output directory cannot be
     * deleted.
     */
    protected boolean canDeleteOutputDirectory( IActionScriptProjectSettings description )
    {
        if ( description == null )
        {
            return true;
        }
        
        IPath currentOutputFolder = description.getOutputFolder();
        
        // With no old output folder there is nothing to protect, so deletion is allowed.
        // deleteOutputDirectory then finds nothing to delete.
        if ( currentOutputFolder == null )
        {
            return true;
        }

        // if the new output folder lies inside the current output folder then
        // the current output directory cannot be deleted
        return !currentOutputFolder.isPrefixOf( getProjectSettings().getOutputFolder() );
    }
    
    /**
     * Creates all the ancestor directories of the specified file. Ancestor directories
     * created when the resource does not already exist.
     *
     * <p>The parent is only created if the parent is the immediate parent (i.e. 
     * there is only one level of parent to create) if <code>createAll</code> is
     * <code>false</code>. If <code>createAll</code> is <code>true</code> all ancestor directories
     * will be created if necessary.</p> 
     *
     * @param file The file to get the parent resource from.
     *
     * @param progressMonitor Progress monitor.
     * 
     * @param createAll Whether all ancestor directories should be created.
     * 
     * @throws CoreException Thrown if any problems occur creating ancestor directories.
     */
    protected void createAncestors( IFolder file, IProgressMonitor progressMonitor, boolean createAll )
            throws CoreException
    {
        if ( createAll )
        {
            List parentList = new ArrayList();
            IContainer parent = file.getParent();
            
            // Only missing folders are collected. The walk stops at the project or at the first
            // existing folder.
            while ( parent instanceof IFolder && !parent.exists() )
            {
                parentList.add( 0, parent );
                parent = parent.getParent();
            }
    
            // The createAll branch requires a monitor. Callers that pass null must use
            // createAll=false.
            assert progressMonitor != null : "Progress monitor cannot be null"; //$NON-NLS-1$
            
            progressMonitor.beginTask( Messages.getString( "ActionScriptProject.creatingFolders" ), //$NON-NLS-1$
                    parentList.size() );
    
            try
            {
                Iterator iter = parentList.iterator();
                
                while ( iter.hasNext() )
                {
                    // Cancelling leaves the remaining ancestors uncreated and returns without an
                    // error.
                    if ( progressMonitor.isCanceled() )
                    {
                        return;
                    }
                    
                    IFolder folder = ( IFolder ) iter.next();
                    
                    folder.create( true, true, new SubProgressMonitor( progressMonitor, 1 ) );
                }
            }
            finally
            {
                progressMonitor.done();
            }
        }
        else
        {
            // Only creates the parent folder (only one level up) on disk.
            IContainer parent = file.getParent();
            if ( parent instanceof IFolder && !parent.exists() )
            {
                // This makes only the local directory, not a workspace folder. The workspace
                // learns of it on the next refresh, and createLink's FORCE tolerates the mismatch.
                parent.getLocation().toFile().mkdirs();
            }
        }
    }

    /**
     * Updates the HTML template folder based on the settings specified
     * in the project description.
     *
     * @param progressMonitor Progress monitor.
     *
     * @throws CoreException Thrown if any problems are encountered updating the
     * HTML template folder. 
     */
    protected void updateHtmlTemplateFolder( IProgressMonitor progressMonitor ) throws CoreException
    {
        IWorkspaceRunnable runnable = new IWorkspaceRunnable()
        {
            public void run( IProgressMonitor progressMonitor ) throws CoreException
            {
                progressMonitor.beginTask( MessageFormat.format(
                    Messages.getString( "ActionScriptProject.creatingHtmlTemplateDirectory" ), //$NON-NLS-1$
                    new Object[] { "html-template" } ), //$NON-NLS-1$
                    17 );

                try
                {
                    IFolder sourceHTMLTemplateFolder = getProject().getFolder( "html-template" ); //$NON-NLS-1$
                    IActionScriptProjectSettings description = getProjectSettings();
                    String htmlTemplateFolderName;
                    
                    // Three switches select one of six template folders: player version check,
                    // then express install (only when the check is on), then history management.
                    if ( description.isHTMLPlayerVersionCheck() )
                    {
                        if ( description.isHTMLExpressInstall() )
                        {
                            if ( description.isEnableHistoryManagement() )
                            {
                                htmlTemplateFolderName = EXPRESS_INSTALLATION_HISTORY_FOLDER;
                            }
                            else
                            {
                                htmlTemplateFolderName = EXPRESS_INSTALLATION_FOLDER;
                            }
                        }
                        else
                        {
                            if ( description.isEnableHistoryManagement() )
                            {
                                htmlTemplateFolderName = CLIENT_SIDE_DETECTION_HISTORY_FOLDER;
                            }
                            else
                            {
                                htmlTemplateFolderName = CLIENT_SIDE_DETECTION_FOLDER;
                            }
                        }
                    }
                    else
                    {
                        if ( description.isEnableHistoryManagement() )
                        {
                            htmlTemplateFolderName = NO_PLAYER_DETECTION_HISTORY_FOLDER;
                        }
                        else
                        {
                            htmlTemplateFolderName = NO_PLAYER_DETECTION_FOLDER;
                        }
                    }

                    // ensure html templates are copied
                    FlexProjectCore.getDefault().ensureDefaultHTMLTemplatesCopied( new SubProgressMonitor( progressMonitor, 5 ) );

                    // locate the copied html templates in the plug-in's state location
                    File workspaceHTMLTemplatesFolder = new ResourceLocalizer().getFileInStateLocation( FlexProjectCore.getDefault(), "html-templates" ); //$NON-NLS-1$
                    File detectionHTMLTemplatesFolder = new File( workspaceHTMLTemplatesFolder, htmlTemplateFolderName );
                    
                    // this method assumes that the default html templates have already been copied to the workspace
                    IFolder destinationHTMLTemplateFolder = getProject().getFolder( "html-template" ); //$NON-NLS-1$
                    
                    // if the project description specifies that the HTML wrappers should be generated
                    // then copy each file from the detection HTML template folder to the eclipse HTML 
                    // template folder
                    if ( description.isGenerateHTMLWrappers() )
                    {
                        // Ancestors are created first, so that the creation of "html-template"
                        // below cannot fail on a missing parent. For a top-level folder the list
                        // is empty.
                        createAncestors( sourceHTMLTemplateFolder, new SubProgressMonitor( progressMonitor, 1 ), true );
                        
                        if ( !sourceHTMLTemplateFolder.exists() )
                        {
                            sourceHTMLTemplateFolder.create( true, true, new SubProgressMonitor( progressMonitor, 1 ) );
                        }
                        else
                        {
                            progressMonitor.worked( 1 );
                        }
                        
                        // Old files are cleared first. file.create fails on a file that already
                        // exists, so copying into a non-empty folder would break.
                        deleteFolderContents( destinationHTMLTemplateFolder, new SubProgressMonitor( progressMonitor, 5 ) );

                        copyFolder( detectionHTMLTemplatesFolder, destinationHTMLTemplateFolder,
                                new SubProgressMonitor( progressMonitor, 5 ) );
                    }
                    else
                    {
                        if ( sourceHTMLTemplateFolder.exists() )
                        {
                            // if the HTML template folder exists for the project delete it
                            sourceHTMLTemplateFolder.delete( true, new SubProgressMonitor( progressMonitor, 12 ) );
                        }
                        else
                        {
                            progressMonitor.worked( 12 );
                        }
                    }
                }
                finally
                {
                    progressMonitor.done();
                }
            }
        };

        ISchedulingRule rule = getProject().getWorkspace().getRuleFactory().modifyRule( getProject() );
        
        // The inner runnable nests inside callers already holding a broader rule, such as the root
        // rule in initialize, so only a project modify rule is requested here.
        FlexWorkspaceRunner.run( runnable, rule, IResource.NONE, progressMonitor );
    }
    
    /**
     * Deletes the contents of the specified folder.
     *
     * @param folder Folder to delete the contents fron.
     *
     * @param progressMonitor Progress monitor.
     * 
     * @throws CoreException Thrown if problems occur deleting the contents.
     */
    private static void deleteFolderContents( IFolder folder, SubProgressMonitor progressMonitor )
            throws CoreException
    {
        if ( folder.exists() )
        {
            IResource[] resources = folder.members();

            progressMonitor.beginTask( Messages.getString( "ActionScriptProject.deletingFolderContents" ), //$NON-NLS-1$
                    resources.length );
            
            try
            {
                // Cancelling stops the deletion part way through and leaves the remaining members
                // in place.
                for ( int i = 0; ( i < resources.length ) && !progressMonitor.isCanceled(); i++ )
                {
                    resources[ i ].delete( true, new SubProgressMonitor( progressMonitor, 1 ) );
                }
            }
            finally
            {
                progressMonitor.done();
            }
        }
    }
    
    /**
     * Copies the contents of the specified folder to the destination folder.
     *
     * @param source  Source folder.
     * @param destination Destination folder.
     * @param progressMonitor Progress monitor.
     * @throws CoreException Thrown when any problems occur copying the folder's contents.
     */
    private static void copyFolder( File source, IFolder destination, SubProgressMonitor progressMonitor )
            throws CoreException
    {
        if ( source.exists() )
        {
            // listFiles returns null on an I/O error, which would fail on files.length. One extra
            // unit counts the creation of the destination folder.
            File[] files = source.listFiles();

            progressMonitor.beginTask( Messages.getString( "ActionScriptProject.copyingFolder" ), //$NON-NLS-1$
                    files.length + 1 );

            try
            {
                if ( !destination.exists() )
                {
                    destination.create( true, true, new SubProgressMonitor( progressMonitor, 1 ) );
                }
                else
                {
                    progressMonitor.worked( 1 );
                }
                
                for ( int i = 0; ( i < files.length ) && !progressMonitor.isCanceled(); i++ )
                {
                    if ( files[ i ].isDirectory() )
                    {
                        // Subfolders are copied recursively, and each one counts as a single unit
                        // of this level's progress.
                        copyFolder( files[ i ], destination.getFolder( files[ i ].getName() ),
                                new SubProgressMonitor( progressMonitor, 1 ) );
                    }
                    else
                    {
                        InputStream inputStream = null;
                        
                        try
                        {
                            inputStream = new FileInputStream( files[ i ] );
                            IFile file = destination.getFile( files[ i ].getName() );
    
                            // force=true lets creation proceed even if the local file system is
                            // out of sync. An existing target file still makes this throw.
                            file.create( inputStream, true, new SubProgressMonitor( progressMonitor, 1 ) );
                        }
                        catch ( FileNotFoundException fileNotFoundException )
                        {
                            FlexProjectCore.log( "Error copying folder", fileNotFoundException ); //$NON-NLS-1$
                        }
                        finally
                        {
                            if ( inputStream != null )
                            {
                                try
                                {
                                    inputStream.close();
                                }
                                catch ( IOException ioException )
                                {
                                    FlexProjectCore.log( "Error copying folder", ioException ); //$NON-NLS-1$
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                progressMonitor.done();
            }
        }        
    }
    
    /**
     * Updates Flash Player's trust file with the location of the
     * project's output folder.
     *
     * @param progressMonitor Progress monitor.
     */
    protected void updateProjectTrustFile( IProgressMonitor progressMonitor )
    {
        // getRealOutputLocation returns null when no output folder is set. This method then fails
        // on matchingFirstSegments, so callers reach it only after the output folder was set.
        final IPath outputLocation = getRealOutputLocation();
        IPath defaultProjectLocation = FlexProjectCore.getDefaultProjectLocation();
        
        // True when every segment of the default project location starts the output location. Such
        // output is covered by the workspace-wide trust path, so only that path needs to be
        // ensured.
        if ( outputLocation.matchingFirstSegments( defaultProjectLocation ) == defaultProjectLocation.segmentCount() )
        {
            try
            {
                // The workspace trust update is scheduled only when the store lacks the default
                // location. This avoids repeated rewrites on every settings change.
                if ( !PlayerTrustStore.getInstance().containsWorkspaceTrustPath( defaultProjectLocation.toOSString() ) )
                {
                    FlexProjectCore.scheduleWorkspaceTrustFileUpdate();
                }
            }
            catch ( IOException ioException )
            {
                FlexProjectCore.log( "Failed to update Flash Player trust file for project " + 
                        getProjectSettings().getProjectName(), ioException );
            }
        }
        else
        {
            // the location of the output folder is not in the workspace trust 
            // path for the workspace so add it to the trust file
            
            Job updateProjectTrustFileJob = new Job( Messages.getString( "ActionScriptProject.updatingProjectPlayerTrustFile" ) ) //$NON-NLS-1$
            {
                protected IStatus run( IProgressMonitor progressMonitor )
                {
                    try
                    {
                        PlayerTrustStore.getInstance().setProjectTrustPath( ActionScriptProject.this,
                                outputLocation.toOSString() );
                    }
                    catch ( IOException ioException )
                    {
                        FlexProjectCore.log( "Failed to update Flash Player trust file for project " + 
                                getProjectSettings().getProjectName(), ioException );
                    }
                    
                    return Status.OK_STATUS;
                }
            };
            
            updateProjectTrustFileJob.schedule();
        }
    }

    /**
     * Gets the complete output folder location.
     *
     * @return Complete output folder location or <code>null</code> if no
     * output folder is currently defined.
     */
    private IPath getRealOutputLocation()
    {
        IPath location = getProjectSettings().getOutputFolderLocation();

        if ( location == null )
        {
            IPath outputFolder = getProjectSettings().getOutputFolder();

            if ( outputFolder == null )
            {
                return null;
            }
            else
            {
                IContainer outputContainer = ( outputFolder.segmentCount() > 0 )
                    ? getProject().getFolder( outputFolder )
                    : getProject();
                
                location = outputContainer.getLocation();
                // A project-relative container of an open project always has a local location.
                assert location != null;
            }
        }
        else
        {
            // A stored location may use path variables. It is resolved to an absolute file system
            // path before use.
            location = ResourcesPlugin.getWorkspace().getPathVariableManager().resolvePath( location );
        }
        
        return location;
    }
    
    /**
     * Removes the information about the project from Flash Player's trust
     * file.
     */
    public void remove()
    {
        try
        {
            PlayerTrustStore.getInstance().removeProjectTrustPath( this );
        }
        catch ( IOException ioException )
        {
            FlexProjectCore.log( "Failed to remove Flash Player trust file for project " + 
                    getProjectSettings().getProjectName(), ioException ); 
        }
    }
    
    /**
     * Creates an output directory in the project.
     *
     * @param progressMonitor Progress monitor.
     *
     * @throws CoreException Thrown if any problems are encountered creating the output directory.
     */
    protected void createOutputDirectory( IProgressMonitor progressMonitor ) throws CoreException
    {
        // This progress monitor must not be null. There is no null check here, unlike in other
        // methods.
        progressMonitor.beginTask( null, 1 );

        try
        {
            // the output folder is always returned as a relative path but could be a token
            IPath outputFolder = getProjectSettings().getOutputFolder();

            // A null output folder means no output folder is set, so nothing is created. A
            // zero-segment path means the project root, which already exists.
            if ( outputFolder == null )
            {
                return;
            }

            if ( outputFolder.segmentCount() > 0 )
            {
                doOutputDirectoryCreate( new SubProgressMonitor( progressMonitor, 1 ) );
            }
        }
        finally
        {
            progressMonitor.done();
        }
    }

    /**
     * Deletes the specified output directory.
     *
     * @param description Project description to get the output 
     * folder to delete.
     *
     * @param progressMonitor Progress monitor.
     *
     * @throws CoreException Thrown if any problems occur deleting the existing output folder.
     */
    protected void deleteOutputDirectory( IActionScriptProjectSettings description, IProgressMonitor progressMonitor ) throws CoreException
    {
        if ( description == null )
        {
            return;
        }

        IPath currentOutputFolder = description.getOutputFolder();
        
        // NOTE: the output folder is allowed to be null and/or an IPath with 0 segments.
        
        if ( currentOutputFolder == null )
        {
            return;
        }
        else if ( currentOutputFolder.segmentCount() == 0 )
        {
            // an output path with 0 segments essentially denotes the project.
            // therefore no real folder can be deleted.
            return;
        }
        
        IFolder currentOutputDirectory = getProject().getFolder( currentOutputFolder );
        
        if ( currentOutputDirectory.exists() )
        {
            // only delete the directory if it is a derived folder
            if ( !currentOutputDirectory.isDerived() )
            {
                // A folder at the output path that is not derived is never deleted. The whole
                // settings update stops with an exception instead.
                throw createCoreException( "A user created resource exists at the specified output folder path: " //$NON-NLS-1$
                        + currentOutputFolder, null );
            }

            // The first argument is force. The second keeps local history of the deleted files.
            currentOutputDirectory.delete(true, true, progressMonitor);
        }
    }

    /**
     * Creates a new output directory in the project.
     *
     * @param progressMonitor Progress monitor.
     *
     * @throws CoreException Thrown exceptions occur while creating 
     * the output directory.
     */
    protected void doOutputDirectoryCreate( IProgressMonitor progressMonitor ) throws CoreException
    {
        IPath location = getProjectSettings().getOutputFolderLocation();
        final IFolder outputFolder = getProject().getFolder( getProjectSettings().getOutputFolder() );
        
        // Only link if the location is not inside the project
        final IPath outputFolderLocation = ( location == null || getProject().getLocation().isPrefixOf( location ) )? null : location; 
                                                
        IWorkspaceRunnable runnable = new IWorkspaceRunnable()
        {
            public void run( IProgressMonitor localProgressMonitor ) throws CoreException
            {
                // An existing non-linked folder is only marked derived and then left alone.
                // Folders that should be links still go on to the checks below.
                if ( outputFolder.exists() )
                {
                    // folder already exists
                    if ( outputFolderLocation == null )
                    {
                        // this should be a derived folder
                        outputFolder.setDerived( true );
                        
                        return;
                    }
                }

                if (localProgressMonitor != null)
                    localProgressMonitor.beginTask( Messages.getString( "ActionScriptProject.creatingOutputDirectory" ),  //$NON-NLS-1$
                        10 );

                try
                {
                    // Ancestors are created as workspace folders only in the non-linked case. For
                    // a link, only the immediate parent is created on disk.
                    createAncestors( outputFolder, ( ( localProgressMonitor == null ) ? null : new SubProgressMonitor( localProgressMonitor, 4 ) ), outputFolderLocation == null );
            
                    if( outputFolderLocation == null )
                    {
                        if ( !outputFolder.exists() )
                        {
                            outputFolder.create( true, true, ( ( localProgressMonitor == null ) ? null : new SubProgressMonitor( localProgressMonitor, 3 ) ) );
                        }
                    }
                    else
                    {                           
                        // create the output directory if it doesn't exist 
                        File file = getRealOutputLocation().toFile(); 
                        
                        if( !file.exists() ) 
                        {
                            file.mkdirs();
                        }
            
                        // if an existing directory exists but is not a proper link anymore / not
                        // a link at all or in the wrong location: remove it
                        if ( outputFolder.exists() &&
                           ( !outputFolder.isLinked() || 
                             ( outputFolder.isLinked() && !outputFolder.getLocation().equals( outputFolderLocation ) ) ) )
                        {
                            outputFolder.delete( true, true, ( ( localProgressMonitor == null ) ? null : new SubProgressMonitor( localProgressMonitor, 3 ) ) );
                        }
                        
                        // create/convert the output folder as a link
                        if ( !outputFolder.exists() )
                        {
                            IPath linkLocation = outputFolderLocation;
                            
                            // FORCE allows the link even when the workspace is out of sync with
                            // the local file system.
                            outputFolder.createLink( linkLocation, IResource.FORCE, ( ( localProgressMonitor == null ) ? null : new SubProgressMonitor( localProgressMonitor, 3 ) ) );
                        }
                    }
                    
                    // mark the output folder as derived
                    outputFolder.setDerived( true );
                }
                finally
                {
                    if ( localProgressMonitor != null )
                    {
                        localProgressMonitor.done();
                    }
                }
            }
        };

        try
        {    
            // The tree is locked during resource change notification, and creating resources then
            // would fail. So the work is moved into a system job that holds the same rule as the
            // runnable.
            if ( ResourcesPlugin.getWorkspace().isTreeLocked() )
            {
                // the workspace tree is locked, so run the creation in a separate job
                Job createOutDirJob = new Job( Messages.getString( "ActionScriptProject.creatingOutputDirectory" ) )  //$NON-NLS-1$
                {
                    protected IStatus run( IProgressMonitor progressMonitor )
                    {
                        try
                        {
                            FlexWorkspaceRunner.run( runnable, 
                                                    ResourcesPlugin.getWorkspace().getRuleFactory().createRule( outputFolder ), 
                                                    IWorkspace.AVOID_UPDATE,
                                                    progressMonitor );
                        }
                        catch ( CoreException coreException )
                        {
                            return new Status( IStatus.ERROR, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43, 
                                               "Error creating output folder.", coreException ); //$NON-NLS-1$
                        }
                        
                        return Status.OK_STATUS;
                    }
                };
                
                createOutDirJob.setSystem( true );
                createOutDirJob.setRule( ResourcesPlugin.getWorkspace().getRuleFactory().createRule( outputFolder ) );
                createOutDirJob.schedule();
            }
            else
            {
                FlexWorkspaceRunner.run( runnable, 
                                        ResourcesPlugin.getWorkspace().getRuleFactory().createRule( outputFolder ), 
                                        IWorkspace.AVOID_UPDATE,
                                        progressMonitor );
            }
        }
        catch ( CoreException coreException )
        {
            // Creation failures are only logged. The caller continues as if the output folder
            // exists.
            FlexProjectCore.log( "Error creating output folder.", coreException ); //$NON-NLS-1$
        }
        
    }

    /**
     * Determines if the output folder for the project changed.
     *
     * @param description Project description to check if the output folder
     * has changed.
     *
     * @return Returns <code>true</code> if the output folder has changed; 
     * <code>false</code> if the output folder has not changed.
     */
    protected boolean outputFolderChanged( IActionScriptProjectSettings description )
    {
        if ( description == null )
        {
            return true;
        }

        IPath currentOutputFolder = getProjectSettings().getOutputFolder();
        IPath outputFolder = description.getOutputFolder();
        
        if ( !areEqual( currentOutputFolder, outputFolder ) )
        {
            return true;
        }
        
        return false;
    }

    /**
     * Determines if the output folder location has changed.
     *
     * @param description Project description to check if the 
     * output folder location has changed.
     *
     * @return Returns <code>true</code> if the output folder
     * location has changed; <code>false</code> if the output
     * folder location has not changed.
     */
    protected boolean outputFolderLocationChanged( IActionScriptProjectSettings description )
    {
        IPath currentLocation = getProjectSettings().getOutputFolderLocation();
        // The old description must not be null here. updateToolCompileSettings reaches this only
        // after outputFolderChanged returned false, which happens only for a non-null description.
        IPath location = description.getOutputFolderLocation();

        if ( !areEqual( currentLocation, location ) )
        {
            return true;
        }

        return false;
    }

    /**
     * Sets and saves the project description, then notifies listeners.
     *
     * @param newDescription New project description.
     *
     * @param progressMonitor Progress monitor.
     *
     * @throws CoreException Thrown when problems occur applying or saving the description.
     */
    public void setProjectDescription( IMutableActionScriptProjectSettings newDescription,
            IProgressMonitor progressMonitor ) throws CoreException
    {
        if ( progressMonitor != null )
        {
            progressMonitor.beginTask( Messages.getString( "ActionScriptProject.settingProjectDescription" ), 13 ); //$NON-NLS-1$
            // The 13 units are the 1 here plus 3 for saving. The remaining units go untracked,
            // because doSetProjectDescription is passed the whole monitor.
            progressMonitor.worked( 1 );
        }
        
        // The cast fails for any other IMutableActionScriptProjectSettings implementation.
        ActionScriptProjectSettings description = ( ActionScriptProjectSettings ) newDescription;

        // The settings are applied before they are saved. A save failure leaves the new settings
        // active in memory, with no change event fired.
        doSetProjectDescription( description, progressMonitor );
        
        try
        {
            description.saveDescription( getProject(), ( ( progressMonitor == null ) ? null : new SubProgressMonitor( progressMonitor, 3 ) ) );
        }
        finally
        {
            if ( progressMonitor != null )
            {
                progressMonitor.done();
            }
        }
        
        FlexProjectCore.getDefault().fireProjectDescriptionChanged( this );
    }
    
    /**
     * Internal implementation of {@link #setProjectDescription(IMutableActionScriptProjectSettings, IProgressMonitor)}
     * which sets the description without saving it or firing notifications.
     * 
     * @param   description new Project Description
     * 
     * @param   progressMonitor progress monitor
     * 
     * @throws  CoreException Thrown when problems encountered trying to update HTML templates.
     */
    protected void doSetProjectDescription( ActionScriptProjectSettings description, IProgressMonitor progressMonitor ) throws CoreException
    {
        assert description != null : "trusted to capture description and do fetch"; //$NON-NLS-1$

        ActionScriptProjectSettings oldDescription;
        
        // Swaps the description under the nature's monitor, the same lock getProjectSettingsClone
        // takes, so a clone is never made from a half-switched field. getProjectSettings reads the
        // field without this lock.
        synchronized ( actionScriptNature )
        {
            oldDescription = this.description;
            this.description = description;
        }
        
        // Gets the previous description, which is null on the first load. With null,
        // outputFolderChanged returns true, so the output folder is created and the trust file is
        // updated.
        updateToolCompileSettings( oldDescription, progressMonitor );
    }
    
    /**
     * Updates various settings for tool compiles. For example, the output 
     * directory, output directory location, HTML wrappers, etc.
     * 
     * @param oldDescription Previous project description.
     * 
     * @param progressMonitor Progress monitor.
     * 
     * @throws CoreException Thrown when problems encountered trying to update tool compile settings.
     */
    private void updateToolCompileSettings( IActionScriptProjectSettings oldDescription, IProgressMonitor progressMonitor ) throws CoreException
    {
        if ( progressMonitor == null )
        {
            progressMonitor = new NullProgressMonitor();
        }
        
        progressMonitor.beginTask( Messages.getString( "ActionScriptProject.updatingCompilerSettings" ), 12 ); //$NON-NLS-1$

        try
        {
            // If the folder path changed, the new folder is created before the old one is deleted.
            // The old one is deleted only when it does not contain the new one. For example, going
            // from "bin" to "bin/debug" keeps "bin".
            if ( outputFolderChanged( oldDescription ) )
            {
                createOutputDirectory( new SubProgressMonitor( progressMonitor, 3 ) );
                
                if ( canDeleteOutputDirectory( oldDescription ) )
                {
                    deleteOutputDirectory( oldDescription, new SubProgressMonitor( progressMonitor, 3 ) );
                }
                
                updateProjectTrustFile( progressMonitor );
            }
            else if ( outputFolderLocationChanged( oldDescription ) )
            {
                // If only the external location changed while the folder path stayed the same, the
                // old folder (a link or a derived folder) must be removed first, so it can be
                // recreated as a link to the new location.
                deleteOutputDirectory( oldDescription, new SubProgressMonitor( progressMonitor, 3 ) );
                createOutputDirectory( new SubProgressMonitor( progressMonitor, 3 ) );
                
                updateProjectTrustFile( progressMonitor );
            }
            
            // HTML templates are refreshed only on a change between two descriptions. On the first
            // load they are left alone, and a new project gets them from initialize instead.
            if ( oldDescription != null && htmlTemplateOptionsChanged( oldDescription ) )
            {
                updateHtmlTemplateFolder( new SubProgressMonitor( progressMonitor, 3 ) );
            }
            
            // synch the Eclipse project's dynamic references with the library path
            updateDynamicProjectReferences( new SubProgressMonitor( progressMonitor, 3 ) );
        }
        finally
        {
            progressMonitor.done();
        }
    }
    
    /**
     * Updates the dynamic references for the project. The dynamic references
     * are updated by scheduling a job that modifies the dynamic project references.
     * 
     * @param progressMonitor Progress monitor.
     * @throws CoreException Thrown when any problems are encountered computing the dynamic project references.
     */
    private void updateDynamicProjectReferences( IProgressMonitor progressMonitor ) throws CoreException
    {
        progressMonitor.beginTask( Messages.getString( "ActionScriptProject.updatingProjectReferences" ), 3 ); //$NON-NLS-1$
        
        try
        {
            IProject project = getProject();
            final IProjectDescription description = project.getDescription();
            // The project description returned here is a copy. The job below changes and reapplies
            // that copy later, under a root-wide rule, instead of blocking the caller.
            IProject[] oldProjectReferences = description.getDynamicReferences();
            assert ( getProjectSettings() != null ) : "should not still be constructing";
            final IProject[] projectReferences = getProjectSettings().computeDynamicReferences();
            
            // The order of the lists matters: the same projects in a different order count as a
            // change and cause a rewrite.
            if ( !areProjectListsIdentical( oldProjectReferences, projectReferences ) )
            {
                final IProject inProject = project;
                Job job = new Job( Messages.getString( "ActionScriptProject.updatingReferencedProjectsBasedOnLibpath.jobTitle" ) ) //$NON-NLS-1$
                {
                    protected IStatus run( IProgressMonitor progressMonitor )
                    {
                        IStatus status = Status.OK_STATUS;
                            
                        try
                        {
                            description.setDynamicReferences( projectReferences );
                            inProject.setDescription( description, new SubProgressMonitor( progressMonitor, 3 ) );
                        }
                        catch ( CoreException coreException )
                        {
                            status = coreException.getStatus();
                        }
                        
                        return status;
                    }
                };
                
                IWorkspace workspace = project.getWorkspace();
    
                // The project description is written under a modify rule on the workspace root,
                // because the references touch other projects.
                job.setRule( workspace.getRuleFactory().modifyRule( workspace.getRoot() ) );
                job.setSystem( true );
                job.schedule();
                // This step's 3 units are counted as soon as the job is scheduled, whether or not
                // the job succeeds.
                progressMonitor.worked( 3 );
            }
            else
            {
                // if the dynamic references are not changing we're done
                progressMonitor.worked( 3 );
            }
        }
        finally
        {
            progressMonitor.done();
        }
    }

    /**
     * Determines if the two lists of projects are identical.
     * 
     * @param projectList1 First list of projects.
     * 
     * @param projectList2 Second list of projects.
     * 
     * @return <code>true</code> if both project lists are identical; <code>false</code> if the two project lists are not identical.
     */
    private static boolean areProjectListsIdentical( IProject[] projectList1, IProject[] projectList2 )
    {
        boolean identical = true;
        
        // Arrays of different length are never identical. Otherwise they must be equal element by
        // element in the same order.
        if ( projectList1.length == projectList2.length )
        {
            for ( int i = 0; i < projectList1.length; i++ )
            {
                if ( !projectList1[ i ].equals( projectList2[ i ] ) )
                {
                    identical = false;
                    break;
                }
            }
        }
        else
        {
            identical = false;
        }
        
        return identical;
    }
    
    /**
     * Determines whether the HTML template options have changed. The
     * HTML template options include:
     * <ul>
     *   <li><code>isGenerateHTMLWrappers()</code></li>
     *   <li><code>isHTMLPlayerVersionCheck()</code></li>
     *   <li><code>isEnableHistoryManagement()</code></li>
     *   <li><code>getHTMLMinimumPlayerVersion()</code></li>
     *   <li><code>isHTMLExpressInstall()</code></li>
     * </ul>
     *
     * @param description Project description to check.
     *
     * @return Returns <code>true</code> if the HTML template options
     * have changed; <code>false</code> if the HTML template options have
     * not changed.
     */
    private boolean htmlTemplateOptionsChanged( IActionScriptProjectSettings description )
    {
        IActionScriptProjectSettings currentDescription = getProjectSettings();
        boolean isGenerateHTMLWrapper = currentDescription.isGenerateHTMLWrappers();
        
        if ( description.isGenerateHTMLWrappers() != isGenerateHTMLWrapper )
        {
            return true;
        }
        
        // When wrappers are off in both descriptions, the remaining options do not affect the
        // output, so changes to them are ignored.
        if ( isGenerateHTMLWrapper )
        {
            boolean isPlayerVersionCheck = currentDescription.isHTMLPlayerVersionCheck();
            
            if ( description.isHTMLPlayerVersionCheck() != isPlayerVersionCheck )
            {
                return true;
            }

            boolean enableHistoryManagement = currentDescription.isEnableHistoryManagement();
            
            if ( description.isEnableHistoryManagement() != enableHistoryManagement )
            {
                return true;
            }

            // The minimum version and express install matter only with the player version check,
            // and the check is known to be equal in both at this point.
            if ( isPlayerVersionCheck )
            {
                if ( !description.getHTMLMinimumPlayerVersion().equals( currentDescription.getHTMLMinimumPlayerVersion() ) )
                {
                    return true;
                }

                if ( description.isHTMLExpressInstall() != currentDescription.isHTMLExpressInstall() )
                {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Gets a mutable copy of the project settings.
     *
     * @return Copy of the project settings, or <code>null</code> if no
     * description is loaded.
     */
    public IMutableActionScriptProjectSettings getProjectSettingsClone()
    {
        synchronized ( actionScriptNature )
        {
            if ( description == null )
                return null;

            // Returns null before the description is loaded. This assumes the nature is set, since
            // synchronizing on null would throw.
            return description.createClone();
        }
    }
    
    /**
     * @see com.adobe.flexbuilder.project.IFlexProject#getProjectSettings()
     */
    public IActionScriptProjectSettings getProjectSettings()
    {
        return description;
    }
    
    /**
     * @see com.adobe.flexbuilder.project.IFlexProject#getSourceRelativePath(org.eclipse.core.resources.IResource)
     */
    public IPath getSourceRelativePath( IResource resource )
    {
        IPath sourceFolderPath = getSourceContainer().getFullPath();
        
        return PathUtils.absoluteToRelative( resource.getFullPath(), sourceFolderPath );
    }

    /**
     * Creates a new <code>CoreException</code>.
     *
     * @param message Message describing the exception.
     * @param throwable One of (eventually several) exceptions that contributed
     * to this exception.
     * 
     * @return Returns a <code>CoreException</code>.
     */
    protected static CoreException createCoreException( String message, Throwable throwable )
    {
        return new CoreException( new Status( Status.ERROR, FlexProjectCore.getDefault()
                .getBundle().getSymbolicName(), 43, message, throwable ) );

    }

    /**
     * Adds all the needed natures for the project.
     * 
     * @param project Project to add the natures to.
     * 
     * @param progressMonitor Progress monitor.
     *
     * @throws CoreException Thrown if exceptions are encountered adding natures to project.
     */
    protected void addNatures( IProject project, IProgressMonitor progressMonitor )
            throws CoreException
    {
        // The nature is added only if missing. setActionScriptNature then asserts that it is
        // called only once for each instance.
        if ( !project.hasNature( "com.adobe.flexbuilder.project.actionscriptnature" ) ) //$NON-NLS-1$
        {
            IProjectDescription projectDescription = project.getDescription();
            
            addNature( projectDescription, "com.adobe.flexbuilder.project.actionscriptnature" ); //$NON-NLS-1$

            project.setDescription( projectDescription, 0,
                    ( ( progressMonitor == null ) ? null : new SubProgressMonitor( progressMonitor, 3 ) ) );
        }
        
        setActionScriptNature( ( ActionScriptNature ) project.getNature( "com.adobe.flexbuilder.project.actionscriptnature" ) ); //$NON-NLS-1$
    }

    /**
     * Determines if the specified file is one of the project's
     * application files.
     * 
     * @param file File to check if it's an application file.
     * 
     * @return Returns <code>true</code> if the file is an application; 
     * <code>false</code> if not an application.
     */
    public boolean isApplication( IFile file )
    {
        if ( file == null )
        {
            return false;
        }

        IFile[] applicationFiles = getApplicationFiles();

        for ( int i = 0; i < applicationFiles.length; i++ )
        {
            // Comparison uses IFile.equals, meaning the same workspace path. Files with the same
            // name elsewhere do not match.
            if ( file.equals( applicationFiles[ i ] ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if the specified file is the main application
     * for the project.
     * <p>
     * @param file File to check if it is the main application.
     *
     * @return Returns <code>true</code> if the file is the
     * main application for this project; <code>false</code> if
     * the file is not the main application for this project.
     */
    public boolean isMainApplication( IFile file )
    {
        IFile mainApplication = getMainApplication();

        // getMainApplication never returns null. The null check only guards overriding code.
        if ( mainApplication == null )
        {
            return false;
        }

        return mainApplication.equals( file );
    }
    
    public String toString()
    {
        return getProject().toString();
    }
}
