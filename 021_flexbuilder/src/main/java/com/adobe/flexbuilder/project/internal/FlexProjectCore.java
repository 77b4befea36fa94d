package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IClasspathLinkUpdater;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.BuilderManager;
import com.adobe.flexbuilder.project.compiler.DefaultWebApplication;
import com.adobe.flexbuilder.project.decorator.IMarkerDecorator;
import com.adobe.flexbuilder.util.ResourceLocalizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

/**
 * The main plug-in class to be used in the desktop.
 */
public class FlexProjectCore extends Plugin {
	
	private static final String JAVA_AWT_HEADLESS = "java.awt.headless"; //$NON-NLS-1$
	private static final String FLEXBUILDER_APPLICATION_ID = "com.adobe.flexbuilder.standalone.FlexBuilderApplication"; //$NON-NLS-1$

	/** The untethered application Flex Builder version key in the preference store to check if this is the first launch */
	public static final String FLEX_BUILDER_VERSION_PREF_KEY= "flexBuilderVersion"; //$NON-NLS-1$

	/** Location within the plugin state to store the template files. */
	public static final String WORKSPACE_HTML_TEMPLATES_FOLDER = "html-templates"; //$NON-NLS-1$

	//The shared instance.
	private static FlexProjectCore plugin;

	/** Constants for status used for error messages. */
	public static final int ERROR_CODE = 43;

	// debug options
	public static boolean DEBUG = false;
	public static boolean DEBUG_COMPILER = false;
	
	// Speed up time by not compiling MXML/ASC files
	public static boolean COMPILE = true; 
	
	public static int MAX_CACHED_PROJECTS = 2;
	
	/** This flag keeps track of the whether or not we have copied the HTML templates
	 * into the plugin state location, as we only need to do this once for an entire session.
	 */
	private boolean copiedDefaultHTMLTemplates = false;
	
	private Set listeners;
	
	private IResourceChangeListener applicationResourceListener;
	private IResourceChangeListener flexLibraryProjectResourceListener;
	private IResourceChangeListener projectResourceListener;
	private IClasspathLinkUpdater classpathLinkUpdater;
	
	private IMarkerDecorator[] fDecorators;
    
	/**
	 * The constructor.
	 */
	public FlexProjectCore() {
		super();
		plugin = this;
	}

	private void initializeOptions() {
		String pluginName = getBundle().getSymbolicName();
		DEBUG = getDebugOption(pluginName + "/debug", //$NON-NLS-1$
				false);
		// The compiler debug flag is only read when general debugging is on; otherwise it keeps
		// its default of false.
		if (DEBUG) {
			DEBUG_COMPILER = getDebugOption(pluginName + "/debug.compiler", //$NON-NLS-1$
					false);
		}
		// Compilation stays on unless disable.compile is exactly "true"; any other value leaves
		// COMPILE true.
		COMPILE = !getDebugOption(pluginName + "/disable.compile", //$NON-NLS-1$
				false);
		
		String maxCompileProjects = Platform.getDebugOption(pluginName + "/maxProjectCompileInfo"); //$NON-NLS-1$
		if (maxCompileProjects != null) {
			// A non-numeric value throws NumberFormatException out of start; zero or negative
			// values are ignored and the default of 2 is kept.
			int maxValue = Integer.parseInt(maxCompileProjects);
			if (maxValue > 0)
				MAX_CACHED_PROJECTS = maxValue;
		}
	}
	
	private boolean getDebugOption(String item, boolean defaultValue) {
		String value = Platform.getDebugOption(item);
		if (value == null)
			return defaultValue;
		// Only the exact lowercase string "true" enables an option; "TRUE" or "yes" count as
		// false.
		return "true".equals(value); //$NON-NLS-1$
	}
	
	private static Boolean fIsFirstLaunch= null;
	static private Class lockClass;
	
	/**
	 * Returns <code>true</code> if Flex Builder is launched the first time in this workspace.
	 */
	public boolean isInitialLaunch() {
		Class c= lockClass;
		if (c == null)  {
			try {
				c= Class.forName("com.adobe.flexbuilder.project.internal.FlexProjectCore"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			lockClass= c;
		}
		// Both lazy flags lock on the class object, so first-launch detection and the standalone
		// check never race with each other or with a second caller; lockClass is only a cached
		// handle to that same class.
		synchronized (c) {
			if (fIsFirstLaunch == null) {
				Preferences pref= FlexProjectCore.getDefault().getPluginPreferences();
				String lastVersion= pref.getString(FLEX_BUILDER_VERSION_PREF_KEY);
				String bundleVersion= (String)FlexProjectCore.getDefault().getBundle().getHeaders().get("Bundle-Version"); //$NON-NLS-1$
				// Any change of bundle version, not only a missing key, counts as a first launch;
				// the new version is stored at once, so only the first call after an upgrade in
				// this workspace sees true.
				if (lastVersion == null || ! lastVersion.equals(bundleVersion)) {
					fIsFirstLaunch= Boolean.TRUE;
					pref.setValue(FLEX_BUILDER_VERSION_PREF_KEY, bundleVersion);
					FlexProjectCore.getDefault().savePluginPreferences();
				} else {
					fIsFirstLaunch= Boolean.FALSE;
				}
			}
			// The answer is computed once per session and cached, so later calls return the same
			// value even though the stored version now matches.
			return fIsFirstLaunch.booleanValue();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
        
        if (Platform.getOS().equals(Platform.OS_MACOSX))
        {
            System.setProperty(JAVA_AWT_HEADLESS, Boolean.TRUE.toString());
        }
        
        // The listener set must exist before addClasspathLinkUpdater runs below, since
        // addProjectListener synchronizes on it.
        this.listeners = new HashSet();
		
		initializeOptions();
		
		//register the path variables
		registerFlexPathVariables();

		ActionScriptCore.init();
		
		// Called here so the version check and preference save happen at startup, before anything
		// else can store the new version and make later callers see false.
		isInitialLaunch();
		
		try
        {
		    // The trust path is compared as the OS-string of the canonical workspace location, the
		    // same form the job below writes, so a workspace already present is not added again.
		    IPath workspaceLocation = getDefaultProjectLocation();
		    if(workspaceLocation != null && !PlayerTrustStore.getInstance().containsWorkspaceTrustPath(
		        workspaceLocation.toOSString()))
	        {
		        scheduleWorkspaceTrustFileUpdate();
	        }
        }
        catch(IOException e)
        {
            log("Failed to create Flex Builder Flash Player trust file.", e); //$NON-NLS-1$
        }

        // Listeners are registered after options, path variables and ActionScript initialisation
        // so they never see a half-started plug-in; stop removes them in reverse order.
        addApplicationResourceListener();
		addFlexLibraryProjectResourceListener();
		addClasspathLinkUpdater();
		addProjectResourceListener();
		
		FlexProjectMetadata.start();
	}
	
	public static void scheduleWorkspaceTrustFileUpdate()
	{
        new Job(Messages.getString("FlexProjectCore.creatingFlashPlayerTrustFile")) //$NON-NLS-1$
        {
            // The job always reports OK; a failure to write the trust file is only logged, never
            // surfaced as a job error.
            protected IStatus run(IProgressMonitor monitor)
            {
                try
                {
                    PlayerTrustStore.getInstance().setWorkspaceTrustPath(getDefaultProjectLocation().toOSString());
                }
                catch(IOException e)
                {
                    FlexProjectCore.log("Failed to create Flex Builder Flash Player trust file.", e); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            
            }
        }.schedule();
	}
	
	/**
	 * Recurses depth first so each directory is empty before it is deleted; individual delete
	 * failures are ignored.
	 */
	private void deleteFolderContents(File folder)
	{
		if (folder.exists())
		{
			File[] files = folder.listFiles();

			for(int index=0;index<files.length;index++)
			{
				if (files[index].isDirectory())
				{
					deleteFolderContents(files[index]);
				}
				else
				{
					files[index].delete();
				}
			}

			folder.delete();
		}

	}
	
	/**
	 * Register the DOCUMENTS and FRAMEWORKS path variables if they are not yet set.
	 */
	private void registerFlexPathVariables()
	{
		IPathVariableManager manager = ResourcesPlugin.getWorkspace().getPathVariableManager();
		
		DefaultWebApplication application = new DefaultWebApplication();
		// This should set the DOCUMENTS path variable
		if (manager != null)
		{
			try
			{
				IPath defaultProjectLocation = getDefaultProjectLocation();
				
				// A variable counts as unset when it is missing, invalid or points at a path that
				// no longer exists, so a stale value is overwritten.
				if (!isPathSet("DOCUMENTS") && defaultProjectLocation != null){ //$NON-NLS-1$
					manager.setValue("DOCUMENTS", defaultProjectLocation); //$NON-NLS-1$
				}
				if (!isPathSet("FRAMEWORKS")) { //$NON-NLS-1$
					// The frameworks directory is canonicalized; an IOException here is logged and
					// the variable stays unset.
					manager.setValue("FRAMEWORKS", new Path(application.getFrameworksDir().getCanonicalPath())); //$NON-NLS-1$
				}
			}
			catch(CoreException e)
			{
				FlexProjectCore.log("Errors occurred during the registration of path variables.", e); //$NON-NLS-1$
			}
			catch (IOException e) {
                FlexProjectCore.log("Errors occurred during the registration of path variables.", e); //$NON-NLS-1$
            }
		}
	}
	
	public static boolean isPathSet(String pathId) {
		IPathVariableManager manager = ResourcesPlugin.getWorkspace().getPathVariableManager();
		IPath path2Check = manager.getValue(pathId);
		// All three must hold: a value exists, the manager accepts it and the file is on disk.
		return (path2Check != null)
				&& manager.validateValue(path2Check).isOK()
				&& path2Check.toFile().exists();
	}

	/**
	 * {@inheritDoc}
	 */
	public void stop(BundleContext context) throws Exception {
		// Everything is torn down inside try so super.stop always runs even if a removal or the
		// builder dispose throws.
		try {
			FlexProjectMetadata.stop();
			removeProjectResourceListener();
			removeClasspathLinkUpdater();
			removeFlexLibraryProjectResourceListener();
			removeApplicationResourceListener();
            
            // Shut down the build manager.
            BuilderManager.getInstance().dispose();
			
			// After this, addProjectListener, removeProjectListener and
			// fireProjectDescriptionChanged fail with NullPointerException, since they synchronize
			// on the set.
			this.listeners = null;
			
			System.setProperty(JAVA_AWT_HEADLESS, Boolean.FALSE.toString());
		} finally {
			super.stop(context);
		}
	}
	
	private void addApplicationResourceListener() {
		applicationResourceListener = new ApplicationResourceListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(applicationResourceListener);
	}

	private void removeApplicationResourceListener() {
		if(applicationResourceListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(applicationResourceListener);
		}
	}
	
	private void addFlexLibraryProjectResourceListener() {
		flexLibraryProjectResourceListener = new FlexLibraryProjectResourceListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(flexLibraryProjectResourceListener);
	}

	private void removeFlexLibraryProjectResourceListener() {
		if(flexLibraryProjectResourceListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(flexLibraryProjectResourceListener);
		}
	}
	
	/**
	 * Listen for ActionScript or Flex project removal in order to remove an instance of Flex project.
	 */
	private void addProjectResourceListener() {
		projectResourceListener = new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				int type = event.getType();
				switch (type) {
				// Only PRE_DELETE matters, which Eclipse sends for project deletion or closing, so
				// the cached project instance is dropped before the resource goes away.
				case IResourceChangeEvent.PRE_DELETE:
					IResource resource = event.getResource();
					// drop the Flex project instance
					IActionScriptProject  as3Project = FlexProjectManager.getActionScriptOrFlexProject(resource);
					if (as3Project != null)
						as3Project.remove();
					break;
				default:
					break;
				}
			};
		};
		ResourcesPlugin.getWorkspace().addResourceChangeListener(projectResourceListener);
	}

	private void removeProjectResourceListener() {
		if(projectResourceListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(projectResourceListener);
		}
	}

	private void addClasspathLinkUpdater() {
		classpathLinkUpdater = new ClasspathLinkUpdater();
		addProjectListener(classpathLinkUpdater);
	}
	
	private void removeClasspathLinkUpdater() {
		if(classpathLinkUpdater != null) {
			removeProjectListener(classpathLinkUpdater);
		}
	}

	public IClasspathLinkUpdater getClasspathLinkUpdater() { return classpathLinkUpdater; }

	/**
	 * Returns the shared instance.
	 */
	public static FlexProjectCore getDefault() {
		return plugin;
	}

	private static Boolean fIsStandalone = null;
	/**
	 * Returns <code>true</code> if the product is a standalone Flex Builder application,
	 * <code>false</code> if it is running in Eclipse.
	 * 
	 * @return  <code>true</code> if the product is a standalone Flex Builder application,
	 * <code>false</code> if it is running in Eclipse.
	 */
	public static boolean isStandalone() {
		Class c= lockClass;
		if (c == null)  {
			try {
				c= Class.forName("com.adobe.flexbuilder.project.internal.FlexProjectCore"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			lockClass= c;
		}
		synchronized (c) {
			if (fIsStandalone == null) {
				// Standalone means an application extension with the Flex Builder application ID
				// is registered; the result is computed once and cached.
				fIsStandalone = Boolean.valueOf(Platform.getExtensionRegistry().getConfigurationElementsFor(
						"org.eclipse.core.runtime", "applications", FLEXBUILDER_APPLICATION_ID) //$NON-NLS-1$ //$NON-NLS-2$
						.length > 0);
			}
			return fIsStandalone.booleanValue();
		}
	}

	// convenience method
	public static void log(String message, Throwable e) {
		log (new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(), ERROR_CODE, message, e));
	}

	/**
	 * Log the given status.
	 * 
	 * @param status [in] The status to log.
	 */
	public static void log(IStatus status)
	{
		if (DEBUG)
		{
			System.err.println("Error reported in Flex Project Core."); //$NON-NLS-1$
			System.err.println(status.getSeverity());
			System.err.println(status.getMessage());
			Throwable t = status.getException();
			if (t != null)
				t.printStackTrace();
		}
		getDefault().getLog().log(status);
	}
	
	/**
	 * Ensure the contents of the HTML templates has been copied into this plugin's
	 * state location
	 *
	 * @param progressMonitor  used to indicate the state of the copy process.
	 */
	public void ensureDefaultHTMLTemplatesCopied(IProgressMonitor progressMonitor)
	{
		// Two units of work: one for clearing old templates, one passed on to the archive
		// expansion.
		progressMonitor.beginTask(null, 2);
		try
		{
			if (copiedDefaultHTMLTemplates==false)
			{
				ResourceLocalizer localizer = new ResourceLocalizer();
				
				// On launching Flex Builder for the first time, make sure that
				// remove any html templates that may have been previously copied
				// over from an earlier version (so that we get the latest version)
				if (isInitialLaunch())
				{
					File f = localizer.getFileInStateLocation(this, WORKSPACE_HTML_TEMPLATES_FOLDER);
					
			        // Old templates are only wiped on a first launch after an upgrade, so a newer
			        // archive replaces them rather than being merged over stale files.
			        if (f.isDirectory() && f.exists())
			        {
			        	deleteFolderContents(f);
			        }
				}
			
				progressMonitor.worked(1);
				
				// Always attempt to copy over the resources to the state location.
				// We have to check the status to determine if the extraction was
				// successful
				IStatus status = localizer.expandArchive(this, "resources/html-templates.zip", WORKSPACE_HTML_TEMPLATES_FOLDER, false, progressMonitor); //$NON-NLS-1$
				// The flag is set only on success, so a failed expansion is retried on the next
				// call in the same session.
				if (status.isOK())
				{
					// Set the flag to true, so that we only attempt to copy the files once per plugin
					// load.
					copiedDefaultHTMLTemplates = true;
				}
				else
				{
					FlexProjectCore.log(status);
				}
			}
		} finally
		{
			progressMonitor.done();
		}
	}

	/**
	 * Create an error message of the correct type with the given information.
	 * 
	 * @param message The error message.
	 * @param t The throwable.
	 * @return The new <code>CoreException</code>.
	 */
	public static CoreException createCoreException(String message, Throwable t)
	{
		return new CoreException(new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(), ERROR_CODE, message, t));
	}
	
	/**
	 * Add a <code>IActionScriptProjectListener</code> to the list. This listener will be notified when changes happen to projects.
	 * 
	 * @param listener [in] The new listener.
	 */
	public void addProjectListener(IActionScriptProjectListener listener)
	{
		synchronized(this.listeners)
		{
			this.listeners.add(listener);
		}
	}
	
	/**
	 * Remove a <code>IActionScriptProjectListener</code> from the list.
	 * 
	 * @param listener [in] The listener to remove.
	 */
	public void removeProjectListener(IActionScriptProjectListener listener)
	{
		synchronized(this.listeners)
		{
			this.listeners.remove(listener);
		}
	}
	
	/**
	 * Get the project listeners.
	 * 
	 * @return The project listeners list.
	 */
	private IActionScriptProjectListener[] getProjectListeners()
	{
		synchronized(this.listeners)
		{
			// A copy is returned under the lock so listeners can be notified without holding it
			// and may add or remove themselves during notification.
			return (IActionScriptProjectListener []) listeners.toArray(new IActionScriptProjectListener[listeners.size()]);
		}
	}
	
	/**
	 * Notify the listeners that the ActionScript project's description has been changed.
	 * 
	 * @param project [in] The project whose description has been changed.
	 */
	public void fireProjectDescriptionChanged(IActionScriptProject project)
	{
		IActionScriptProjectListener [] listenersList = getProjectListeners();
		for (int i = 0; i < listenersList.length; i++)
		{
			listenersList[i].projectDescriptionChanged(project);
		}
	}
	
	/**
	 * Return the default DOCUMENTS folder as an IPath, or <code>null</code> if the
	 * workspace location could not be canonicalized.
	 */
	public static IPath getDefaultProjectLocation() {
		Path defaultPath = null;
		IPath platformWorkspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		try {
			// Returns null when canonicalization fails; callers such as registerFlexPathVariables
			// must check for it.
			defaultPath = new Path(platformWorkspacePath.toFile().getCanonicalPath());
		} catch(IOException e) {
			FlexProjectCore.log("Could not canonicalize " + platformWorkspacePath.toOSString(), e);
		}
		
		return defaultPath;
	}
	
    public int getTabWidth() {
		return getDefault().getPluginPreferences().getInt("tabSize"); //$NON-NLS-1$
	}
	
    public int getIndentSize() {
		return getDefault().getPluginPreferences().getInt("indentSize"); //$NON-NLS-1$
	}

    public boolean isUsingTabs() {
	    int indentType = getDefault().getPluginPreferences().getInt("indentType"); //$NON-NLS-1$
		// indent type 1 means tabs
		if(indentType == 1)
				return true;
		else	return false;
	}

    public boolean isUsingSpaces() {
		return !isUsingTabs();
	}
	
    public String getIndentString() {
		StringBuffer result = new StringBuffer();
		if(isUsingSpaces())
		{		
			// getIndentSize is read again on every loop pass; with indentSize 4 the result is four
			// spaces, and zero or negative gives an empty string.
			for(int i = 0; i < getIndentSize(); i++)
				result.append(' ');
		}
		else		
			result.append('\t');

		return result.toString();
	}	
    
    /**
     * Get the valid marker decorators configured using the markerDecorator extension point.
     * 
     * @return The list of registered markerDecorators from the extension point. 
     * Returns <code>null</code> if no markerDecorator extension point could be found.
     */
    public IMarkerDecorator[] getMarkerDecorators() {      
        // Decorators are built once and cached; if the extension point is missing the field stays
        // null and lookup is repeated on each call.
        if (fDecorators == null) { 
            IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(
                "com.adobe.flexbuilder.project.markerDecorator"); //$NON-NLS-1$
            
            ArrayList decorators = new ArrayList();

            if (point != null) {            
                IExtension[] extensions= point.getExtensions();
                
                for (int i= 0; i < extensions.length; i++) {
                    IConfigurationElement[] elements= extensions[i].getConfigurationElements();
                    
                    for (int j= 0; j < elements.length; j++) {
                        // only grab the first filter item, ignore the possibility of more filter sections
                        // e.g. <markerDecorator><decorator></decorator><decorator></decorator></markerDecorator>
                        if (elements[j].getName().equals("decorator")) //$NON-NLS-1$
                        {
                            try 
                            {
                                // Only the first decorator element per extension that yields an
                                // object is kept; the break skips any later ones in that
                                // extension, and elements that fail to load are skipped silently.
                                Object extension = elements[j].createExecutableExtension("class"); //$NON-NLS-1$
     
                                if (extension != null) {
                                    decorators.add(extension);
                                    break;                                    
                                } 
                            } catch (CoreException e) {
                                // ignore decorators that cannot be created
                            }
                        }
                    }               
                }
                // The stored list is ordered by extension as the registry returns them.
                fDecorators = (IMarkerDecorator[])decorators.toArray(new IMarkerDecorator[0]);    
            }
        }
        
        return fDecorators; 
    }
    
}
