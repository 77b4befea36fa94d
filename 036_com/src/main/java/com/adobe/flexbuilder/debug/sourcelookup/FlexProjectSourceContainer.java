/*
 * Serves source lookup for one workspace project as a composite of child containers. The children
 * are the project's main source folder, one directory container for each source path and source
 * attachment entry, and the theme's source directory. When requested, there is also a
 * non-recursive FlexProjectSourceContainer for each ActionScript or Flex project reached through
 * transitive project references. Name lookups run over these children, which
 * CompositeSourceContainer builds on first use through createSourceContainers. Each child is
 * initialised with this container's director. Theme resolution goes through a static cache shared
 * by every instance.
 */
package com.adobe.flexbuilder.debug.sourcelookup;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.CompositeSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.DirectorySourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;

/**
 *  Looks in the source folders of a Flex project to open source.
 */
public class FlexProjectSourceContainer extends CompositeSourceContainer
{

	/**
	 * Unique identifier for the Flex project source container type.
	 * The entry can be resolved to a workspace Flex project.
	 */
	public static final String TYPE_ID = FlexDebugPlugin.getUniqueIdentifier() + ".containerType.flexProject"; //$NON-NLS-1$

	/**
	 * The workspace project this container searches; getProject and getActionScriptProject both
	 * derive from it.
	 */
	private final IProject fProject;
	
    /**
     * When true, createSourceContainers adds the referenced projects. The containers it creates
     * for them pass false, so expansion happens only at this top level.
     */
    private final boolean fIncludeReferencedFlexProjects;

	/**
	 * Cache shared by all instances, keyed by theme name and locked on itself in
	 * getDefaultThemeForProject.
	 */
	private static HashMap<String, IFlexTheme> fThemeCache = new HashMap<String, IFlexTheme>();
	/**
	 * Constructs a source container for the given project.
	 * 
	 * @param project
	 *            project
	 */
	public FlexProjectSourceContainer(IProject project, boolean includeReferencedFlexProjects)
	{
		super();
		fProject = project;
		fIncludeReferencedFlexProjects = includeReferencedFlexProjects;
	}

	/**
	 * Delegates to the composite search over the child containers, which are created on the first
	 * call.
	 */
	public Object[] findSourceElements(String name) throws CoreException
	{
		return findSourceElements(name, getSourceContainers());
    }
	    
	/**
	 * Children are added in a fixed order: main folder, source path, attachment paths, theme, then
	 * referenced projects. The composite search tries them in that order.
	 */
	protected ISourceContainer[] createSourceContainers() throws CoreException
	{
		List<ISourceContainer> sourceContainers = new ArrayList<ISourceContainer>();
		IActionScriptProject asProject = getActionScriptProject();

		// A project that FlexProjectManager does not resolve to an ActionScript or Flex project
		// contributes no folders of its own, only its referenced projects when the flag is set.
		if (asProject != null)
		{
			IContainer sourceFolder = asProject.getMainSourceContainer();
			IActionScriptProjectSettings settings = asProject.getProjectSettings();

			// The false flag means names are resolved relative to this folder rather than searched
			// for in nested subfolders; the directory containers below are built the same way.
			ISourceContainer container = new FolderSourceContainer(sourceFolder, false);
			container.init(getDirector());
			sourceContainers.add(container);

			addSourcePathDirectories(settings.getSourcePath(), sourceContainers);
			addSourcePathDirectories(settings.getSourceAttachmentPaths(), sourceContainers);

			IFlexTheme projectTheme = settings.getFlexTheme();
			IFlexSDK sdk = settings.getFlexSDK();

			// The default theme is used only when the project names no theme and an SDK is
			// configured.
			if (projectTheme == null && sdk != null)
			{
				projectTheme = getDefaultThemeForProject(asProject, sdk);
			}
			if (projectTheme != null)
			{
				IClassPathEntry themeEntry = 
					convertThemeToClassPathEntry(settings, projectTheme);
				if (themeEntry != null)
				{
					addSourcePathDirectories(new IClassPathEntry[]{themeEntry}, sourceContainers);
				}
			}
		}

        if (fIncludeReferencedFlexProjects)
        {
        	IProject[] projects = fProject.getProject().getReferencedProjects();
    		ArrayList<IProject> referencedProjects = new ArrayList<IProject>();
    		LinkedList<IActionScriptProject> referencedFlexProjects = new LinkedList<IActionScriptProject>();

    		// Iterate through all of the project dependencies and resolve any Flex projects
    		referencedProjects.add(fProject.getProject());
    		// Breadth-first walk over a list that grows during the loop. The index-based loop
    		// visits projects appended along the way, and the contains check keeps cycles finite.
    		// Example: if A references B, and B references C and A, the list becomes A, B, C and A
    		// is not added again.
    		for (int index=0; index < referencedProjects.size(); index++)
    		{
    			IProject referencedProject = referencedProjects.get(index);
    			// Missing or closed projects are neither converted nor expanded, so projects
    			// reachable only through them are skipped.
    			if (referencedProject.exists() && referencedProject.isOpen())
    			{
    				IActionScriptProject referencedFlexProject = FlexProjectManager.getActionScriptOrFlexProject(referencedProject);
    				if (referencedFlexProject != null && referencedFlexProject != fProject)
    				{
    					// A project reached along several reference paths is queued only once.
    					if (!referencedFlexProjects.contains(referencedFlexProject))
    					{
    						referencedFlexProjects.add(referencedFlexProject);
    					}
    				}
    				projects = referencedProject.getReferencedProjects();
    				for  (IProject p :  projects)
    				{
    					if (!referencedProjects.contains(p))
    					{
    						referencedProjects.add(p);
    					}
    				}
    			}
    		}

    		// Each queued project becomes a child container built with the flag off, because the
    		// transitive references were already flattened above.
    		while (referencedFlexProjects.size() > 0)
    		{
    			IActionScriptProject referencedFlexProject = referencedFlexProjects.removeFirst();
        		sourceContainers.add(new FlexProjectSourceContainer(referencedFlexProject.getProject(), false));
			}
        }
		
		return sourceContainers.toArray(new ISourceContainer[sourceContainers.size()]);
	}

	/**
	 * Theme names Spark and Halo skip the cache and return null, so no theme source is added for
	 * them. For any other name, the first call computes the default theme and caches it. A later
	 * call reuses the cached theme unless it is not applicable to the SDK version; in that case
	 * the entry is evicted and null is returned, and the next call computes it again.
	 */
	private IFlexTheme getDefaultThemeForProject(IActionScriptProject asProject,
			IFlexSDK sdk) {
		IFlexTheme projectTheme = null;
		String projectThemeName = FlexThemeUtility.getDefaultThemeNameForProject(asProject);
		if (!projectThemeName.equals("Spark") //$NON-NLS-1$
				&& !projectThemeName.equals("Halo")) //$NON-NLS-1$
		{
			synchronized(fThemeCache)
			{
				if (!fThemeCache.containsKey(projectThemeName))
				{
					projectTheme = FlexThemeUtility.getDefaultThemeForProject(asProject);
					fThemeCache.put(projectThemeName, projectTheme);
				}
				else
				{
					projectTheme = fThemeCache.get(projectThemeName);
					if (!FlexThemeUtility.isApplicable(projectTheme, sdk.getVersion()))
					{
						projectTheme = null;
						fThemeCache.remove(projectThemeName);
					}
				}
			}
		}
		return projectTheme;
	}
	
	/**
	 * Only themes with a non-empty source location are converted. SDK themes resolve that location
	 * against the SDK directory, and other themes resolve it against the theme's own location. The
	 * result is a library-file entry whose source value is that OS path, so it can go through
	 * addSourcePathDirectories like the project's own entries.
	 */
	private IClassPathEntry convertThemeToClassPathEntry(IActionScriptProjectSettings settings, IFlexTheme theme)
	{
		if (theme != null && (theme.getSourceLocation() != null)
				&& (theme.getSourceLocation().length() > 0))
		{
			String sourceLoc = null;
			IPath themeSourceLocation = null;
			if (theme.isSDK())
			{
				IFlexSDK flexSDK = settings.getFlexSDK();
				if (flexSDK != null)
				{
					IPath sdkLocation = flexSDK.getLocation();
					if (sdkLocation != null)
					{
						themeSourceLocation = sdkLocation.append(theme.getSourceLocation());
						if (themeSourceLocation != null)
						{
							sourceLoc = themeSourceLocation.toOSString(); 
						}
					}
				}
			}
			else
			{
				IPath themeLocation = theme.getLocation(settings);
				if (themeLocation != null)
				{
					themeSourceLocation = themeLocation.append(theme.getSourceLocation());
					if (themeSourceLocation != null)
					{
						sourceLoc = themeSourceLocation.toOSString();
					}
				}
			}
			// Null when the SDK, its location or the theme location is unavailable.
			if (sourceLoc == null)
				return null;
			IClassPathEntry swc = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "", settings); //$NON-NLS-1$
			swc.setSourceValue(sourceLoc);
			return swc;
		}
		return null;
	}

	/**
	 * Add a directory source container for the source path of each entry to the list
	 * 
	 * @param classPathEntries
	 * @param sourceContainers List of ISourceContainer
	 */
	private void addSourcePathDirectories(IClassPathEntry[] classPathEntries,
			List<ISourceContainer> sourceContainers)
	{
		// A null array adds nothing, and an entry with no source path is skipped.
		if (classPathEntries != null)
		{
			for(int i = 0; i < classPathEntries.length; i++)
			{
				IClassPathEntry classPathEntry = classPathEntries[i];
	
				IPath sourcePath = classPathEntry.getSourcePath();
				if (sourcePath != null)
				{
					DirectorySourceContainer container = new DirectorySourceContainer(sourcePath, false);
					container.init(getDirector());
					sourceContainers.add(container);
				}
			}
		}
	}

	public String getName()
	{
		String name = fProject.getName();
        if (fIncludeReferencedFlexProjects)
        {
        	// The localized suffix marks containers that also cover referenced projects.
        	name += Messages.getString("FlexProjectSourceContainer.projectAndReferencedProjects");
        }
		return name;
	}

	public ISourceContainerType getType()
	{
		return getSourceContainerType(TYPE_ID);
	}

	/**
	 * Returns the resource corresponding to this container.
	 * 
	 * @return resource
	 */
	public IProject getProject()
	{
		return fProject;
	}
	
    /**
     * Returns the ActionScriptProject referred to by this container.
     * @return    The Flex project.
     */
    public IActionScriptProject getActionScriptProject()
    {
    	// Resolved again on each call, and null for projects that are not ActionScript or Flex
    	// projects, which createSourceContainers checks for.
    	return FlexProjectManager.getActionScriptOrFlexProject(fProject);
    }

    /**
     * Whether this source container includes referenced projects.
     * @return True if the container includes referenced projects.
     */
    public boolean includeReferencedProjects()
    {
        return fIncludeReferencedFlexProjects;
    }
}
