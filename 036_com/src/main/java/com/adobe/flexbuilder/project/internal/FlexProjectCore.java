package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IFlexFileTemplateResolver;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IPreferenceListChangeListener;
import com.adobe.flexbuilder.project.IPreferenceListDelta;
import com.adobe.flexbuilder.project.IServerPropertyListener;
import com.adobe.flexbuilder.project.ISourcePathLinkUpdater;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.BuilderManager;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.decorator.IMarkerDecorator;
import com.adobe.flexbuilder.project.sdks.FlexSDKPreferences;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferencesWorkingCopy;
import com.adobe.flexbuilder.project.sdks.IFlexSDKWorkingCopy;
import com.adobe.flexbuilder.util.FileCopy;
import com.adobe.flexbuilder.util.PluginProperties;
import com.adobe.flexbuilder.util.ResourceLocalizer;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.util.logging.GlobalLogImpl;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;

/**
 * The central class for the Flex Builder project support plug-in.
 */
public class FlexProjectCore extends Plugin
{

	private static final String JAVA_AWT_HEADLESS = "java.awt.headless"; //$NON-NLS-1$
    private static final String FLEXBUILDER_APPLICATION_ID = "com.adobe.flexbuilder.standalone.FlexBuilderApplication"; //$NON-NLS-1$
    
    /**
     * Key in PlayerTrustStore specifying path location of a Flash Builder workspace. 
     */
    private final static String WORKSPACEROOT_KEY = "workspaceroot";
    
    public static final String WORKSPACE_HTML_TEMPLATES_LOCATION = "html-templates"; //$NON-NLS-1$

    public static final String WORKSPACE_HTML_TEMPLATES_FOLDER = "Flex Builder Default"; //$NON-NLS-1$
    
    public static final String HTML_TEMPLATES_BACKUP_LOCATION = "resources/html-templates.zip"; //$NON-NLS-1$
    
	/**
	 * Key used to store the Flex Builder version in the plugin preference store. Used on startup to determine if this
	 * session is the first time a certain version of Flex Builder is being run.
	 */
    public static final String FLEX_BUILDER_VERSION_PREF_KEY = "flexBuilderVersion"; //$NON-NLS-1$
                                               
	
	/**
	 * Job family of the jobs that reload the settings of changed projects.
	 */
	public static final Object PROJECT_RELOAD_JOB_FAMILY = new Object();													
	
	/**
	 * The plug-in identifier of the Flex project support (value
	 * <code>"com.adobe.flexbuilder.project"</code>).
	 */
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.project"; //$NON-NLS-1$

	/**
	 * Status code constant (value 43)
	 */
	public static final int ERROR_CODE = 43;

	// The shared instance.
	private static FlexProjectCore plugin;
	
	private boolean copiedDefaultHTMLTemplates = false;

	// indicates if this is the first launch of this version of Flex Builder
	private static Boolean fIsFirstLaunch = null;
	
	// Set of available project listeners
	private Set<IActionScriptProjectListener> listeners;
	
	
	private Set<IServerPropertyListener> serverPropertyListeners;
	
	// Workspace listener
	private IResourceChangeListener applicationResourceListener;
	private IResourceChangeListener flexLibraryProjectResourceListener;
    private IResourceChangeListener projectResourceListener;
    
	private ISourcePathLinkUpdater sourcePathLinkUpdater;
	
    public static boolean DEBUG = false;
    
    public static boolean DEBUG_COMPILER = false;
    
    public static boolean COMPILE = true;
    
	public static int MAX_CACHED_PROJECTS = 1;
	
	public static boolean USE_CONTENT_UPDATED_OPTIMIZATION = false;
	
	public static boolean USE_GLOBAL_SWC_CACHE = false;
	public static boolean USE_APPLICATION_CACHE = false;
	public static int SWC_CACHE_MAX_SIZE = -1;
	
    public static URL url;
    

    
    private IFlexSDKPreferences flexSDKPreferences;

	private IMarkerDecorator[] fDecorators;

	/**
	 * The constructor.
	 */
	public FlexProjectCore()
	{
		// Eclipse creates the plug-in once. getDefault returns this instance from then on and is
		// null before construction.
		plugin = this;
	}

	
    private void initializeOptions() 
    {
        PluginProperties props = new PluginProperties(getBundle());
        
        String pluginIdentifier = getBundle().getSymbolicName();
        
        DEBUG = props.getBooleanOption(pluginIdentifier +
                "/debug", false); //$NON-NLS-1$
        
        // The compiler debug option is read only when general debugging is on. Otherwise it stays
        // false.
        if (DEBUG) {	
            DEBUG_COMPILER = props.getBooleanOption(pluginIdentifier +
                "/debug.compiler", false); //$NON-NLS-1$
        
		}
        
        // The option disables compiling, so COMPILE holds its negation and is true when the option
        // is absent.
        COMPILE = !props.getBooleanOption(pluginIdentifier + "/disable.compile", false); //$NON-NLS-1$
        
		// set the maximum number of projects whose compile info
        // is kept in memory
        String maxProjectsStr = props.getOption(pluginIdentifier + "/maxProjectCompileInfo"); //$NON-NLS-1$
        // The option is parsed with Integer.parseInt, so a non-numeric value throws out of start.
        // Zero or negative values keep the default of 1.
        if (maxProjectsStr != null)
        {
        	int maxProjects = Integer.parseInt(maxProjectsStr);
        	if (maxProjects > 0)
        		MAX_CACHED_PROJECTS = maxProjects;
        }
        
        USE_CONTENT_UPDATED_OPTIMIZATION = props.getBooleanOption(pluginIdentifier + "/useContentUpdatedOptimization", false); //$NON-NLS-1$
        USE_GLOBAL_SWC_CACHE = props.getBooleanOption(pluginIdentifier + "/useGlobalSwcCache", false); //$NON-NLS-1$
        USE_APPLICATION_CACHE = props.getBooleanOption(pluginIdentifier + "/useApplicationCache", false); //$NON-NLS-1$
        
        String swcCacheStr = props.getOption(pluginIdentifier + "/maxSwcCacheSize"); //$NON-NLS-1$
        // Same rule as above. Without a positive value the size stays -1.
        if (swcCacheStr != null)
        {
        	int maxSwcCache = Integer.parseInt(swcCacheStr);
        	if (maxSwcCache > 0)
        		SWC_CACHE_MAX_SIZE = maxSwcCache;
        }
    }
    
	/**
	 * Does this session of Flex Builder represent the first time this version of Flex Builder is being run.
	 * Checks this by comparing with the version of Flex Builder in the plugin preferences.
	 */
    public boolean isInitialLaunch()
    {
    	// The answer is computed once per JVM and cached in the static field, so every caller in
    	// this session gets the same result even after the preference has been rewritten.
    	synchronized(FlexProjectCore.class)
    	{
			// If the value of fIsFirstLaunch is not null, then we have already checked and compared.
			if (fIsFirstLaunch == null)
			{
		    	Preferences prefs = FlexProjectCore.getDefault().getPluginPreferences();
		    	
		    	String version = prefs.getString(FLEX_BUILDER_VERSION_PREF_KEY);
		    	
		    	String currentVersion = FlexBuilderInstallation.getFlexBuilderUserVisibleApplicationVersion() +"."+ FlexBuilderInstallation.getFlexBuilderBuildNumber();
		    	
		    	// A missing key counts as a first launch. Any difference from the stored string,
		    	// including a downgrade, also counts. The new version is stored and saved at once,
		    	// so later sessions of the same build see false.
		    	if (version == null || !version.equals(currentVersion))
		    	{
					fIsFirstLaunch = true;
					// compareVersions runs only when an earlier version was stored. A brand new
					// workspace never gets the "OldWorkspace" flag.
					if(version != null)
					{
						compareVersions(version, currentVersion);
					}
		    		prefs.setValue(FLEX_BUILDER_VERSION_PREF_KEY, currentVersion);
		            FlexProjectCore.getDefault().savePluginPreferences();
		    	}

		    	else
		    	{
					fIsFirstLaunch = false; 			
		    	}	
			}
			
			return fIsFirstLaunch;
    	}
    }
    private void compareVersions(String version, String currentVersion)
    {
    	Long storedVersion = 0L;
    	Long currVersion = 0L;
    	try
    	{
    	// Strips the dots and compares the results as plain numbers, so "4.0.1234" becomes 401234.
    	// Versions whose parts differ in digit count can compare out of order this way.
    	storedVersion = Long.valueOf(version.replace(".", ""));//$NON-NLS-1$ //$NON-NLS-2$
    	currVersion = Long.valueOf(currentVersion.replace(".", ""));//$NON-NLS-1$ //$NON-NLS-2$
    	}
    	//return if something unexpected happens 
    	catch (NumberFormatException e)
    	{
			return; 
    	}
    	// Sets the flag only on an upgrade. A downgrade or an equal number leaves it unset, and
    	// nothing here ever clears it.
    	if(currVersion > storedVersion)
    	{
    		 FlexProjectCore.getDefault().getPluginPreferences().setValue("OldWorkspace", true); //$NON-NLS-1$
    	}
    }	
	/**
	 * This method is called upon plug-in activation
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{	
		// suspend the JobManager until we are finished.
		boolean jobManagerWasSuspended = Job.getJobManager().isSuspended();
		// Suspends the job manager only if it was running, and the finally block resumes it only
		// in that case. This keeps a suspension made by someone else in place. Jobs scheduled
		// during startup, such as the trust file update, wait until start returns.
		if (!jobManagerWasSuspended)
			Job.getJobManager().suspend();
		
	    try	
	    {
		    super.start(context);
		    
		    if (Platform.getOS().equals(Platform.OS_MACOSX))
		    {
		    	System.setProperty(JAVA_AWT_HEADLESS, Boolean.TRUE.toString());
		    }
		    
		    // Create the list of project listeners
		    listeners = new HashSet<IActionScriptProjectListener>();		
		    
		    // Create the list of server property listeners
		    serverPropertyListeners = new HashSet<IServerPropertyListener>();
		    
		    // Set up debugging options
		    initializeOptions();
		    
            // Add Flex-specific workspace Path Variables.
		    registerFlexPathVariables();
		    
			// resolve the plug-in installation URL
		   	initURL();
		       
        	ActionScriptCore.start();
        	
        	// Called here so the first-launch flag is computed and the new version written before
        	// any listener or job can ask for it.
        	isInitialLaunch();
        	
            // Create a listener to track application changes.
            addApplicationResourceListener();
            
            // Create a listener to track flex library project changes.
            addFlexLibraryProjectResourceListener();
            
            // attach a SourcePathLinkUpdater listener to this FlexProject change events
            // so we can be notified when and where a change was received
            addSourcePathLinkUpdater();
            
            // Create a listener to track project settings file changes.
            addProjectResourceListener();
            
		    // startup the FlexProjectMetadata instance
		    FlexProjectMetadata.start();

		    // The update runs later as a background job. An IOException is only logged and the job
		    // still reports OK, so a failure never shows as a job error.
		    scheduleWorkspaceTrustFileUpdate();
		    
	        // Initialize the GlobalLog
	        GlobalLogImpl.get();
	        
	        BridgeTalkInterface.Initialize();
	    }
	    finally
	    {
	    	// resume the JobManager
	    	if (!jobManagerWasSuspended)
	    		Job.getJobManager().resume();
	    }
	}

    /**
     * Start a job to add the workspace root folder to the player trust file.
     */
	public static void scheduleWorkspaceTrustFileUpdate()
	{
		Job job = new Job(Messages.getString("FlexProjectCore.creatingFlashPlayerTrustFile")) //$NON-NLS-1$
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				try 
				{
					PlayerTrustStore.getInstance().setWorkspaceTrustPath(WORKSPACEROOT_KEY,getDefaultProjectLocation().toOSString());
				}
				catch (IOException e) 
				{
					log("Failed to add workspace root to Flash Player trust file.", e); //$NON-NLS-1$
				}
				
				return Status.OK_STATUS;
			}
		};
		
		// mark job as an internal job so it doesn't show up in the progress view unless there's an error
		job.setSystem(true);
		job.setUser(false);
		
		// priority of a short-running job
		job.setPriority(Job.SHORT);
		job.schedule();
	}
	
	
	private void deleteFolderContents( File folder ) {

	    // Recursive delete that ignores failures. A file that can't be deleted leaves its parent
	    // folder in place without any error.
	    if ( folder.exists() ) {
	        // listFiles returns null if the path is not a readable directory. Callers check
	        // isDirectory first.
	        File[] files = folder.listFiles(); 
	        for( int i=0; i<files.length; i++ ) {
	            if ( files[i].isDirectory() ) {
	                deleteFolderContents( files[i] );
	            }
	            else {
	            	// Ignore the result of the deletion.
                    files[i].delete(); 
	            }
	        }
            // Ignore the result of the deletion.
	        folder.delete(); 
	    }
	}		
	
	/**
	 * Registers path variables in the Eclipse workspace for
	 * Flex-specific resources.
	 * <ul>
	 * <li>DOCUMENTS: the canonical workspace root location.
	 * </ul>
	 */
	private void registerFlexPathVariables()
	{
        IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
        
        if ( pathVariableManager != null )
        {
        	try 
        	{
	        	IPath documentsRoot = FlexProjectCore.getDefaultProjectLocation();
	        	// An existing DOCUMENTS value is kept only if it validates and still points to an
	        	// existing file. A stale value is overwritten with the canonical workspace root.
	        	if ( !isPathSet( "DOCUMENTS" ) && documentsRoot != null ) //$NON-NLS-1$
	            {
	        		pathVariableManager.setValue( "DOCUMENTS", documentsRoot );  //$NON-NLS-1$
	            }
        	}
        	catch (CoreException e)
        	{
        		log("Errors occurred during the registration of path variables.", e); //$NON-NLS-1$
        	}
        }
	}

	private void registerFlexFileTemplateResolver()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexbuilder.project.fileTemplateResolver"); //$NON-NLS-1$
	
		// The first provider element that yields an IFlexFileTemplateResolver wins, and later ones
		// are ignored. A failed extension is logged and the loop moves on to the next one.
		for (int j = 0; j < elements.length; j++)
		{
			if (elements[j].getName().equals("provider")) //$NON-NLS-1$
			{
				try
				{
					Object provider = elements[j].createExecutableExtension("class");       //$NON-NLS-1$
					if (provider != null && provider instanceof IFlexFileTemplateResolver )
					{
						fFileTemplateResolver = (IFlexFileTemplateResolver)provider;
						return;
					}	
				}
				catch (CoreException e)
				{
					log("Couldn't register *File template resolver", e); //$NON-NLS-1$
				}			
			}
		}
	}	
	
	public static boolean isPathSet(String pathVariable)
	{
        IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
        // Returns false for an unset variable. A set variable also needs a valid value that exists
        // on disk.
        IPath existingPath = pathVariableManager.getValue( pathVariable );
        if ( existingPath != null && 
        		pathVariableManager.validateValue( existingPath ).isOK() && 
        		existingPath.toFile().exists() )
        {
        	return true;
        }
        return false;
	}	

	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception 
	{
		try
		{
			// Teardown runs roughly in reverse order of start. super.stop runs in the finally
			// block, so the bundle still stops if a step here throws.
			BridgeTalkInterface.Shutdown();
			
			// Shutdown Flex metadata manager
			FlexProjectMetadata.stop();
			
			removeProjectResourceListener();
			removeSourcePathLinkUpdater();
			removeFlexLibraryProjectResourceListener();
			removeApplicationResourceListener();
			
	        BuilderManager.getInstance().dispose();
	         
			// Listener sets are nulled after stop. Adding or firing afterwards fails on the null
			// lock.
			listeners = null;
			
			serverPropertyListeners = null;
            
            // Reset even on platforms where start never set it to true.
            System.setProperty(JAVA_AWT_HEADLESS, Boolean.FALSE.toString());

	        ActionScriptCore.stop();
	        
	        savePluginPreferences();
		}
		finally
		{
	        super.stop(context);
		}
	}

	//--------------------------------------------------------------------------
	//
	// Application Resource Listener
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Creates the application listener and adds it to the workspace.
	 */
	private void addApplicationResourceListener()
	{
		applicationResourceListener = new ApplicationResourceListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(applicationResourceListener);
	}
	
	/**
	 * Removes the workspace listener for Flex applications.
	 */
	private void removeApplicationResourceListener()
	{
		if (applicationResourceListener != null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(applicationResourceListener);
	}
	
	//--------------------------------------------------------------------------
	//
	// Flex Library Project Resource Listener
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Creates the library listener and adds it to the workspace.
	 */
	private void addFlexLibraryProjectResourceListener()
	{
		flexLibraryProjectResourceListener = new FlexLibraryProjectResourceListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(flexLibraryProjectResourceListener);
	}
	
	/**
	 * Removes the workspace listener for Flex library projects.
	 */
	private void removeFlexLibraryProjectResourceListener()
	{
		if (flexLibraryProjectResourceListener != null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(flexLibraryProjectResourceListener);
	}
		
    //--------------------------------------------------------------------------
    //
    // Project Resource Listener
    //
    //--------------------------------------------------------------------------

    private static interface IProjectFileType 
    {
        IPath getFilename();
        long getLastFileTimestamp(IProject project) throws CoreException;
    }
    
    /**
     * Identifies a settings file change by file plus rename flag. A rename and a content edit of
     * the same file are kept as two entries. equals and hashCode must both stay in step with these
     * two fields.
     */
    private static class ChangedFile
    {
        public IFile file;
        public boolean wasRenamed;
        
        public int hashCode()
        {
        	return (wasRenamed ? 1 : 0) + file.hashCode();
        }
        
        @Override
        public boolean equals(Object o)
        {
        	if (!(o instanceof ChangedFile))
        		return false;
        	ChangedFile cf = (ChangedFile)o;
        	if (this.wasRenamed != cf.wasRenamed)
        		return false;
        	if (!this.file.equals(cf.file))
        		return false;
        	return true;
        }
    }
    
    /**
     * One entry per settings file name that triggers a project settings reload.
     * getLastFileTimestamp returns 0 when the project isn't loaded as that kind.
     */
    private static IProjectFileType[] s_projectFileTypes = new IProjectFileType[] 
	{
			new IProjectFileType()
	        {
				public IPath getFilename()
	            {
                    return ActionScriptProjectSettings.AS_SETTINGS_FILE;
	            }
				
				public long getLastFileTimestamp(IProject project) throws CoreException
				{
				    // Only fully initialized projects are consulted. For others the 0 timestamp
				    // differs from any real stamp, which counts as a change.
				    IActionScriptProject asProject = ActionScriptCore.getProjectIfFullyInitialized(project);
				    if (asProject != null)
				    {
				        ActionScriptProjectSettings asSettings = (ActionScriptProjectSettings)asProject.getProjectSettings();
				        return asSettings.getASSettingsFileTimeStamp();
				    } 
				    else
				    {
				        return 0L;
				    }
				}
	        },
			new IProjectFileType()
	        {
		    	public IPath getFilename()
	            {
                    return FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE;
	            }
		    	
		    	public long getLastFileTimestamp(IProject project) throws CoreException
		    	{
		    	    IFlexProject flexProject = FlexProjectManager.getFlexProject(project);
		    	    if (flexProject != null)
		    	    {
                        FlexProjectSettings flexSettings = (FlexProjectSettings)flexProject.getProjectSettings();
		    	        return flexSettings.getFlexSettingsFileTimeStamp();
		    	    }
		    	    else
		    	    {
		    	        return 0L;
		    	    }
		    	}
	        },
	        new IProjectFileType()
	        {
		    	public IPath getFilename()
	            {
                    return FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE;
	            }
		    	
		    	public long getLastFileTimestamp(IProject project) throws CoreException
		    	{
		    	    IFlexLibraryProject flexLibProject = FlexLibraryCore.getProject(project);
		    	    if (flexLibProject != null)
		    	    {
                        FlexLibraryProjectSettings flexLibSettings = (FlexLibraryProjectSettings)flexLibProject.getProjectSettings();
		    	        return flexLibSettings.getFlexLibSettingsFileTimeStamp();
		    	    }
		    	    else
		    	    {
		    	        return 0L;
		    	    }
		    	}
	        }
	};

	private static class RefreshProjectsJob extends Job {
		private ChangedFile[] m_projectSettingsFilesToRefresh;
		public RefreshProjectsJob(ChangedFile[] projectSettingsFilesToRefresh) {
			super(getJobName(projectSettingsFilesToRefresh));
			m_projectSettingsFilesToRefresh = projectSettingsFilesToRefresh;
		}

		private static String getJobName(ChangedFile[] projectSettingsFilesToRefresh)
		{
			Set<IProject> projects = new HashSet<IProject>(); 
			for (ChangedFile change : projectSettingsFilesToRefresh)
				projects.add(change.file.getProject());
			// A single project gets a name-specific job title. Several projects get a generic one.
			if (projects.size() == 1)
				return MessageFormat.format(Messages.getString("FlexProjectCore.refreshingProject"),  //$NON-NLS-1$
						projects.iterator().next().getProject().getName());
			else
				return Messages.getString("FlexProjectCore.refreshingProjects");  //$NON-NLS-1$
		}

		protected IStatus run(IProgressMonitor monitor)
		{
			Set<IProject> projectsToRefresh = new HashSet<IProject>(); 
			try 
			{
				for (ChangedFile change : m_projectSettingsFilesToRefresh)
				{
				    // Skips files that are gone or belong to projects not fully initialized. No
				    // reload happens for them.
				    if (change.file.isAccessible() && (ActionScriptCore.getProjectIfFullyInitialized(change.file) != null))
				    {
	    				for (IProjectFileType projectFileType : s_projectFileTypes)
						{
	    					// This operation is ONLY to refresh the project settings and so only changes to 
	    					// the project settings files are relevant.
							if (change.file.getName().equals(projectFileType.getFilename().lastSegment()))
							{
								// If the name changed or we've got a new change time
								
									if (change.wasRenamed || (change.file.getModificationStamp() != projectFileType.getLastFileTimestamp(change.file.getProject())))
									{
									    projectsToRefresh.add(change.file.getProject());
									}
							}
	    				}
	    			}
				}
				
				// Each project is refreshed once, however many of its settings files changed. The
				// builder state is invalidated after the reload.
				for (IProject project : projectsToRefresh)
				{
				    IActionScriptProject asProject = ActionScriptCore.getProjectIfFullyInitialized(project);
				    if (asProject != null)
				    {
				        ((ActionScriptProject)asProject).refreshProjectSettings(null);
				        BuilderManager.getInstance().invalidateState(project);
				    }
				}
			}
			catch (CoreException e) 
			{
				// The first CoreException stops processing of the remaining projects and becomes
				// the job result.
				return e.getStatus();
			}
			return Status.OK_STATUS;
		}

		@Override
		public boolean belongsTo(Object family)
		{
			// Lets callers wait for or cancel all settings reloads through
			// PROJECT_RELOAD_JOB_FAMILY.
			return family == PROJECT_RELOAD_JOB_FAMILY || super.belongsTo(family);
		}
		
	};
	
    /**
     * Resource delta visitor collecting the changed project settings files.
     */
    private class ProjectSettingsFileChangedVisitor implements IResourceDeltaVisitor
    {
        /**
         * A set of all project settings files that have changed.  
         */
        private Set<ChangedFile> m_projectSettingsFilesToRefresh = new HashSet<ChangedFile>();
        
        /**
         * @return  all project settings files that have changed.
         */
        public ChangedFile[] getProjectSettingsFilesToRefresh() {
        	return m_projectSettingsFilesToRefresh.toArray(new ChangedFile[0]);
        }
        
        /**
         * Visit each delta item. 
         */
        public boolean visit(IResourceDelta delta) throws CoreException
        {
            // Descends only root to project. Only files directly in a project root are examined.
            // Closed projects and all subfolders are pruned.
            IResource resource = delta.getResource();
			if (resource == null)
				return false;
            if (resource instanceof IWorkspaceRoot)
                return true;
        	if (resource instanceof IProject)
            {
                if (!resource.isAccessible())
                	return false;
                return true;
            }
        	if (resource instanceof IContainer)
        		return false;
		
			// Handle IFile resources
			if (resource instanceof IFile && resource.getParent() instanceof IProject)
			{
				IFile file = (IFile) resource;
				String name = file.getName();
				for (IProjectFileType projectFileType : s_projectFileTypes)
				{
                    // This operation is ONLY to refresh the project settings and so only changes to 
                    // the project settings files are relevant.
                    if (name.equals(projectFileType.getFilename().lastSegment()))
                    {
                    	ChangedFile change = new ChangedFile();
                    	// MOVED_FROM marks the file as arriving by rename, which forces a reload
                    	// even if its timestamp matches.
                    	change.wasRenamed = ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0);
                    	change.file = file;
                        m_projectSettingsFilesToRefresh.add(change);
                    }
                }   
				// Ignore members of the project.
				return false;	
			}

			return false;          
        }

    }
    
    /**
     * Creates the project settings listener and adds it to the workspace.
     */
    private void addProjectResourceListener()
    {
        projectResourceListener = new IResourceChangeListener() 
        {
		    public void resourceChanged(IResourceChangeEvent event)
		    {
		        switch (event.getType()) 
		        {
		            case IResourceChangeEvent.POST_CHANGE:
		            {
		            
		                IResourceDelta delta = event.getDelta();
		
						ProjectSettingsFileChangedVisitor visitor = new ProjectSettingsFileChangedVisitor();
		                try
		                {
		                	delta.accept(visitor);
							ChangedFile[] projectSettingsFilesToRefresh = visitor.getProjectSettingsFilesToRefresh();
							
							// A job is scheduled only when settings files changed. The listener
							// itself does no reloading inside the resource change notification.
							if (projectSettingsFilesToRefresh.length > 0) {
		                		Job job = new RefreshProjectsJob(projectSettingsFilesToRefresh);
								job.setSystem(true);
								// Locks exactly the affected projects, so reloads of different
								// projects can run at the same time.
								job.setRule(getRefreshRule(projectSettingsFilesToRefresh));
		                		job.schedule();
		                	}
		    			}
		                catch (CoreException e)
		                {
							GlobalLog.log("Error processing change event", e); //$NON-NLS-1$
		                }
		                break;
		            }
		
		            // PRE_DELETE carries the project being deleted or closed. Its loaded model is
		            // removed before the resource goes away.
		            case IResourceChangeEvent.PRE_DELETE:
		            {
		                IActionScriptProject p = ActionScriptCore.getProjectIfFullyInitialized(event.getResource());
						if (p != null)
						{
							p.remove();
						}
		                break;
		            }

		            default:
		            {
		            	break;
		            }
		        }
		    }
		    private ISchedulingRule getRefreshRule(
					ChangedFile[] projectSettingsFilesToRefresh)
			{
				// The caller only asks for a rule after checking the array is non-empty.
				assert projectSettingsFilesToRefresh.length > 0;
				
				Set<IProject> projects = new HashSet<IProject>();
				for (ChangedFile file : projectSettingsFilesToRefresh)
					projects.add(file.file.getProject());
				
				// A single project is used directly as the rule. Several are combined in a
				// MultiRule.
				if (projects.size() == 1)
					return projects.iterator().next();
				
				ISchedulingRule[] rules = new ISchedulingRule[projects.size()];
				int i = 0;
				for (IProject project : projects)
					rules[i++] = project;
				
				return new MultiRule(rules);
			}
		};
        ResourcesPlugin.getWorkspace().addResourceChangeListener(projectResourceListener);
    }
    
    /**
     * Removes the Flex project resource listener.
     */
    private void removeProjectResourceListener()
    {
       if (projectResourceListener != null)
       {
           ResourcesPlugin.getWorkspace().removeResourceChangeListener(projectResourceListener);
       }
    }
	
	//--------------------------------------------------------------------------
	//
	// Flex Project Resource listener
	// 
	//--------------------------------------------------------------------------
	
	/**
	 * Creates and adds a default SourcePathLinkUpdater
	 */
	private void addSourcePathLinkUpdater()
	{
		sourcePathLinkUpdater = new SourcePathLinkUpdater();
		addProjectListener(sourcePathLinkUpdater);
	}
	
	/**
	 * Removes the SourcePathLinkUpdater from the project listeners.
	 */
	private void removeSourcePathLinkUpdater()
	{
		if (sourcePathLinkUpdater != null)
			removeProjectListener(sourcePathLinkUpdater);
	}
	
	/**
	 * 
	 * @return the custom updater of source paths on our projects
	 */
	public ISourcePathLinkUpdater getSourcePathLinkUpdater()
	{
		return sourcePathLinkUpdater;
	}
    
	/**
	 * Returns the shared instance.
	 */
	public static FlexProjectCore getDefault()
	{
		return plugin;
	}

	/*
	 * Whether Flex Builder is running as a standalone application.
	 */
	private static Boolean fIsStandalone = null;
	public static boolean isStandalone()
	{
		synchronized(FlexProjectCore.class)
		{
			if (fIsStandalone == null)
			{
				IExtensionRegistry extRegistry = Platform.getExtensionRegistry();
				IConfigurationElement[] applications = extRegistry.getConfigurationElementsFor(
						"org.eclipse.core.runtime", "applications", FLEXBUILDER_APPLICATION_ID);  //$NON-NLS-1$//$NON-NLS-2$
				fIsStandalone = applications.length > 0;
			}
			return fIsStandalone;
		}
	}

	public static void log(String message, Throwable e)
	{
		log(createErrorStatus(message, e));
	}

	public static void log(IStatus status)
	{
		getDefault().getLog().log(status);
	}

	public void ensureDefaultHTMLTemplatesCopied(IProgressMonitor monitor) {
			
			// Two work units: the initial clearing, then the copy and expand steps.
			monitor.beginTask(null, 2);
			try {
			
				ResourceLocalizer resourceLocalizer = new ResourceLocalizer();

				// Assumes getFlexSDKPreferences has already run, since the field is only set
				// there.
				IFlexSDK[] sdks = flexSDKPreferences.getItems();
				
				// If it's the initial launch, erase everything.
				if (isInitialLaunch() && !copiedDefaultHTMLTemplates) {
					File root = resourceLocalizer.getFileInStateLocation(this, WORKSPACE_HTML_TEMPLATES_LOCATION);
					if ( (root.isDirectory()) && (root.exists()) ) {
						deleteFolderContents(root);
					}
				}
				monitor.worked(1);
				
				// Copy the default html-templates.
				IPath stateLocation = getStateLocation().append(WORKSPACE_HTML_TEMPLATES_LOCATION);
				for (int i = 0; i < sdks.length; ++i) {
		            IFlexSDK current = sdks[i];
					String htmlTemplatePathStr = current.getHTMLTemplatesDir();
					if (htmlTemplatePathStr != null) {
						IPath templateLocation = Path.fromPortableString( htmlTemplatePathStr );
						String sdkName = current.getName();
						// Check if the location already exists.  If so, then skip copy.
						// Don't want to overwrite html-templates user may have created.
						IPath destination = stateLocation.append(sdkName);
						File folder = new File(destination.toOSString());
				        // An existing per-SDK folder is never overwritten, so user-edited
				        // templates survive. A copy failure is only logged.
				        if (folder.exists() == false) { 
							FileCopy fc = new FileCopy(templateLocation, stateLocation.append(sdkName));
							try {
								fc.run();
							} catch (Exception e) {
								log("FileCopy exception", e); //$NON-NLS-1$
							}	
				        }
					}
				}
	
				// Expand the default html-templates archive.
				if (!copiedDefaultHTMLTemplates) {
					
					IStatus status = resourceLocalizer.expandArchive(this, HTML_TEMPLATES_BACKUP_LOCATION, WORKSPACE_HTML_TEMPLATES_LOCATION + "/" + WORKSPACE_HTML_TEMPLATES_FOLDER, false, monitor); //$NON-NLS-1$
					if (status.isOK()) {
						copiedDefaultHTMLTemplates = true;
					}
					else
						log(status);
						
				}
			} 
			finally { monitor.done(); }
	}
	
	public static CoreException createCoreException( final String message, final Throwable e )
	{
		return new CoreException( createErrorStatus( message, e ) );
	}

	public static IStatus createErrorStatus( String message, final Throwable e )
	{
		// An empty message falls back to the exception's message, then to "Error". A missing
		// exception is replaced so the status always has a stack trace.
		if ( message == null || message.length() == 0 )
		{
			if ( e != null )
				message = e.getLocalizedMessage();
			if ( message == null || message.length() == 0 )
				message = "Error"; //$NON-NLS-1$
		}
		Throwable traceException = e;
		if ( traceException == null )
			traceException = new Exception();
		return new Status( IStatus.ERROR, getDefault().getBundle().getSymbolicName(), ERROR_CODE, message, traceException );
	}
	
    /**
     * Adds an Actionscript Project Listener
     */
    public void addProjectListener(IActionScriptProjectListener listener)
    {
		synchronized (listeners)
		{
            listeners.add(listener);
		}
    }

    /**
     * Removes an Actionscript Project Listener
     */
    public void removeProjectListener(IActionScriptProjectListener listener)
    {
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
    }

	/**
     * Gets the Actionscript Project Listeners
     */
	private IActionScriptProjectListener[] getProjectListeners()
	{
		synchronized (listeners)
		{
			return listeners.toArray(new IActionScriptProjectListener[listeners.size()]);
		}
	}
	
    /**
     * Notifies the listeners that a projects description (i.e. libraries, output folder)
     * have changed.
     * 
     * @param project  the project that has changed
     * @param oldSettings   the old settings
     */
    public void fireProjectDescriptionChanged(IActionScriptProject project, IActionScriptProjectSettings oldSettings)
    {
    	// Assume we have new project settings and that our caches are now invalid
    	project.getProjectSettings().invalidateCaches();
    	
        // Works on a snapshot copied under the lock, so a listener may add or remove listeners
        // during the callback without a concurrent modification error.
        IActionScriptProjectListener[] listeners = getProjectListeners();
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].projectDescriptionChanged(project, oldSettings); 
        }
    }
    
    /**
     * Adds a Server Property Listener
     */
    public void addServerPropertyListener(IServerPropertyListener listener)
    {
		synchronized (serverPropertyListeners)
		{
			serverPropertyListeners.add(listener);
		}
    }

    /**
     * Removes a Server Property Listener
     */
    public void removeServerPropertyListener(IServerPropertyListener listener)
    {
		synchronized (serverPropertyListeners)
		{
			serverPropertyListeners.remove(listener);
		}
    }

	/**
     * Gets the Server Property Listeners
     */
	private IServerPropertyListener[] getServerPropertyListeners()
	{
		synchronized (serverPropertyListeners)
		{
			return serverPropertyListeners.toArray(new IServerPropertyListener[serverPropertyListeners.size()]);
		}
	}

    /**
     * Notifies that the server property settings has changed
     * 
     * @param project The project.
     * @param oldSettings The original project settings.
     */
	public void fireServerPropertyChanged(IFlexProject project, IFlexProjectSettings oldSettings)
	{
    	IServerPropertyListener[] listeners = getServerPropertyListeners();
    	
    	for (int i = 0; i < listeners.length; i++)
    		listeners[i].serverSettingsChanged(project, oldSettings);
	}

	/**
	 * Return the default location at which to create a project, to which the
	 * playerglobal.swc file is relative.
	 * 
	 * @return the default project location, perhaps null
	 */
	public static IPath getDefaultProjectLocation()
	{

		IPath path = null;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		// The workspace root is assumed to have a location. On an IOException this returns null,
		// and callers must handle that.
		path = root.getLocation();
		try
		{
			// Use File.getCanonicalPath() to resolve filesystem links (so that
			// ...\Documents and Settings maps to ...\Users).
            return new Path( path.toFile().getCanonicalPath() );
		}
		catch (IOException e)
		{
			log("Could not canonicalize " + path.toOSString(), e); //$NON-NLS-1$
			return null;
		}

	}
	
    /**
     * Returns the width of a tab in spaces
     */
	public int getTabWidth()
	{
		return getDefault().getPluginPreferences().getInt("tabSize"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the indent size in number of spaces
	 */
	public int getIndentSize()
	{
		return getDefault().getPluginPreferences().getInt("indentSize"); //$NON-NLS-1$
	}
	
	/**
	 * Returns whether tabs should be used for indenting
	 */
	public boolean isUsingTabs()
	{
		// indent type 1 means tabs
		if (getDefault().getPluginPreferences().getInt("indentType") == 1) //$NON-NLS-1$
			return true;
				
		return false;
	}
	
	/**
	 * Returns whether spaces should be used for indenting
	 */
	public boolean isUsingSpaces()
	{
		 return !isUsingTabs();
	}
	
	/**
	 * Returns the width of each indent, either 
	 * the same as indentSize or the tabWidth based on the indentType
	 */
	public int getEffectiveIndentSize()
	{
		if (isUsingSpaces())
			return getIndentSize();
		
		return getTabWidth();
	}
	
	
	/**
	 * @return the indent string
	 */
	public String getIndentString()
	{
		// Spaces mode produces indentSize spaces, e.g. 4 gives "    ". A size of 0 or less gives
		// an empty string. Tabs mode always produces one tab.
		StringBuffer buffer = new StringBuffer();
		if (isUsingSpaces())
		{
			int i = 0;
			int indentSize = getIndentSize();
			while (i < indentSize)
			{
				buffer.append(' ');
				i++;
			}
		}
		else
		{
			buffer.append('\t');
		}
		
		return buffer.toString();
	}
    
    /**
     * Gets the flex SDK preferences store
     * 
     */
    public IFlexSDKPreferences getFlexSDKPreferences()
    {
    	synchronized(this)
    	{
    		// Built lazily once under the instance lock. Later calls return the same object even
    		// if loading failed partway.
    		if (flexSDKPreferences != null)
    			return flexSDKPreferences;
    	
	        flexSDKPreferences = new FlexSDKPreferences();
	        try
	        {
	            flexSDKPreferences.loadFromPreferenceStore(getPluginPreferences());
	
	            // When running under Flex Builder, synchronize known "versions".
	            if (FlexBuilderInstallation.isFlexBuilder())
	            {
	            	String versionID = getPluginPreferences().getString("fbBuildID"); //$NON-NLS-1$
	            	String newVersion = FlexBuilderInstallation.getFlexBuilderBuildNumber();
	            	
	            	// Runs once per new build number. A default SDK whose name is already known is
	            	// left as is.
	            	if (!versionID.equals(newVersion))
	            	{
	            		getPluginPreferences().setValue("fbBuildID", newVersion); //$NON-NLS-1$
	            		
	                    IFlexSDK newDefaultSDK = FlexBuilderInstallation.getInstalledFlexSDKPreferences().getDefaultFlexSDK();
	                    IFlexSDKPreferencesWorkingCopy copy = flexSDKPreferences.getWorkingCopy();
	
	                    String name = newDefaultSDK.getName();
	                    
	                    if (copy.getItem(name) == null)
	                    {
	                        //	Create a new SDK.
	                        IFlexSDKWorkingCopy workingSDK = copy.addItem();
	
	                        // If the new SDK is relative to the Flex plug-in, then we need to preserve
	                        // that in the SDK we store in our preference store
	                        IPath path = newDefaultSDK.getLocation();
	                        // A relative SDK location is anchored at the Flex plug-in path before
	                        // it is stored, so the saved preference is absolute.
	                        if (!path.isAbsolute())
	 						{
	                            IPath pathToFlexPlugin = FlexBuilderInstallation.getFlexPluginPath();
	                            path = pathToFlexPlugin.append(path);
	 						}
	                        
	                        // Now add the SDK to our list of available SDKs.
	                        workingSDK.setLocation(path);
	                        workingSDK.setName(name);
	                        workingSDK.commit();
	                        copy.commit();
	                        
	                        // Save out the new Preference to the workspace.
	                        flexSDKPreferences.saveToPrefStore(getPluginPreferences(), false);
	                    }
	            	}
	            }
	                       
	            // Every later edit to the SDK list is written to the preference store and saved at
	            // once.
	            flexSDKPreferences.addPreferenceListChangeListener(new IPreferenceListChangeListener() 
	    		{
	
	    			public void preferenceListChanged(IPreferenceListDelta delta)
	    			{
	    	            try
	    	            {
	    	                flexSDKPreferences.saveToPrefStore(getPluginPreferences(), false);
	    	                savePluginPreferences();
	    	            } catch (CoreException e)
	    	            {
	                        log("Error saving Flex SDK preferences", e); //$NON-NLS-1$
	                    }
	    			}                    			
	    		});
	        }
	        catch (CoreException e)
	        {
	            log("Error loading Flex SDK preferences", e); //$NON-NLS-1$
	        }
	    	
	        return flexSDKPreferences;
    	}
    }

	public IMarkerDecorator[] getMarkerDecorators() {
		// Cached after the first call, even when empty. Extensions that fail to load are skipped
		// silently.
		if (fDecorators == null)
		{
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] elements = registry.getConfigurationElementsFor( "com.adobe.flexbuilder.project.markerDecorator" ); //$NON-NLS-1$
			
			ArrayList<IMarkerDecorator> decorators = new ArrayList<IMarkerDecorator>();
			
			for (int j = 0; j < elements.length; j++)
			{
				if (elements[j].getName().equals("decorator")) //$NON-NLS-1$
				{
					try
					{
						IMarkerDecorator provider = (IMarkerDecorator) elements[j].createExecutableExtension("class");       //$NON-NLS-1$
						if (provider != null)
						{
							decorators.add(provider);
							// Stops at the first decorator created, so the array holds at most one
							// entry.
							break;
						}	
					}
					catch (CoreException e)
					{ 
					}			
				}
			}
			fDecorators = decorators.toArray(new IMarkerDecorator[0]);
		}
				
		return fDecorators;
	}
	
	private static Shell getModalChild(Shell[] toSearch)
	{
		final int MODAL = SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL;
		// Searches from the last shell backward and depth-first into children, so the most deeply
		// nested visible modal shell wins.
		for (int j = toSearch.length - 1; j >= 0; j--)
		{
			Shell shell = toSearch[j];
			Shell[] children = shell.getShells();
			Shell modalChild = getModalChild(children);
			if (modalChild != null)
				return modalChild;
			
			if (shell.isVisible() && (shell.getStyle() & MODAL) != 0)
				return shell;
		}
		return null;
	}
	public static Shell getActiveShell()
	{
		Display d = Display.getCurrent();
		// On a non-UI thread this re-enters itself on the display thread with syncExec and blocks
		// until that thread answers.
		if (d == null)
		{
			final Shell[] result = new Shell[1];
			Display.getDefault().syncExec(new Runnable()
		    {
		    	public void run()
		    	{
		    		result[0] = getActiveShell();
		    	}
		    });
			return result[0];
		}
		
		Shell parent = d.getActiveShell();
		
	    // Without an active shell, falls back to any visible modal shell. The result can still be
	    // null.
	    if (parent == null)
	    {
            Shell[] shells = Display.getCurrent().getShells();
            parent = getModalChild(shells);
	    }
	    else
	    {
	    	Shell modalChild = getModalChild(parent.getShells());
	    	if (modalChild != null)
	    		parent = modalChild;
	    }
	    return parent;
	}

	
	private void initURL()
	{
		// Get a URL to the plugin installation location
		IPath path = new Path("/"); //$NON-NLS-1$
		URL url = FileLocator.find(getBundle(), path, null);
		try
		{
			// resolve gets a file based URL.
			url = FileLocator.resolve(url);
		}
		catch( IOException e)
		{
		}
	    
	    FlexProjectCore.url = url;
		
	}
	
	/**
	 * Set transient global problem in workspace resources
	 * @param message
	 * @param severity
	 * @param url
	 */
	public static void logTransientGlobalProblem(String message,
			int severity, String url) {
		// add the Problem so it shows in the Problem View
		IResource resource = ResourcesPlugin.getWorkspace().getRoot();
		IMarker marker = null;
		try {
			marker = resource.createMarker(Problem.FLEX_COMPILER_PROBLEM_MARKER);
		} catch (CoreException e) {
			// Creation failure is logged only while the root exists. Either way no marker means
			// nothing is reported.
			if (resource.exists())
				log("Could not create marker for " + resource, e);
			}

		if (marker == null)
			return;

		Map<String, Object> attributes = null;
		try {
			attributes = marker.getAttributes();
		} catch (CoreException e) {
			// Attributes that can't be read drop the problem silently.
			return;
		}

		if (attributes == null)
			attributes = new HashMap<String, Object>();

		// TRANSIENT keeps the marker from being saved with the workspace, so it disappears on
		// restart.
		attributes.put(IMarker.TRANSIENT, true);
		attributes.put(IMarker.SEVERITY, new Integer(severity));
		attributes.put(IMarker.MESSAGE, message);
		attributes.put(IMarker.USER_EDITABLE, Boolean.FALSE);

		// -1 for line and character range ties the problem to no location in any file.
		attributes.put(IMarker.LINE_NUMBER,	new Integer(-1));
		attributes.put("columnOffset", new Integer(-1)); //$NON-NLS-1$
		attributes.put("com.adobe.flexbuilder.project.marker.type", //$NON-NLS-1$
				ProblemType.TRANSIENT_GLOBAL_PROBLEM.toString());
		if (url != null)
			attributes.put("com.adobe.flexbuilder.project.marker.url", url); //$NON-NLS-1$

		attributes.put(IMarker.CHAR_START,	new Integer(-1));
		attributes.put(IMarker.CHAR_END, new Integer(-1));
		
		try {
			marker.setAttributes(attributes);
		} catch (CoreException e) {
			log("Could not set marker attributes", e);
		}
	}	
	
	private static IFlexFileTemplateResolver fFileTemplateResolver = null;
	
	public IFlexFileTemplateResolver getFileTemplateResolver()
	{
		// Resolved lazily and kept in a static field. If no provider matches, the lookup is
		// repeated on every call.
		if (fFileTemplateResolver == null)
		{			
			registerFlexFileTemplateResolver();
		}		
		return fFileTemplateResolver;
	}
	
	
	 public interface IMXMLFormatPreferencesProvider
	    {
		 	 public boolean getKeepAttributesOrganizedPref();
			 public boolean getAlignAttributesPref();
			 public boolean getGroupAttributesByStatePref();
			 public String[] getAttributeOrderPref();
			 public int getMaxLineWidthPref();
			 public String getAttributeOrderPrefRaw();
			 
			 public void setKeepAttributesOrganizedPref(boolean organize);
			 public void setPrefs(boolean organize, boolean align, boolean group, String order, int max);
			 public void setPrefsToDefaults();
	    }
	
	 public static IMXMLFormatPreferencesProvider mxmlFormatPreferencesProvider = null;

}
