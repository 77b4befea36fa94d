package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IPreferenceItemDelta;
import com.adobe.flexbuilder.project.IPreferenceListChangeListener;
import com.adobe.flexbuilder.project.IPreferenceListDelta;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryNature;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryProjectDescriptionFile;
import com.adobe.flexbuilder.project.internal.FlexNature;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.internal.FlexProjectDescriptionFile;
import com.adobe.flexbuilder.project.persist.PersistenceException;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferencesDelta;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.UIJob;

/**
 * Access point for the actionscript project plugin.
 * This class is not meant to be subclasses or instantiated
 */
public class ActionScriptCore
{
    /**
     * This is the constant actionscript project nature id.
     * This should have been immediately inlined in client code by the java compiler
     */
    public static final String NATURE_ID = "com.adobe.flexbuilder.project.actionscriptnature"; //$NON-NLS-1$
    public static final String ACTION_SCRIPT_EXTENSION = "as"; //$NON-NLS-1$
    public static final String ACTION_SCRIPT_DOT_EXTENSION = "." + ACTION_SCRIPT_EXTENSION; //$NON-NLS-1$

	/**
	 * Key stored in the session properties of project to cache the flex project.
	 */
	private static final QualifiedName AS_PROJECT_KEY = new QualifiedName("com.adobe.flexbuilder", "AS_PROJECT_KEY"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Use this key to temporarily store the flex project that is currently in init.
	 * <p/>
	 * This flex project isn't ready to be accessed by other threads but the flex project
	 * can set this property and for others to access this during initialization.
	 */
	public static final QualifiedName AS_PROJECT_KEY_LOADING = new QualifiedName("com.adobe.flexbuilder", "AS_PROJECT_KEY_LOADING"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Place-holder object used to indicate that a project "fails to open" -- i.e.
	 * the flex properties are bad.  This is stored in the session to prevent
	 * constant lookups for this object error.
	 */
	private static final Object BAD_PROJ_PLACEHOLDER = new Object();

    /**
     * List of all filenames of flex metadata files. These appear in folders
     * other than src and should be hidden from the debugger, navigator, etc.
     */
    private static List<String> settingsFileNames;

    private ActionScriptCore()
    {
    }
    
    /**
    * @return the list of all metadata file names.
    * These appear in folders other than src and should be hidden from the debugger, navigator, etc.
    */
    public static List<String> getSettingsFileNames()
    {
        // This returns the live list, not a copy, so callers see later additions. It is null
        // before start.
        return settingsFileNames;
    }

    /**
     * Add an entry to the array of file names of flex metadata.
     * @param file Fully-qualified path to the file to hide.
     */
    public static synchronized void addSettingsFile(IPath file)
    {
        // Only the last path segment is stored, so files with the same name in different folders
        // are treated as one. Duplicates are not filtered.
        settingsFileNames.add(file.lastSegment());
    }
	
	/**
	 * List of all supported actionscript project creators.
	 * <p/>
	 * This list should be constructed before any plugins have attempted to
	 * access any actionscript projects. Plugins that are lazy-loaded
	 * should not access projects until a resource change listener has
	 * been added.
	 */
	private static List<ProjectTypeDef> projectTypes;
	
	/**
	 * Project type definition.
	 */
	private static class ProjectTypeDef
	{
		public ProjectCreator creator;
		public List<String> natureIds = new ArrayList<String>();
		
		/**
		 * Returns true only if every required nature id appears somewhere in projectNatures; order
		 * does not matter. A type with no required natures matches every project.
		 */
		public boolean matches(String[] projectNatures)
			throws CoreException
		{
			// For each nature required, count up matches..
			for (int i = 0; i < natureIds.size(); ++i)
			{
				String natureId = natureIds.get(i);
				
				int k = 0;
				for (; k < projectNatures.length; ++k)
				{
					// Found match, go to next required nature
					if (projectNatures[k].equals(natureId))
					{
						break;
					}
				}

				// Didn't find the nature, project isn't correct type
				if (k == projectNatures.length)
				{
					return false;
				}
			}
			
			return true;
		}
	}
	
	private static class ApolloProjectUpdaterJob extends UIJob
	{
		private IProject eclipseProj;
		
		/**
		 * Create a job to update an old Apollo project.
		 * @param project
		 */
		public ApolloProjectUpdaterJob(IProject project)
		{
			super("Updating old AIR project"); //$NON-NLS-1$
			
			eclipseProj = project;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor)
		{
		    try
		    {	
	            if (eclipseProj != null && eclipseProj.isAccessible())
	            {
		            IProjectDescription desc = eclipseProj.getDescription();
	
		            if (desc != null)
		            {
		    	        String[] natures = desc.getNatureIds();
		    	    
		    	        // The new AIR nature id is prepended to the existing list, and the legacy
		    	        // id is kept. Only the first legacy occurrence triggers the rewrite.
		    	        for (int i = 0; i < natures.length; i++) 
		    	        {
		    		        if (natures[i].equals("com.adobe.flexbuilder.apollo.apollonature")) //$NON-NLS-1$
		    		        {
		    			        String[] newNatures = new String[natures.length+1];
		    			        newNatures[0] = "com.adobe.flexbuilder.project.apollonature"; //$NON-NLS-1$
		    			        System.arraycopy(natures, 0, newNatures, 1, natures.length);
		    			        desc.setNatureIds(newNatures);
		    			        eclipseProj.setDescription(desc, monitor);
		    			        break;
		    		        }
		    	        }
		            }
	            }
		    }
		    catch (CoreException e)
		    {
		        FlexProjectCore.log("Error updating old AIR project", e); //$NON-NLS-1$
		    }
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Get the creator that creates actionscript projects for the given eclipse project.
	 * @param eclipseProj
	 * @return the matching creator, or null if no project type matches
	 */
	private static ProjectCreator getProjectCreator(IProject eclipseProj)
		throws CoreException
	{
		String[] natures = eclipseProj.getDescription().getNatureIds();
		
        // Update Apollo projects.  Write out our new nature as soon as we find this legacy one
        boolean bHasNewAirNature = false;
        int oldAirNatureIndex = -1;
        for (int i = 0; i < natures.length; ++i)
        {
        	if (natures[i].equals("com.adobe.flexbuilder.project.apollonature")) //$NON-NLS-1$
        	{
        		bHasNewAirNature = true;
        	}
        	if (natures[i].equals("com.adobe.flexbuilder.apollo.apollonature")) //$NON-NLS-1$
        	{
        		oldAirNatureIndex = i;
        	}
        }
        // The legacy nature is swapped only in this local copy, so matching sees the new AIR
        // nature at once. The actual project description is rewritten later by
        // ApolloProjectUpdaterJob, under a workspace-root modify rule and on the UI thread.
        if (oldAirNatureIndex != -1 && !bHasNewAirNature)
        {
            // replace old nature with new one
            natures[oldAirNatureIndex] = "com.adobe.flexbuilder.project.apollonature"; //$NON-NLS-1$
            ApolloProjectUpdaterJob job = new ApolloProjectUpdaterJob(eclipseProj);
            IWorkspace workspace = eclipseProj.getWorkspace();
            job.setSystem(true);
			job.setRule(workspace.getRuleFactory().modifyRule(workspace.getRoot())); 
            job.schedule();
        }
		
		// The first match wins, and projectTypes is sorted most specific first. If nothing
		// matches, the result is null. The caller in getProject then throws a
		// NullPointerException, which its Throwable catch logs.
		for (int i = 0; i < projectTypes.size(); ++i)
		{
			ProjectTypeDef type = projectTypes.get(i);
			if (type.matches(natures))
			{
				return type.creator;
			}
		}
		
		return null;
	}
	
	/*
	 * Called when the plugin itself is started.
	 */
	public static void start()
	{
		// start must run exactly once before any project access. Until then, settingsFileNames and
		// projectTypes are null, and getProjectCreator and addSettingsFile would throw.
		assert settingsFileNames == null;
		assert projectTypes == null;
		
		settingsFileNames = new ArrayList<String>();
        settingsFileNames.add(".project");  //$NON-NLS-1$
        settingsFileNames.add(ActionScriptProjectSettings.AS_SETTINGS_FILE.lastSegment());
        settingsFileNames.add(FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.lastSegment());
        settingsFileNames.add(FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.lastSegment());
		
		projectTypes = new ArrayList<ProjectTypeDef>();
		
		ProjectTypeDef type;
		
		// AS project
		type = new ProjectTypeDef();
		type.creator = new ProjectCreator()
		{
			@Override
			protected IActionScriptProject doCreate()
				throws CoreException
			{
				ActionScriptNature actionScriptNature = (ActionScriptNature)eclipseProj.getNature("com.adobe.flexbuilder.project.actionscriptnature");
				return new ActionScriptProject(actionScriptNature, null);
			}
		};
		type.natureIds.add("com.adobe.flexbuilder.project.actionscriptnature"); //$NON-NLS-1$
		projectTypes.add(type);
		
		// Flex project
		type = new ProjectTypeDef();
		type.creator = new ProjectCreator()
		{
			@Override
			protected IActionScriptProject doCreate()
				throws CoreException
			{
				ActionScriptNature actionScriptNature = 
				    (ActionScriptNature)eclipseProj.getNature(ActionScriptCore.NATURE_ID);
				FlexNature flexNature = 
				    (FlexNature)eclipseProj.getNature("com.adobe.flexbuilder.project.flexnature"); //$NON-NLS-1$
                return new FlexProject(actionScriptNature, flexNature, null);
			}
		};
		type.natureIds.add(ActionScriptCore.NATURE_ID);
		type.natureIds.add("com.adobe.flexbuilder.project.flexnature"); //$NON-NLS-1$
		projectTypes.add(type);
		
        // Flex library project
        type = new ProjectTypeDef();
        type.creator = new ProjectCreator()
        {
            @Override
            protected IActionScriptProject doCreate()
                throws CoreException
            {
                ActionScriptNature actionScriptNature = 
                    (ActionScriptNature)eclipseProj.getNature(ActionScriptCore.NATURE_ID);
                FlexLibraryNature flexLibNature = 
                    (FlexLibraryNature)eclipseProj.getNature("com.adobe.flexbuilder.project.flexlibnature"); //$NON-NLS-1$
                return new FlexLibraryProject(actionScriptNature, flexLibNature, null);
            }
        };
        type.natureIds.add(ActionScriptCore.NATURE_ID);
        type.natureIds.add("com.adobe.flexbuilder.project.flexlibnature"); //$NON-NLS-1$
        projectTypes.add(type);

        // Now process all projectType extension points
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint("com.adobe.flexbuilder.project.projectType"); //$NON-NLS-1$
		if (point != null)
		{
			IExtension[] extensions = point.getExtensions();
			for (int i = 0; i < extensions.length; ++i)
			{
				try
				{
					// Only the first configuration element of each extension is read. An extension
					// with no elements throws ArrayIndexOutOfBoundsException, which the
					// CoreException handler does not catch. A missing nature id attribute adds
					// null, and null never equals a project nature, so that type never matches.
					IConfigurationElement topElem = extensions[i].getConfigurationElements()[0];
					assert topElem.getName().equals("type"); //$NON-NLS-1$
					
					type = new ProjectTypeDef();
					type.creator = (ProjectCreator)topElem.createExecutableExtension("creator"); //$NON-NLS-1$
					IConfigurationElement[] natureElems = topElem.getChildren("nature"); //$NON-NLS-1$
					for (int k = 0; k < natureElems.length; ++k)
					{
						String natureId = natureElems[k].getAttribute("id"); //$NON-NLS-1$
						type.natureIds.add(natureId);
					}
					projectTypes.add(type);
				}
				catch (CoreException e)
				{
					GlobalLog.log("Error loading projectType extension point " + extensions[i].getLabel(), e); //$NON-NLS-1$
				}
			}
		}
		
		// Project types with more natures are more specific and take precedence,
		// so sort the project types by nature count (descending)
		Collections.sort(projectTypes, new Comparator<ProjectTypeDef>()
		{
			public int compare(ProjectTypeDef o1, ProjectTypeDef o2)
			{
				int o1Specificity = o1.natureIds.size();
				int o2Specificity = o2.natureIds.size();
				
				// Subtracting the sizes cannot overflow, because list sizes are non-negative ints.
				return o2Specificity - o1Specificity;
			}
		});

		// Listen for renames...
		ResourcesPlugin.getWorkspace().addResourceChangeListener(projectRenameListener, IResourceChangeEvent.POST_CHANGE);
		
		// Listen for sdk changes
		FlexProjectCore.getDefault().getFlexSDKPreferences().addPreferenceListChangeListener(prefsChangeListener);

		// Listen for sdk/library changes in the project description
		FlexProjectCore.getDefault().addProjectListener(flexSDKChangeListener);
	}
	
	/*
	 * Called when plugin is unloaded
	 */
	public static void stop()
	{
		// The project listener added in start is not removed here.
		FlexProjectCore.getDefault().getFlexSDKPreferences().removePreferenceListChangeListener(prefsChangeListener);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(projectRenameListener);
	}

	/**
	 * Test a resource for AS project.
	 * 
	 * <p>Tests if the given resource has an ActionScript project created for it.
	 * See {@link #getProject(IResource)} for information on acting on this resource.</p>
	 * 
	 * @param resource the resource to test 
	 */
	public static boolean hasProject(IResource resource)
	{
		IProject project = getEclipseProject(resource);
		if (project == null)
		{
			return false;
		}
		
		try
		{
			if (project.getNature(NATURE_ID) != null)
			{
				return true;
			}
			return false;
		}
		catch (CoreException e)
		{
			GlobalLog.log("Error checking actionscript nature for " + project.getName(), e); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Get the actionscript project for the given resource.
	 * <p/>
	 * If this resource does not have an AS project associated with it
	 * then this function will return null.
	 * <p/>
	 * The resource will be used to grab its corresponding IProject
	 * and then an actionscript project will be returned for that IProject.
	 * @param resource any resource in the project
	 * @return the actionscript project corresponding to this resource
	 */
	public static IActionScriptProject getProject(IResource resource)
	{
		IProject project = getEclipseProject(resource);
		if (project == null)
		{
			return null;
		}
		
		try
		{
			// Does project have actionscript nature?
			if (project.getNature(NATURE_ID) == null)
			{
				return null;
			}
			
			// First check the cached session property to see if the project has been 
			// loaded and return that if so..
			Object sprop = project.getSessionProperty(AS_PROJECT_KEY);
			// Identity comparison against the shared placeholder marks a project whose load failed
			// permanently.
			if (sprop == BAD_PROJ_PLACEHOLDER)
			{
				return null;
			}
			
			// This returns only a fully linked project. A project still loading sits under
			// AS_PROJECT_KEY_LOADING, which this method does not read.
			IActionScriptProject asProject = (IActionScriptProject)sprop;
			if (asProject == null)
			{
				// This operation needs to protect itself against deadlock,
				// so don't hold the workspace lock during this load..
				asProject = getProjectCreator(project).safeGetOrCreate(project);
			}
			
			return asProject;
		}
		catch (Throwable t)
		{
		    GlobalLog.log("Error fetching actionscript project for " + project.getName(), t);
		}
		
		return null;
	}

    /**
     * Get the actionscript project for the given resource if it is fully initialized.
     * <p/>
     * If this resource does not have an Flex project associated with it
     * then this function will return null.
     * <p/>
     * The resource will be used to grab its corresponding IProject
     * and then an actionscript project will be returned for that IProject.
     * @param resource any resource in the project
     * @return the actionscript project corresponding to this resource
     */
	public static IActionScriptProject getProjectIfFullyInitialized(IResource resource)
	{
		IProject project = getEclipseProject(resource);
		if (project == null)
		{
			return null;
		}
		
		try
		{
			// Does project have actionscript nature?
			if (project.getNature(NATURE_ID) == null)
			{
				return null;
			}
			
			// First check the cached session property to see if the project has been 
			// loaded and return that if so..
			Object sprop = project.getSessionProperty(AS_PROJECT_KEY);
			if (sprop == BAD_PROJ_PLACEHOLDER)
			{
				return null;
			}
			
			// A null result here also covers projects that are still loading or have not loaded
			// yet; this method never triggers creation.
			return (IActionScriptProject)sprop;
		}
		catch (Throwable t)
		{
		    GlobalLog.log("Error fetching actionscript project for " + project.getName(), t);
		}
		
		return null;
	}
	
	/**
	 * Abstract class that handles concurrent creation of of actionscript projects
	 * for the given eclipse project.
	 */
	public static abstract class ProjectCreator implements IWorkspaceRunnable
	{
		protected abstract IActionScriptProject doCreate() 
			throws CoreException;
		
		protected IProject eclipseProj;
		
		public IActionScriptProject safeGetOrCreate(IProject eclipseProj)
			throws CoreException
		{
			// The creator keeps per-call state in fields, which makes one shared instance per
			// project type non-reentrant. Two concurrent calls from different threads can
			// overwrite eclipseProj and project. Outside a locked tree, the whole-workspace rule
			// serializes them.
			this.eclipseProj = eclipseProj;
							
            // If the workspace tree is locked, run directly on this thread;
            // otherwise run through the workspace runner.
            if (ResourcesPlugin.getWorkspace().isTreeLocked()) {
                run(null);
            } else {
                // Run with the workspace modification lock, since we could be doing things like writing
                // session properties (i.e. modifying the workspace)
                ISchedulingRule lockWholeWorkspace = ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(
                        ResourcesPlugin.getWorkspace().getRoot());
                // AVOID_UPDATE batches resource deltas until the runnable ends, so listeners do
                // not see a half-loaded project.
                FlexWorkspaceRunner.run(this, lockWholeWorkspace, IWorkspace.AVOID_UPDATE, null);
            }
			
			// This is null if doCreate failed. The caller then returns null.
			return project;
		}
		
		private IActionScriptProject project;
		
		public void run(IProgressMonitor monitor)
			throws CoreException
		{
			// This operation may fail depending on the state of the project
			// being loaded.  Certain errors are ok and we can recover, other
			// errors are transient errors or editing errors that should not 
			// be cached..
			
			// Get it from the in-progress project if there is one..
			project = (IActionScriptProject)eclipseProj.getSessionProperty(ActionScriptCore.AS_PROJECT_KEY);
			if (project == null)
			{
                project = (IActionScriptProject)eclipseProj.getSessionProperty(AS_PROJECT_KEY_LOADING);
			}

			if (project == null)
			{
                try {
                    project = doCreate();
                } catch (CoreException e) {
                    GlobalLog.log("Error creating actionscript project for " + eclipseProj.getName(), e); //$NON-NLS-1$
					Throwable t = e.getStatus().getException();
					// A failure is cached as BAD_PROJ_PLACEHOLDER only when it is not transient. A
					// transient failure, such as a resource-status error while the tree is locked,
					// leaves the cache empty so the next call retries. A permanent failure makes
					// getProject return null until unlinkFromEclipseProject runs or the session
					// ends.
					if (!isTransientProjectException(t))
					{
						// Store in the session properties that this project is corrupted
						try
						{
							eclipseProj.setSessionProperty(AS_PROJECT_KEY, BAD_PROJ_PLACEHOLDER);
							eclipseProj.setSessionProperty(AS_PROJECT_KEY_LOADING, null);
						}
						catch (CoreException e2)
						{
							GlobalLog.log("Error setting placeholder for bad project", e2);
						}
					}
                }
			}
		}
	}

	/**
	 * Determines if the exception is transient (and shouldn't be cached)..
	 * <p/>
	 * A exception is considered transient if its being thrown in resource-editing
	 * situations when the actionscript project isn't ready to present its information yet
	 * 
	 * @param t the Throwable that is being tested to see if it is transient or permanent
	 * @return true if the throwable is transient, meaning retrying will succeed in the future
	 *  false if the throwable is permanent, meaning retrying will continue to fail in the future
	 */	
	public static boolean isTransientProjectException(Throwable t)
	{
		// A failure counts as transient only when all of these hold: the tree is locked, the error
		// is a PersistenceException, its cause is a CoreException, and that cause's status is an
		// IResourceStatus. Anything else is treated as permanent and gets cached.
		if (ResourcesPlugin.getWorkspace().isTreeLocked())
		{
			if (t instanceof PersistenceException)
			{
				t = t.getCause();
				if (t instanceof CoreException)
				{
					IStatus s = ((CoreException)t).getStatus();
					if (s instanceof IResourceStatus)
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
     * Returns the eclipse iproject for this resource if one exists and is ready to use
     * (in other words, the project exists and is open).
     * @param resource
     * @return null if there isn't a project for this resource, the project is missing,
     * or the project is closed
     */
	public static IProject getEclipseProject(IResource resource)
	{
		if (resource == null)
		{
			return null;
		}
		
		IProject project = resource.getProject();
		if (project == null)
		{
			return null;
		}
		if (!project.exists())
		{
			return null;
		}
		if (!project.isOpen())
		{
			return null;
		}

		return project;
	}
	
    /**
     * Links the AS project to the eclipse iproject, as well as
     * marking the project as fully initialized or not.
	 * <p/>
	 * Note: If this function is called with isFullyInitialized=false, the calling code needs
     * to update this property to true at the end of the load()
     */
	public static void linkToEclipseProject(ActionScriptProject asProj, IProject eclipseProj, final boolean isFullyInitialized)
		throws CoreException
	{
		final String projType = asProj.getProjectType();
		final QualifiedName projectTypeKey = new QualifiedName("com.adobe.flexbuilder.project", "type"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// synch .project
		if (!projType.equals(eclipseProj.getPersistentProperty(projectTypeKey)))
		{
			eclipseProj.setPersistentProperty(projectTypeKey, projType);
		}
		
		// While loading, the project is exposed only under the loading key so that re-entrant
		// lookups can find it. Once fully initialized, the loading key is cleared before the cache
		// key is set.
		if (isFullyInitialized)
		{
			eclipseProj.setSessionProperty(AS_PROJECT_KEY_LOADING, null);
			eclipseProj.setSessionProperty(AS_PROJECT_KEY, asProj);
		}
		else
		{
			eclipseProj.setSessionProperty(AS_PROJECT_KEY_LOADING, asProj);
		}
	}
	
	/**
	 * Release the actionscript project's cached handle to the eclipse project.
	 */
	public static void unlinkFromEclipseProject(ActionScriptProject asProj, IProject eclipseProj)
		throws CoreException
	{
		// A cached failure placeholder is kept across unlinking, so a bad project is not reloaded.
		if (eclipseProj.getSessionProperty(ActionScriptCore.AS_PROJECT_KEY) != BAD_PROJ_PLACEHOLDER)
		{
			eclipseProj.setSessionProperty(ActionScriptCore.AS_PROJECT_KEY, null);
		}
		eclipseProj.setSessionProperty(ActionScriptCore.AS_PROJECT_KEY_LOADING, null);
	}

    /**
	 * Clear all the framework.swc paths that delegate to an SDK.  Used by the
	 * project when removing a framework.swc SDK link: we want to remove it rather
	 * than try to switch to a new framework.swc variable.
	 * 
	 * @param settings the settings to clear source attachment paths for
	 */
	public static void clearSDKSourceAttachments(
		IMutableActionScriptProjectSettings settings)
	{
		final IClassPathEntry[] spe = settings.getSourceAttachmentPaths();
		final ArrayList<IClassPathEntry> cleanedSPE = new ArrayList<IClassPathEntry>();
		for(int i=0; i < spe.length; i++) {
			if ((spe[i].getKind() != IClassPathEntry.KIND_LIBRARY_FILE) || (spe[i].getSourceValue() == null)
				|| !spe[i].getValue().startsWith("${PROJECT_FRAMEWORKS}/libs")) {//$NON-NLS-1$
			    cleanedSPE.add(spe[i]);
			}
		}
		
		settings.setSourceAttachmentPaths(cleanedSPE.toArray(new IClassPathEntry[cleanedSPE.size()]));
	}
	
	/**
	 * Listener that updates the nature of a project whose description changed
	 * or that was renamed.
	 */
	private static final ProjectRenameListener projectRenameListener = new ProjectRenameListener();
	private static class ProjectRenameListener implements IResourceChangeListener
	{
		public void resourceChanged(IResourceChangeEvent event)
		{
			IResourceDelta[] children = event.getDelta().getAffectedChildren();
			for (int i = 0; i < children.length; ++i)
			{
				if (children[i].getResource().getType() != IResource.PROJECT)
				{
					continue;
				}
				IProject project = (IProject)children[i].getResource();
				
				// Only moves or description changes of top-level projects are handled. Children
				// that are not projects are skipped.
				if((children[i].getFlags() & IResourceDelta.MOVED_FROM) > 0 || (children[i].getFlags() & IResourceDelta.DESCRIPTION) > 0)
				{
					ActionScriptProject asProj = null;
					try
					{
						// Only a cached ActionScriptProject is used. The failure placeholder is a
						// plain Object, so it is skipped here.
						Object sprop = project.getSessionProperty(AS_PROJECT_KEY);
						if (sprop instanceof ActionScriptProject)
						{
							asProj = (ActionScriptProject)sprop;
						}
					}
					catch (CoreException e)
					{
						continue;
					}
					
					if (asProj != null)
					{
						try
						{
							asProj.natureUpdated(project);
						}
						catch (CoreException e)
						{
							GlobalLog.log("Error updating nature during project rename", e); //$NON-NLS-1$
						}
					}
				}
			}
		}
	}
	
    private static final FlexSDKChangeListener flexSDKChangeListener = new FlexSDKChangeListener();
    private static class FlexSDKChangeListener implements IActionScriptProjectListener
    {
        public void projectDescriptionChanged(IActionScriptProject project, IActionScriptProjectSettings oldSettings)
        {
            // If the project's sdk is older than Flex 3.1, make sure
            // that we don't have the optimizer enabled
            IActionScriptProjectSettings newDescription = project.getProjectSettings();
            // A null SDK skips this step. Older SDKs get the optimizer turned off on every module
            // of the new settings.
            if (newDescription.getFlexSDK() != null &&
                newDescription.getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_310) < 0)
            {
                // Disable optimizer
                Module[] mods = newDescription.getModules();
                for (int counter = 0; counter < mods.length; counter++)
                {
                    mods[counter].setOptimizeEnabled(false);
                }
            }
        }
    }
	
	/**
	 * Listener for SDK preference changes.
	 * <p/>
	 * Updates the fsc classpath for any projects using the given SDK.
	 */
	private static final PrefsChangeListener prefsChangeListener = new PrefsChangeListener();
	private static class PrefsChangeListener implements IPreferenceListChangeListener
	{
		public void preferenceListChanged(final IPreferenceListDelta delta)
		{
			try
			{
			    // First determine if the default sdk changed..
			    boolean defaultSDKChanged = false;
			    // The delta is assumed to be an SDK preferences delta. If the default SDK changed,
			    // only its name and location are compared. Both the before and after values must
			    // be non-null there.
			    IPreferenceItemDelta defaultFlexSDKDelta = ((IFlexSDKPreferencesDelta)delta).getDefaultFlexSDKDelta();
			    if (defaultFlexSDKDelta != null)
			    {
			        IFlexSDK beforeChange = (IFlexSDK)defaultFlexSDKDelta.getItemBeforeChange();
			        IFlexSDK afterChange = (IFlexSDK)defaultFlexSDKDelta.getItemAfterChange();
			        if (!beforeChange.getName().equals(afterChange.getName()) ||
			            !beforeChange.getLocation().equals(afterChange.getLocation()))
			        {
			            defaultSDKChanged = true;
			        }
			    }
			    
            // Update all projects
			IActionScriptProject[] allProjects = getAllProjects();
			final List<IActionScriptProject> projectsToClean = new ArrayList<IActionScriptProject>(allProjects.length);
            for (int i = 0; i < allProjects.length; ++i)
            {
                // Update the fsc classpath
                IActionScriptProject project = allProjects[i];

                // If this project was using the ${PROJECT_FRAMEWORKS} as the source
                // attachment path, remove it (since this sdk is being removed or
                // changed in some way).
                IActionScriptProjectSettings projectSettings = project.getProjectSettings();
                clearSDKSourceAttachments((ActionScriptProjectSettings)projectSettings);

                // The desired sdk for this project may have been removed or changed.
                // If it is removed, the default sdk needs to be used instead.  If it is
                // changed, the project needs to use an updated copy of the new sdk
                String flexSDKName = projectSettings.getFlexSDKName();
                boolean projectChangedIndirectly = false;
                // An empty SDK name means the project follows the default SDK. It counts as
                // changed only when the default's name or location changed.
                if (flexSDKName.length() == 0)
                {
                    // "use default" case
                    if (defaultSDKChanged)
                    {
                        // If the default sdk changed, a compilation will be kicked off (due to the
                        // change to the FSC classpaths, however the project was actually updated)
                        projectChangedIndirectly = true;
                    }
                }
                else
                {
                    IPreferenceItemDelta flexSDKDelta = delta.getItemDelta(flexSDKName);
    
                    if (flexSDKDelta != null)
                    {
                        // The sdk was found inside the delta, so something has changed about it..
    
                        // If the item was renamed, we have to update the project to
                        // the new name.  Don't both checking location
                        IFlexSDK afterChange = (IFlexSDK)flexSDKDelta.getItemAfterChange(); 
                        String newName;
                        if (afterChange != null)
                        {
                            newName = afterChange.getName();
                        }
                        else
                        {
                            // A removed SDK becomes an empty name. That switches the project to
                            // the default SDK.
                            newName = ""; // removed //$NON-NLS-1$
                        }
                        
	                        if (!flexSDKName.equals(newName))
	                        {
	                            // Sdk was renamed or removed, update project description
	                            IMutableActionScriptProjectSettings projectSettingsClone = project.getProjectSettingsClone();
	                            projectSettingsClone.setFlexSDKName(newName);
	                            project.setProjectDescription(projectSettingsClone, null);
	                        }
	                        else
	                        {
	                            boolean changed = false;
	                            IFlexSDK beforeChange = (IFlexSDK)flexSDKDelta.getItemBeforeChange();
	                            // If the SDK was added or removed, or its location moved under the
	                            // same name, the compiler classpath needs reloading.
	                            if ((beforeChange == null) != (afterChange == null))
	                            {
	                                changed = true;
	                            }
	                            else if (afterChange != null && !beforeChange.getLocation().equals(afterChange.getLocation()))
	                            {
	                                changed = true;
	                            }
	                            if (changed)
	                            {
	                                // SDK is different in some way, fsc classpath needs reloading
	                                projectChangedIndirectly = true;
	                            }
	                        }
	                    }
	                }
	                if (projectChangedIndirectly)
	                {
	                    // If the project changed indirectly with a different sdk,
	                    // make sure an event fires
	                    FlexProjectCore.getDefault().fireProjectDescriptionChanged(project, null);
	                    projectsToClean.add(project);
	                }
                }
                
                if (projectsToClean.size() > 0)
                {
                    // We really want to do a clean build, since the location of the 
                    // classes could be different
                    Job job = new Job(Messages.getString("ActionScriptCore.cleaningProjects")) //$NON-NLS-1$
                    {
                        @Override
                        protected IStatus run(IProgressMonitor monitor)
                        {
                            for (int i = 0; i < projectsToClean.size(); ++i)
                            {
                                try
                                {
                                    IProject project = projectsToClean.get(i).getProject();
                                    if (project == null || !project.isAccessible())
                                    {
                                        continue;
                                    }
                                    
                                    project.build(IncrementalProjectBuilder.CLEAN_BUILD, new NullProgressMonitor());
                                }
                                catch (CoreException e)
                                {
                                    GlobalLog.log("Error during clean after changing sdks for ", e); //$NON-NLS-1$
                                }
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    // Clean builds run later as a background system job under the build rule,
                    // skipping projects that are no longer accessible.
                    job.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
                    job.setSystem(true);
                    job.schedule();
                }
            }
			catch (CoreException e)
			{
				GlobalLog.log("Error while updating projects for SDK changes", e); //$NON-NLS-1$
			}
		}
	}
	
    /**
     * Returns all the actionscript projects in the given workspace.
     * @param onlyFullyInitialized Only returns the fully initialized projects (i.e. projects
     * to which calls to {@link #linkToEclipseProject(ActionScriptProject, IProject, boolean)} have been made with
     * isFullyInitialized set to true.
     * @return the actionscript projects
     */
    private static IActionScriptProject[] getAllProjects(boolean onlyFullyInitialized)
    {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject[] allProjects = root.getProjects();
        
        // An empty workspace yields an empty array, never null.
        if ((allProjects == null) || (allProjects.length < 1))
        {
            return new IActionScriptProject[0];
        }
        
        ArrayList<IActionScriptProject> actionScriptProjects = new ArrayList<IActionScriptProject>();
        for (int i = 0; i < allProjects.length; i++)
        {
            IActionScriptProject actionScriptProject = onlyFullyInitialized ? 
                getProjectIfFullyInitialized(allProjects[i]) :
                getProject(allProjects[i]);
            if (actionScriptProject != null)
            {
                    actionScriptProjects.add(actionScriptProject);
            }
        }
        
        return actionScriptProjects.toArray(new IActionScriptProject[actionScriptProjects.size()]);
    }
    
	/**
	 * Returns all the ActionScript projects in the given workspace.
	 * @return all the flex projects
	 */
	public static IActionScriptProject[] getAllProjects()
	{
	    return getAllProjects(false);
	}
	
    /**
     * Returns all the fully initialized FlexProjects in the given workspace.
     * Projects in the process of being opened/closed/etc are not included.
     * @return all the flex projects that are fully initialized.
     */
    public static IActionScriptProject[] getAllFullyInitializedProjects()
    {
        return getAllProjects(true);
    }
	
	/**
	 * Create the ActionScript project settings for a new ActionScript project.
	 * <p/>
	 * This function will throw an exception if the project name and 
	 * eclipseLocation are not valid
	 * <p/>
	 * @param projectName the project name to check
	 * @param projectLocation the location to check
	 * @param overrideHTMLWrapper true if the project will override the html wrapper
	 * @return a new AS project settings object for the project
	 * @throws IllegalArgumentException if the project with the given name can't be created
	 */
	public static IMutableActionScriptProjectSettings createProjectDescription(
	    String projectName, IPath projectLocation, boolean overrideHTMLWrapper)
		throws IllegalArgumentException
	{
		ActionScriptProjectSettings settings = new ActionScriptProjectSettings(projectName, projectLocation, overrideHTMLWrapper);
		// onLoaded runs before the settings are returned, so callers get initialized settings.
		settings.onLoaded();
		return settings;
	}
	
	/**
	 * Create an ActionScript project with the given project name in the given location.
	 *
	 * <p>Parameter Table Variable Names with Standard Meaning</p><table border="1">
	 * <tr><th>Key</th><th>Meaning</th></tr>
	 * <tr><td>com.adobe.flexbuilder.project.filetemplates.parameters.package_declaration</td>
	 * <td>The default package declaration</td></tr>
	 * <tr><td>com.adobe.flexbuilder.project.filetemplates.parameters.package_name</td>
	 * <td>The package name.</td></tr>
	 * <tr><td>com.adobe.flexbuilder.project.filetemplates.parameters.import_declaration</td>
	 * <td>The imports declaration.</td></tr>
	 * <tr><td>com.adobe.flexbuilder.project.filetemplates.parameters.type_declaration</td>
	 * <td>The class signature (specify this if your class does more than extend Sprite)
	 * 	 Any 'implements' should appear after the last line of the import declaration.</td></tr>
	 * <tr><td>com.adobe.flexbuilder.project.filetemplates.parameters.type_name</td>
	 * <td>Name of the type.</td></tr>
	 * <tr><td>com.adobe.flexbuilder.project.filetemplates.parameters.type_body</td>
	 * <td>Insert your class body here, including your constructor.</td></tr>
	 * <tr><td>com.adobe.flexbuilder.project.filetemplates.parameters.file_name</td>
	 * <td>Name of the file the type is in.</td></tr>
	 * </table>
	 * <p/>
	 * @param projectSettings project settings describing the new project
	 * @param createMainApplication true if the main application file should be created, 
	 * false if no main application file should be created
	 * @param monitor for the progress
	 * @return the created project
	 */
	public static IActionScriptProject createProject(IMutableActionScriptProjectSettings projectSettings, boolean createMainApplication, IProgressMonitor monitor)
		throws CoreException
	{
		return new ActionScriptProject(projectSettings, createMainApplication, monitor);
	}
	
	/**
	 * Get the default project location for new projects with the given name.
	 * <p/>
	 * This is only a default project location. It can be overridden by other plugins
	 * @return the project location
	 */
	public static IPath getDefaultProjectLocation(String projectName)
	{
		IPath path = FlexProjectCore.getDefaultProjectLocation();
		// Null is passed through when there is no default location.
		if (path == null)
		{
			return null;
		}
		else
		{
		    return path.append(projectName);
		}
	}

	/**
	 * Returns the contents of the default main application file
	 * For a configured project you can use the more conveniently scoped
	 * static function {@link FlexProjectManager#getFileTemplateContentForNewProject(IActionScriptProject, ActionScriptFileTemplatesParameterTable)}
	 *
	 * @path the path of the file, must end with .as
	 * @returns the contents of the default main application file
	 */
	public static String getDefaultApplicationFileContents(IActionScriptProject project, IPath path)
	{
		ActionScriptFileTemplatesParameterTable parameterTable = new ActionScriptFileTemplatesParameterTable();

		String newLine = System.getProperty("line.separator");  //$NON-NLS-1$
		
		// Package
        int segmentCount = path.segmentCount();
        String packageName = ""; //$NON-NLS-1$
        // The package is taken from every segment but the last. For example, "a/b/Main.as" gives
        // package "a.b" and class "Main". A single segment gives an empty package and a bare
        // "package" declaration.
        if (segmentCount > 1)
        {
            packageName = path.removeLastSegments(1).toString().replace('/', '.');
        }
		
		// Type name
		String className = path.removeFileExtension().lastSegment();

		String packageDeclaration = "package"; //$NON-NLS-1$
		if (packageName.length() > 0)
			packageDeclaration += " " + packageName; //$NON-NLS-1$ //$NON-NLS-2$
		parameterTable.setAttributeValue(
			"com.adobe.flexbuilder.project.filetemplates.parameters.package_declaration", //$NON-NLS-1$
			packageDeclaration);
		
		parameterTable.setAttributeValue(
			"com.adobe.flexbuilder.project.filetemplates.parameters.package_name", //$NON-NLS-1$
			packageName);

		// Imports
		parameterTable.setAttributeValue(
			"com.adobe.flexbuilder.project.filetemplates.parameters.import_declaration", //$NON-NLS-1$
			"import flash.display.Sprite;" //$NON-NLS-1$
			);

		

		// Class declarations
		String classType = "public class " + className + " extends Sprite"; //$NON-NLS-1$ //$NON-NLS-2$
		parameterTable.setAttributeValue(
			"com.adobe.flexbuilder.project.filetemplates.parameters.type_declaration", //$NON-NLS-1$
			classType
			);
		parameterTable.setAttributeValue(
			"com.adobe.flexbuilder.project.filetemplates.parameters.type_name", //$NON-NLS-1$
			className);


		// Class body
		String classBody =
			"public function " + className + "()" + newLine + //$NON-NLS-1$ //$NON-NLS-2$
			"{" + newLine + //$NON-NLS-1$
			newLine +
			"}";//$NON-NLS-1$
		
		parameterTable.setAttributeValue(
			"com.adobe.flexbuilder.project.filetemplates.parameters.type_body", //$NON-NLS-1$
			classBody
			);
			
		// Filename
		String fileName = className + ACTION_SCRIPT_DOT_EXTENSION;
		parameterTable.setAttributeValue(
			"com.adobe.flexbuilder.project.filetemplates.parameters.file_name", //$NON-NLS-1$
			fileName
		);
		
		return FlexProjectManager.getFileTemplateContentForNewProject(project, parameterTable );
	}

}
