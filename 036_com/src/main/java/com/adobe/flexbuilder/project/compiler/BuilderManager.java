package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Keeps one builder per (project, application file) pair and evicts the least recently used one
 * once the count reaches FlexProjectCore.MAX_CACHED_PROJECTS. It also drops or deletes cached
 * state when a project closes or is deleted, or when its settings change.
 */
public class BuilderManager implements IResourceChangeListener
{
	/**
	 * Suffix that marks a compiler config file. A file named "index-config.xml" has the root name
	 * "index".
	 */
	public static final String DASH_CONFIG_XML = "-config.xml"; 
	
	/**
	 * Every saved builder state file in a project's working location ends with this.
	 * deleteSavedBuildState removes only files with this suffix.
	 */
	private static final String CACHE_SUFFIX = ".cache";

	/***
	 * The single instance of the build manager.
	 */
	private static BuilderManager instance = new BuilderManager();

	/***
	 * The cached <code>Builder</code>s (per application, grouped by <code>IActionScriptProject</code>) used to parse 
	 * ASTs and perform other compiler-related tasks.<br>
	 */
	private Map<IActionScriptProject, Map<IFile, IBuilder>> /* Project-Builder */ cachedBuilders;
	/**
	 * Application files in least-recently-used order: index 0 is the oldest, the end is the
	 * newest. Each entry should match a builder in cachedBuilders.
	 */
	private List<IFile> /* Builder */ lruProjectList;
	
	/**
	 * The reports associated with the cached builders 
	 */
	private Map<IActionScriptProject, Map<IFile, IReport>> /* Project-Builder */ cachedReports;
	
	/**
	 * Method to get the singleton instance of the builder manager.
	 * @return The singleton builder manager.
	 */
	public static BuilderManager getInstance()
	{
		return instance;
	}
	
	/**
	 * Private constructor.  The single instance is created statically.
	 */
	private BuilderManager()
	{
		cachedBuilders = new HashMap<IActionScriptProject, Map<IFile, IBuilder>>();
		lruProjectList = new ArrayList<IFile>();
		cachedReports = new HashMap<IActionScriptProject, Map<IFile, IReport>>();
		// Registers this listener as soon as the instance exists, so PRE_CLOSE and PRE_DELETE
		// events reach it without any further setup.
		setWatchingResourceChanges(true);
	}
	
	/**
	 * Method called to dispose all cached information and clean up resources when the builder manager is
	 * no longer needed.  This method should be called once the manager is no longer needed.
	 */
	public void dispose()
	{
		// Unregisters first, so no resource event arrives while the caches are being torn down and
		// nulled.
		setWatchingResourceChanges(false);
		
		closeAllProjects();
		
		// Clear everything else out.
		lruProjectList = null;
		cachedBuilders = null;
		cachedReports = null;
		// After this, getInstance returns null and any later call on this manager hits null
		// fields.
		instance = null;
	}
	
	/**
	 * Method called to close all projects and clean up everything associated with them (i.e. caches).
	 */
	private void closeAllProjects()
	{
		// Copies the keys because closeProject removes from cachedBuilders while this loop runs.
		// Iterating the live key set would throw ConcurrentModificationException.
		Iterator<IActionScriptProject> iter = new ArrayList<IActionScriptProject>(cachedBuilders.keySet()).iterator();
		while(iter.hasNext())
			closeProject(iter.next(), true);
	}
	
	/**
	 * Delete a project and clean up all information associated with it.
	 * @param asProject The project to delete.
	 */
	void deleteProject(IActionScriptProject asProject)
	{
		// Builders are disposed without saving, since their cache files are deleted right after.
		// Saving first would only write files that get removed.
		closeProject(asProject, false);
		BuilderManager.deleteSavedBuildState(asProject);
	}
	
	/**
	 * Close a project and clean up all object references associated with it (optionally saving
	 * build state first).
	 * @param asProject The project to close.
	 * @param saveState Save the build state (i.e. saving cached data on disk).
	 */
	void closeProject(IActionScriptProject asProject, boolean saveState)
	{
		// First, remove the builders from the cache
		Map<IFile, IBuilder> appMap = cachedBuilders.remove(asProject);
		
		// Null when the project has no cached builders, or when asProject is null. A null key just
		// finds nothing, so reports are still cleared below.
		if (appMap != null)
		{
			Iterator<Map.Entry<IFile, IBuilder>> iter = appMap.entrySet().iterator();

			while(iter.hasNext())
			{
				Map.Entry<IFile, IBuilder> entry = iter.next();
				IFile application = entry.getKey();
				IBuilder builder = entry.getValue();
	
				// Keeps the LRU list in step with the cache, so eviction never picks an
				// application whose builder is already gone.
				lruProjectList.remove(application);
				
				// Save the build state of the builder
				if(saveState)
				{
					try
					{
						builder.saveState();
					}
					catch(IOException e)
					{
						// A failed save is logged and not rethrown, so the builder is still
						// disposed and the other applications still close.
						GlobalLog.log("Failed to save project state", e);
					}
				}
				
				// And dispose of the builder
				builder.dispose();
			}
		}

		// Reports are dropped with the builders. After this, shouldBuild returns true for this
		// project until new reports are set.
		cachedReports.remove(asProject);
	}

	/**
	 * Try to limit the number of cached projects to
	 * FlexProjectCore.MAX_CACHED_PROJECTS
	 */
	private void maybeRemoveOldestBuilder()
	{
		// Are there too many in the cache?
		if (lruProjectList.size() >= FlexProjectCore.MAX_CACHED_PROJECTS)
		{
			// get the oldest from the cache
			IFile application = lruProjectList.get(0);
			// The project is looked up again from the file, because the LRU list stores only
			// files. If the lookup gives no builder map, only the list entry is removed.
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(application);
			Map<IFile, IBuilder> appMap = cachedBuilders.get(asProject);

			IBuilder builder = appMap == null ? null : appMap.remove(application);
			if (builder != null)
			{
				// Save the build state of the builder
				{
					// Saved before disposal so the evicted application can reload its state from
					// disk later through loadState.
					try
					{
						builder.saveState();
					}
					catch(IOException e)
					{
						GlobalLog.log("Failed to save project state", e);
					}
				}
				
				// And dispose of the builder
				builder.dispose();				
			}
			
			// Removed even when no builder was found, so a stale entry cannot block eviction for
			// ever.
			lruProjectList.remove(application);
		}
	}
	
	/**
	 * Method to get the cached <code>Builder</code> associated with a
	 * particular <code>IActionScriptProject</code>.  The project configuration
	 * or application files used for creating the AST are based on the selected
	 * application.
	 * @param setupData Setup data for builder.  Cannot be null.
	 * @return The cached <code>Builder</code> associated with the
	 * 		given <code>IActionScriptProject</code>.
	 * @throws CoreException
	 * @throws FileNotFoundException 
	 */
	public IBuilder getBuilder(IBuilderSetupConfig setupData) throws CoreException, FileNotFoundException
	{
		IActionScriptProject asProject = setupData.getActionScriptProject();
		Map<IFile, IBuilder> appMap = cachedBuilders.get(asProject);
		
		// Creates the maps on first use, so setReport only takes effect for projects that have
		// asked for a builder.
		if (appMap == null)
		{
			appMap = new HashMap<IFile, IBuilder>();
			cachedBuilders.put(asProject, appMap);
		}
		
		// Create a new project reports map
		Map<IFile, IReport> projReportsMap = cachedReports.get(asProject);
		
		if (projReportsMap == null)
		{
			projReportsMap = new HashMap<IFile, IReport>();
			cachedReports.put(asProject, projReportsMap);
		}
		
		IFile application = setupData.getTargetFile();
		IBuilder builder = appMap.get(application);

		if (builder == null)
		{
			// Eviction happens before the new builder is added. Because the check is size >= MAX,
			// the count after adding stays at MAX at most.
			maybeRemoveOldestBuilder();
			builder = BuilderFactory.createBuilder(setupData);		
			appMap.put(application, builder);
			// State is loaded after the builder is cached, so a builder whose load fails is still
			// the one reused next time.
			builder.loadState();  // load the build state (i.e. cached data) from disk
		}
		
		// Moves the application to the newest end on every request, including cache hits. Removing
		// first keeps each file in the list only once.
		lruProjectList.remove(application);
		lruProjectList.add(application);
		
		return builder;
	}
	
	/**
	 * Sets a Report for the given IAS project and IFile
	 * 
	 * @param asProject
	 * @param application
	 * @param report
	 */
	public void setReport(IActionScriptProject asProject, IFile application, IReport report)
	{
		// A report for a project with no builder map yet is silently dropped.
		Map<IFile, IReport> projReportsMap = cachedReports.get(asProject);
		if (projReportsMap != null)
		{
			projReportsMap.put(application, report);
		}
	}
	
	/**
	 * Method used to determine if the builder for a specific project or application
	 * should build (compile the application) or if one is already available in the
	 * output directory of the project.
	 * @param asProject The current project.
	 * @param application The current application file.
	 * @param delta The resource changes since the last build (null on a full build, which always builds).
	 * @return <code>true</code> if the output artifact/SWF should be
	 * 		rebuilt; <code>false</code> if the output artifact/SWF is already
	 * 		available and does not need to be rebuilt
	 */
	public boolean shouldBuild(IActionScriptProject asProject, IFile application, IResourceDelta delta)
	{
		// With the optimisation off, or with no report recorded yet, this always returns true, so
		// the caller always builds.
		if (FlexProjectCore.USE_CONTENT_UPDATED_OPTIMIZATION)
		{
			Map<IFile, IReport> projReportsMap = cachedReports.get(asProject);
			
			if (projReportsMap != null)
			{
				IReport report = projReportsMap.get(application);
				if (report != null && delta != null)
					return report.contentUpdated(delta, asProject.getProject());
			}
		}
		return true;
	}

	/**
	 * Method used to invalidate any cached data about a specific project
	 * (called when a setting in the .actionScriptProperties changes, etc.).
	 * @param project The project to invalidate cached data about.
	 */
	public void invalidateState(IProject project)
	{
		// Deletes the saved build state as well as the in-memory builders, because the settings
		// that state was built from have changed.
		deleteProject(getAsProject(project));
	}
	
	/**
	 * Get the ActionScript project from an eclipse IProject 
	 * @param project Eclipse IProject
	 * @return <code>IActionScriptProject</code> corresponding to <code>project</code>, or <code>null</code>
	 */
	protected IActionScriptProject getAsProject(IProject project)
	{
		return FlexProjectManager.getActionScriptOrFlexProject(project);
	}
	
	/**
	 * Method used to handle resource changes and perform cleanup.
	 * @param event An IResourceChangeEvent describing the change.
	 */
	public void resourceChanged(IResourceChangeEvent event)
	{
		// IResourceChangeListener
		
		switch(event.getType())
		{
			case IResourceChangeEvent.PRE_CLOSE:
				// For these event types Eclipse passes the project as the resource, so the cast
				// holds. The state is saved on close so the project can reopen quickly.
				IProject project = (IProject)event.getResource();
				closeProject(getAsProject(project), true);
				break;
				
			case IResourceChangeEvent.PRE_DELETE:
				project = (IProject)event.getResource();
				deleteProject(getAsProject(project));
				break;
				
		}
	}
		
	/**
	 * Method used to determine if the file represented by a given resource should cause the project
	 * given by the resource to be invalidated.  If the resource file does represent an file that
	 * will cause the project to be invalidated this method will invalidate the project (i.e. remove
	 * its state information (builder, etc.)).
	 * @param resource The resource to check against.
	 * @return <code>true</code> if the <code>IFile</code> represented by the resource causes the
	 * 		corresponding project to be invalidated; <code>false</code> otherwise.
	 */
	public boolean projectResourceChanged(IFile resource)
	{		
		String name = resource.getName();
		
		// 1. check if this is a settings file
		
		if((resource.getParent() instanceof IProject))
		{
			// Settings files count only at the project root, which is when the parent is the
			// IProject itself.
			List<String> settingsFileNames = ActionScriptCore.getSettingsFileNames();
			for(int i = 0; i < settingsFileNames.size(); i++)
			{
				if(name.equals(settingsFileNames.get(i)))
				{
					invalidateState((IProject)resource.getParent());					
					return true;
				}
			}
		}
		
		// 2. check if this is index.template.html
		if(name.equals("index.template.html")) //$NON-NLS-1$
		{
			invalidateState(resource.getProject());
			return true;
		}
		
		// 3. check if this is a Flex config file (i.e. "-config.xml")
		int index = name.lastIndexOf(DASH_CONFIG_XML);
		
		// Matches "-config.xml" anywhere in the name. A name such as "a-config.xml.bak" also
		// passes, and its root becomes "a".
		if(index > -1)
		{
			boolean isConfigFile = false;

			//
			// Check if this is the server-level config file of a Flex
			// project, i.e. a linked file at the same location as
			// <serverRoot>/WEB-INF/flex/flex-config.xml.  If the server
			// root is unknown this check is skipped.
			//

			IProject project = resource.getProject();
			// May be null for a project that is not ActionScript. In that case the server-root
			// check is skipped.
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
			
			if(asProject instanceof IFlexProject)
			{
				IFlexProject flexProject = (IFlexProject)asProject;
				
				if ((flexProject.getFlexProjectSettings().getServerRoot() != null)
						&& resource.isLinked())
					{
						// Only a linked file whose location equals
						// <serverRoot>/WEB-INF/flex/flex-config.xml counts as the server config.
						if (resource.getLocation().equals(flexProject.getFlexProjectSettings().getServerRoot().append("/WEB-INF/flex/flex-config.xml")))
						{
							isConfigFile = true;
						}
					}
			}
			
			//
			// Otherwise check for a matching mxml/as file in the same folder,
			// named after the root name of the config file.  So if the config
			// file is "/src/index-config.xml", we check for "/src/index.mxml"
			// and then "/src/index.as".  If such a file exists, the project
			// state is invalidated.
			//

			if(!isConfigFile)
			{
				IContainer parent = resource.getParent();
				// Strips "-config.xml" and everything after it, so "index-config.xml" becomes
				// "index".
				Path pathWithoutConfig = new Path(name.substring(0, index));
				
				// 1. check if file has a matching mxml counterpart
				IFile file = parent.getFile(pathWithoutConfig.addFileExtension("mxml")); //$NON-NLS-1$
				
				if(!file.exists())
				{
					// 2. check if file has a matching as counterpart
					file = parent.getFile(pathWithoutConfig.addFileExtension("as")); //$NON-NLS-1$
				}
				
				//
				// If we can find a match, then we invalidate the project state.
				//

				if(file.exists() && project != null)
					isConfigFile = true;
			}

			// Returns false without invalidating when a "-config.xml" file has no matching
			// application and is not the server config.
			if(isConfigFile)
			{
				invalidateState(project);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Method used to set whether a listener is added or removed in the workspace to listen for
	 * relevant resource changes.
	 * @param watching <code>true</code> if a listener should be added for resource changes.
	 */
	private void setWatchingResourceChanges(boolean watching)
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The workspace can be missing, for example when the platform is not running. Registration
		// is then skipped without error.
		if(workspace == null)
			return;
		
		if(watching)
			workspace.addResourceChangeListener(this);
		else
			workspace.removeResourceChangeListener(this);
	}
	
	/**
	 * Return an OS path of the cache file. Of the form /path/to/cache/file/MyApp.cache
	 * inside the project's working location for this plugin.
	 * @param asProject ActionScript project
	 * @param application Application target file
	 * @return path of cache for <code>filename</code> or <code>null</code>
	 */
	public static IPath getCacheFilePath(IActionScriptProject asProject, IFile application)
	{
		String appName = application.getFullPath().lastSegment();
		// Removes the extension, so "Main.mxml" becomes "Main" and the cache file is "Main.cache".
		// A name with no '.' makes lastIndexOf return -1, and substring throws.
		String cacheFileName = appName.substring(0, appName.lastIndexOf('.'));
		IPath cacheFolderPath = getCacheFolderPath(asProject);
		return cacheFolderPath == null ? null : getCacheFolderPath(asProject).append(cacheFileName + CACHE_SUFFIX);
	}
	
	private static IPath getCacheFolderPath(IActionScriptProject asProject)
	{
		// Uses the per-project working location of this plug-in's bundle, so caches stay inside
		// plug-in metadata and out of the project sources.
		return asProject.getProject().getWorkingLocation(FlexProjectCore.getDefault().getBundle().getSymbolicName());
	}
	
	private static void deleteSavedBuildState(IActionScriptProject project)
	{
		if(project == null || project.getProject() == null)
			return;
		
		File folder = getCacheFolderPath(project).toFile();
		
		if(folder != null && folder.exists() && folder.isDirectory())
		{
			File[] cacheFiles = folder.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name)
				{
					return name.endsWith(CACHE_SUFFIX);
				}
			});
	
			// listFiles returns null on an I/O error, so this check is needed. Delete failures are
			// ignored.
			if (cacheFiles != null)
			{
				for (int i = 0; i < cacheFiles.length; i++)
					cacheFiles[i].delete();
			}
		}
	}

	/** Last build time of each project, by project name. */
	private static final Map<String, Long> buildTimes = new java.util.concurrent.ConcurrentHashMap<String, Long>();

	/** Paths of the SWCs the builders wrote, until the workspace reports their change. */
	private static final java.util.Set<String> trackedSWCs = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

	/**
	 * Notes that the project has just been built.
	 */
	public static void setBuildTime(IProject project)
	{
		buildTimes.put(project.getName(), Long.valueOf(System.currentTimeMillis()));
	}

	/**
	 * @return when the project was last built in this session, or -1 if it was not
	 */
	public static long getLastBuildTime(IProject project)
	{
		Long time = buildTimes.get(project.getName());
		return time != null ? time.longValue() : -1;
	}

	/**
	 * Notes that a builder wrote this SWC, so that the change it causes is not taken for a change
	 * the user made.
	 */
	public static void trackSWC(String swcPath)
	{
		trackedSWCs.add(swcPath);
	}

	public static boolean isSWCTracked(String swcPath)
	{
		return trackedSWCs.contains(swcPath);
	}

	public static void removeSWCTracking(String swcPath)
	{
		trackedSWCs.remove(swcPath);
	}
}
