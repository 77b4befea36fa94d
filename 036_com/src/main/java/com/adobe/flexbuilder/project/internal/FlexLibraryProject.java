/*
 * Models a library project that builds a SWC instead of a launchable SWF, so its launch,
 * application and release-output queries return false, an empty set or null, and the debug output
 * is the SWC named after the project. Each constructor first lets the superclass set up the
 * project, applies the given settings where there are any, and then schedules a background job.
 * That job tells every other fully initialized ActionScript or Flex project whose library path
 * points at this library to refresh its dynamic project references. Settings live in the inherited
 * description field as FlexLibraryProjectSettings, and the multi-platform flag in them switches
 * both the compiler config name and the SDK filter.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.util.DirectoryCreator;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/** 
 * Represents a shared, reusable ActionScript code library that Flex and other ActionScript
 * projects can form references to.
 */
public class FlexLibraryProject extends FlexBasedProject implements IFlexLibraryProject 
{
    /**
     * Type identifier for this kind of project.
     */
    private static final String FLEX_PROJECT_TYPE = "flexlib"; //$NON-NLS-1$
    /**
     * Used as the monitor in getFlexLibraryProjectSettingsClone, so it must be non-null before
     * that call. The first constructor sets it from its argument; the settings-based constructors
     * do not set it here, and addNatures assigns it from the Eclipse project's nature when that
     * runs.
     */
    private FlexLibraryNature flexLibNature;

    /**
     * Constructs an {@link FlexLibraryProject}.
     * 
     * @param nature An {@link ActionScriptNature} object.
     * @param flexLibNature A {@link FlexLibraryNature} object.
     * @param monitor A Progress monitor to use when constructing the object.
     * @throws CoreException 
     */
    public FlexLibraryProject( ActionScriptNature nature,
                               FlexLibraryNature flexLibNature,
                               IProgressMonitor monitor )
                                                                                 throws CoreException
    {
        super( nature, monitor );
        this.flexLibNature = flexLibNature;
        // Called last so the scheduled job refers to a fully constructed instance; it only
        // schedules work and returns at once.
        updateReferencingProjects();
    }
    
    /**
     * Constructs an {@link FlexLibraryProject}.
     * 
     * @param flexLibProjectSettings The settings in which all the properties for the project are specified.
     * @param monitor A Progress monitor to use when constructing the object.
     * @throws CoreException 
     */
    public FlexLibraryProject( IMutableFlexLibraryProjectSettings flexLibProjectSettings, IProgressMonitor monitor )
                                                                                 throws CoreException
    {
        super(flexLibProjectSettings, true, monitor);
        // Applies the caller's settings after the superclass setup; doSetProjectDescription
        // rejects anything that is not a FlexLibraryProjectSettings with IllegalArgumentException.
        setProjectDescription(flexLibProjectSettings, monitor);
        updateReferencingProjects();
    }

    /**
     * Constructs an {@link FlexLibraryProject}.
     * 
     * @param flexLibProjectSettings The settings in which all the properties for the project are specified.
     * @param eclipseProj The Eclipse project corresponding to this ActionScript project.
     * @param monitor A Progress monitor to use when constructing the object.
     * @throws CoreException 
     */
    public FlexLibraryProject( IMutableFlexLibraryProjectSettings flexLibProjectSettings, IProject eclipseProj, IProgressMonitor monitor )
                                                                                 throws CoreException
    {
        super(flexLibProjectSettings, eclipseProj, monitor);
        setProjectDescription(flexLibProjectSettings, monitor);
        updateReferencingProjects();
    }
    
    @Override
    public String getProjectType()
    {
        return FLEX_PROJECT_TYPE;
    }
    
    @Override
    public boolean isLaunchable()
    {
        return false;
    }
    
    @Override
    public boolean isLaunchableFile( IFile file )
    {
        return false;
    }
    
    @Override
    public URL getDefaultLaunchURL( LaunchMode launchMode,
                                    IFile application,
                                    IContainer outputContainer )
    {
        // Callers must check isLaunchable, which is always false here, before asking for a launch
        // URL.
        throw new UnsupportedOperationException("Flex Library projects are not launchable"); //$NON-NLS-1$
    }

    @Override
    protected ActionScriptProjectSettings justCreateDescription()
    {
        // Creates a FlexLibraryProjectSettings so that the later casts of description in
        // getFlexLibraryProjectSettings and getFlexLibraryProjectSettingsClone succeed.
        return new FlexLibraryProjectSettings( getProject() );
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getConfigName() {
       // Multi-platform libraries compile with the "airmobile" configuration; otherwise the
       // inherited configuration name is used.
       if(this.getFlexLibraryProjectSettings().useMultiPlatformConfig())
       {
           return "airmobile"; //$NON-NLS-1$
       }
       return super.getConfigName();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public IFlexSDKFilter getFlexSDKFilter()
    {
        IFlexSDKFilter filter;
        
        // With multi-platform on, SDKs older than 4.5.0 get an error status, and newer ones still
        // go through the standard ActionScript SDK filter.
        if (getFlexLibraryProjectSettings().useMultiPlatformConfig()) {
            filter = FlexLibraryCore.MULTI_PLATFORM_LIBRARY_SDK_FILTER;
        } else {
            filter = super.getFlexSDKFilter();
        }
        
        return filter;
    }

    /**
     * Gets the locations of the manifest files for the library, including
     * the <code>include-manifests</code> manifests, compiler arguments manifests, and tool arguments manifests.
     * 
     * @return The absolute manifest paths for the library. 
     */
    public XMLNamespaceManifestPath[] getManifestPaths()
    {
        // The set drops duplicates by XMLNamespaceManifestPath equality when the same namespace
        // and path come from more than one source. The order of the returned array is therefore
        // not defined.
        HashSet< XMLNamespaceManifestPath > manifestPaths = new HashSet< XMLNamespaceManifestPath >();
        XMLNamespaceManifestPath[] linkedManifestPaths = getFlexLibraryProjectSettings().getManifestPaths();
        for(int i = 0; i < linkedManifestPaths.length; i++)
        {
            // Manifest paths stored in the settings are relative to the source folder and are made
            // absolute here, while tool and compiler-argument manifests are added as returned.
            IPath absManifestPath = resolvePathRelativeToSourceFolder(linkedManifestPaths[i].getManifestPath());
            manifestPaths.add(new XMLNamespaceManifestPath(linkedManifestPaths[i].getXmlNamespace(), absManifestPath));
        }
        
        manifestPaths.addAll(Arrays.asList(getToolCompileManifestPaths()));
        manifestPaths.addAll(getManifestPathsFromCompilerArguments());

        return manifestPaths.toArray(new XMLNamespaceManifestPath[0]);
    }

    /**
     * Gets a mutable copy of the library project settings, or null if there are none.
     */
    public IMutableFlexLibraryProjectSettings getFlexLibraryProjectSettingsClone()
    {
        // Returns a clone so a caller can edit it and hand it back through setProjectDescription
        // without changing the live settings in the meantime.
        synchronized (flexLibNature) 
        {
            if (description == null) {
                return null;
            }
            
            return (IMutableFlexLibraryProjectSettings)description.createClone();
        }
    }

    /** 
     * {@inheritDoc}
     */
    public IFlexLibraryProjectSettings getFlexLibraryProjectSettings() 
    {
        return (IFlexLibraryProjectSettings)description;
    }

    @Override
    protected boolean canEditDescriptionFile()
    {
        // Editing is allowed only when the .flexLibProperties file passes validateEdit and the
        // superclass check also passes.
        boolean validateEdit = validateEditFile(getProject().getFile(FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE));
        if(validateEdit)
        {
            return super.canEditDescriptionFile();
        }
        return false;
    }

    @Override
    protected void doSetProjectDescription(ActionScriptProjectSettings newSettings, IProgressMonitor mon)
                                                                                            throws CoreException 
    {
        // Guards against applying another project type's settings, which would break the casts to
        // the library settings types.
        if (!(newSettings instanceof FlexLibraryProjectSettings)) {
            throw new IllegalArgumentException( "Cannot apply settings from a different project type" ); //$NON-NLS-1$
        }
        super.doSetProjectDescription(newSettings, mon);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void addNatures(IProject eclipseProj, IProgressMonitor mon)
    throws CoreException {
        // Add the flex library nature
        if (!eclipseProj.hasNature(FlexLibraryCore.NATURE_ID)) {
            // The nature is added only when missing, so the Eclipse project description is
            // rewritten at most once and uses 3 ticks of the caller's monitor.
            IProjectDescription eclipseProjDescr = eclipseProj.getDescription();
            addNature(eclipseProjDescr, FlexLibraryCore.NATURE_ID);
            eclipseProj.setDescription( eclipseProjDescr, IResource.NONE, mon==null ? null : new SubProgressMonitor( mon, 3 ));
        }
        // Read back after adding so the field holds the nature instance attached to the project;
        // the superclass then adds its own natures.
        this.flexLibNature = (FlexLibraryNature)eclipseProj.getNature(FlexLibraryCore.NATURE_ID);
        
        super.addNatures(eclipseProj, mon);
    }

    @Override
    protected void createMainApplication(IPath mainApp, IProject eclipseProj, IProgressMonitor mon)
    {
        // Do nothing for Flex Libraries, but still try to create the main source folder
        IContainer mainSourceContainer = getMainSourceContainer();
        // A library has no main application, so this only makes sure the main source folder
        // exists. Parent folders are created first, and any CoreException is swallowed so that
        // project creation carries on.
        if (!mainSourceContainer.exists())
        {
            try {
                DirectoryCreator.createParents( mainSourceContainer, mon );
                if (mainSourceContainer instanceof IFolder)
                {
                    ((IFolder)mainSourceContainer).create(true, true, mon==null ? null : new SubProgressMonitor( mon, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK ));
                }
            } catch (CoreException e) {
                // Ignore exception
            }
        }
    }

    /**
     * {@inheritDoc} - Returns null; libraries produce no release SWF.
     */
    @Override
    public IFile getOutputReleaseSWFFile(IFile application) {
        return null;
    }
    
    /**
     * {@inheritDoc} - Returns the debug SWC rather than a SWF.
     */
    @Override
    public IFile getOutputDebugSWFFile(IFile application) {
        // A library's debug build output is its SWC, so this returns the same file as
        // getOutputDebugSWCFile.
        return getOutputDebugSWCFile();
    }    
    
    /**
     * {@inheritDoc}
     */
    public IFile getOutputDebugSWCFile() {
        // For example, a project named MyLib maps to MyLib.swc directly inside the output
        // container.
        IPath relativePath = new Path(getProjectSettings().getProjectName() + ".swc"); //$NON-NLS-1$
        return getOutputContainer().getFile(relativePath);
    }    
    
    /**
     * A shared empty set, since a library has no application file extensions.
     */
    private static final Set<String> EMPTYSET = new HashSet<String>(0);
    
    @Override
    public Set<String> getValidApplicationExtensions()
    {
        return EMPTYSET;
    }
    
    @Override
    public String getDefaultApplicationExtension()
    {
        return null;
    }
    
    @Override
    public boolean supportsApplications()
    {
        return false;
    }
    
    /**
     * Update all dynamic link references to this flex library project
     */
    private void updateReferencingProjects()
    {
        // The job is a system job at BUILD priority and holds a modify rule on this project. For
        // each other project it scans the library path, and the first entry that resolves to this
        // library triggers updateDynamicProjectReferences. The break means each project is
        // refreshed at most once.
        Job job = new Job("") //$NON-NLS-1$
        {
            protected IStatus run( IProgressMonitor monitor )
            {
                try
                {
                    IActionScriptProject[] projects =
                        FlexProjectManager.getFullyInitializedActionScriptAndFlexProjects();
                    for( IActionScriptProject aProject : projects )
                    {
                        if( !aProject.equals( FlexLibraryProject.this ))
                        {
                            IClassPathEntry[] libPath = aProject.getProjectSettings().getLibraryPath();

                            for( IClassPathEntry e : libPath )
                            {
                                IFlexLibraryProject libProject = e.getFlexLibraryProject();
                                if( libProject != null && libProject.equals( FlexLibraryProject.this ))
                                {
                                    ((ActionScriptProject)aProject).updateDynamicProjectReferences(
                                                                    new SubProgressMonitor( monitor, 3 ));
                                    break;
                                }
                            }
                        }
                    }
                }
                catch( CoreException e )
                {
                    // A CoreException ends the loop, so later projects are not refreshed, and the
                    // job still returns OK.
                    FlexProjectCore.log( "Failed to update referencing projects.", e ); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }
        };
        try
        {
            job.setSystem( true );
            job.setPriority( Job.BUILD );
            job.setRule( ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(
                            getProject() ));
            job.schedule();
        }
        catch( Exception e )
        {
            // Scheduling failures are logged instead of thrown, so they never make the constructor
            // fail.
            GlobalLog.log( "Failed to update referencing projects.", e );            //$NON-NLS-1$
        }
    }    
}
