package com.adobe.flexide.fcproject;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.themes.IFlexTheme;

import java.io.IOException;
import java.util.Collection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A utility class for answering questions about the library path and associated assets. It is intended for use with Flash Catalyst projects.
 * This class is a snapshot in time of information about the project.
 */
public class FCProjectLibraryPathInfo
{
	private IActionScriptProject project;
	private List<IClassPathEntry> devEntries;
	private List<IClassPathEntry> missingCatalystEntries;
	private List<IDuplicateDefinition> duplicates;

	/**
	 * This matches a leading "${NAME}" variable token such as "${PROJECT_FRAMEWORKS}". It is only
	 * ever tested at the start of an entry value, through lookingAt().
	 */
	private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\$\\{[[a-zA-Z]*_*[a-zA-Z0-9]*_*]*\\}");
	/**
	 * These are paths at the SWC root that every SWC archive carries, so they are not reported as
	 * assets.
	 */
	private static final Set<IPath> SWC_FILES_TO_IGNORE = new HashSet<IPath>();
	
	static 
	{
		SWC_FILES_TO_IGNORE.add(new Path("catalog.xml"));
		SWC_FILES_TO_IGNORE.add(new Path("library.swf"));
	}
	
	/**
	 * A type definition found in more than one SWC.
	 */
	public interface IDuplicateDefinition
	{ 
		String getQualifiedName();
		IClassPathEntry getLocation();
		IClassPathEntry getOriginalDefinitionLocation();
	}

	/**
	 * Creates this utility to provide answers on the given project.
	 * 
	 * @param project
	 *            Project with which to compute details
	 */
	public FCProjectLibraryPathInfo(IActionScriptProject project)
	{
		this.project = project;
		this.devEntries = new ArrayList<IClassPathEntry>();
		this.missingCatalystEntries = new ArrayList<IClassPathEntry>();
		this.duplicates = new ArrayList<IDuplicateDefinition>();
		// populate() needs the three lists above, so it must be called only after they have been
		// created.
		populate();
	}

	/**
	 * @return The custom (not part of the Flex SDK) SWC entries added to the library path by the developer. They may be library project
	 *         references, which may be resolved from a linked project within the workspace.
	 */
	public List<IClassPathEntry> getCustomSWCs()
	{
		List<IClassPathEntry> swcs = new ArrayList<IClassPathEntry>();
		for (IClassPathEntry entry : this.devEntries)
		{
			if (isCustomSWC(entry))
			{
				swcs.addAll(getSWCsForEntry(entry));
			}
		}
		
		return swcs;
	}
	
	/**
	 * @return The relative paths, relative to the SWC root, of all assets contained in all custom SWC (not part of the Flex SDK) files
	 *         present in the project.
	 */
	public List<IPath> getAssetsInCustomSWCs() throws IOException
	{
		List<IPath> assetPaths = new ArrayList<IPath>();

		List<IClassPathEntry> swcs = getCustomSWCs();
		for (IClassPathEntry swc : swcs)
		{
			IPath swcPath = swc.getResolvedPath();
			if (swcPath != null)
			{
				ZipFile zip = null;
				try
				{
					if (swcPath.toFile().exists())
					{
						zip = new ZipFile(swcPath.toFile());
						for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
						{
							ZipEntry entry = e.nextElement();
							IPath entryPath = new Path(entry.getName());
							if (!SWC_FILES_TO_IGNORE.contains(entryPath))
								assetPaths.add(entryPath);
						}
					}
				}
				finally
				{
					// The zip is closed even when reading its entries throws. An IOException from
					// close itself propagates to the caller.
					if (zip != null)
						zip.close();
				}
			}
		}

		return assetPaths;
	}

	public boolean hasDeveloperLibraryPathEntries()
	{
		return !this.devEntries.isEmpty();
	}

	/**
	 * @return The developer-contributed entries in the library path, in the order in which they were found. Framework set-up entries are filtered
	 *         out.
	 */
	public List<IClassPathEntry> getDeveloperLibraryPathEntries()
	{
		return Collections.unmodifiableList(this.devEntries);
	}

	/**
	 * @return The required entries that were missing from the library path.
	 */
	public List<IClassPathEntry> getMissingCatalystEntries()
	{
		return Collections.unmodifiableList(this.missingCatalystEntries);
	}
	
	/**
	 * @return Definitions present in multiple SWC, for which at least one of the SWCs is &quot;custom,&quot; i.e., not in the Flex SDK.
	 */
	public List<IDuplicateDefinition> getDuplicatedDefinitons()
	{
		// Unlike the other getters, this returns the live internal list, so callers can modify it.
		return this.duplicates;
	}

	private static IDuplicateDefinition dup(final String qName, final IClassPathEntry loc, final IClassPathEntry originalLoc)
	{
		return new IDuplicateDefinition()
		{
			public IClassPathEntry getLocation()
			{
				return loc;
			}

			public IClassPathEntry getOriginalDefinitionLocation()
			{
				return originalLoc;
			}

			public String getQualifiedName()
			{
				return qName;
			}
		};
	}
	
	/**
	 * @return <code>true</code> if this class path entry is &quot;custom&quot;, not contributed from a Flex SDK variable.
	 */
	private static boolean isCustomSWC(IClassPathEntry entry)
	{
		String entryPath = entry.getValue();
		Matcher m = VARIABLE_PATTERN.matcher(entryPath);
		return !m.lookingAt();
	}

	/**
	 * Computes (or recomputes) all cached information.
	 */
	private void populate()
	{
		this.devEntries.clear();
		this.missingCatalystEntries.clear();
		this.duplicates.clear();
		
		IActionScriptProjectSettings asSettings = project.getProjectSettings();
		// The duplicate scan below walks this list in order, so the first SWC on the path that
		// defines a name is treated as the original.
		List<IClassPathEntry> expandedLibPath = Arrays.asList(asSettings.computeToolingLibraryPath());
		
		List<IClassPathEntry> requiredEntries = new ArrayList<IClassPathEntry>();
		requiredEntries.addAll(Arrays.asList(new IClassPathEntry[] {
				ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/player/10.2/playerglobal.swc", asSettings),
				ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/textLayout.swc", asSettings),
				ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/osmf.swc", asSettings),
				ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/framework.swc", asSettings),
				ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/spark.swc", asSettings),
				ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/sparkskins.swc", asSettings),
				ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/rpc.swc", asSettings),
				ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/flash-integration.swc", asSettings),
				ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/authoringsupport.swc", asSettings),
				ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_PATH, "${PROJECT_FRAMEWORKS}/locale/{locale}", asSettings)}));
		
		// Theme - This is a variable path entry, so we solve it somewhat differently.
		if (this.project instanceof IFlexProject)
		{
			IFlexTheme theme = asSettings.getFlexTheme();
			if (theme != null)
			{
				IPath themePath = theme.getLocation(asSettings);
				themePath = themePath.append(theme.getMain());
				String themeSWC = themePath.toOSString();
				requiredEntries.add(ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, themeSWC, asSettings));
			}
		}
		
		// removeAll relies on IClassPathEntry.equals. Any required entry with no equal entry in
		// the expanded path is reported as missing.
		this.missingCatalystEntries = new ArrayList<IClassPathEntry>(requiredEntries);
		this.missingCatalystEntries.removeAll(expandedLibPath);
		
		List<IClassPathEntry> nonRequiredSDKEntries = new ArrayList<IClassPathEntry>(expandedLibPath);
		nonRequiredSDKEntries.removeAll(requiredEntries);
		
		// Now, we go through the non-SDK required set of entries to add them to the dev's list of library path entries.
		for (IClassPathEntry entry : nonRequiredSDKEntries)
		{
			// KIND_PATH entries that expand to no SWCs are left out, so an empty library reference is
			// not reported as a developer entry.
			if (entry.getKind() != IClassPathEntry.KIND_PATH || !getSWCsForEntry(entry).isEmpty())
				this.devEntries.add(entry);
		}
		
		// Find type definitions duplicated across the SWCs on the library path.
		synchronized(CMFactory.getLockObject())
		{
			IProject cmProject = CMFactory.getManager().getProjectFor(project.getProject());
			Map<String,IClassPathEntry> namesToEntries = new HashMap<String,IClassPathEntry>();
			
			// List of the expanded library path, with all the library project references expanded for us.
			List<IClassPathEntry> swcs = new ArrayList<IClassPathEntry>();
			
			// List of the custom SWCs; used during duplication detection.
			List<IClassPathEntry> customSWCs = new ArrayList<IClassPathEntry>();
			
			for (IClassPathEntry entry : expandedLibPath)
			{
				swcs.addAll(getSWCsForEntry(entry));

				if (isCustomSWC(entry))
					customSWCs.addAll(getSWCsForEntry(entry));
			}
			
			// Now, check all file nodes while we hold the CM lock
			for (IClassPathEntry entry : swcs)
			{
				IPath entryPath = entry.getResolvedPath();

				if (entryPath == null)
					continue;
				
				// SWCs that the code model has not indexed give no definitions, so their duplicates
				// go unreported.
				Collection<IDefinition> definitions = cmProject.getSWCDefinitions(entryPath.toOSString());
				if (!definitions.isEmpty())
				{
					// Record every definition in the swc; a name already seen is a duplicate if either SWC is custom.
					for (IDefinition definition : definitions)
					{
						// Don't count non-type duplicates
						if (definition instanceof ITypeDefinition)
						{
							String qName = definition.getQualifiedName();
							if (namesToEntries.containsKey(qName))
							{
								// When a name appears in three or more SWCs, each later occurrence
								// is recorded against the first location, not against each other.
								if (customSWCs.contains(entry) || customSWCs.contains(namesToEntries.get(qName)))
									this.duplicates.add(dup(qName, entry, namesToEntries.get(qName)));
							}
							else
								namesToEntries.put(qName, entry);
						}
					}
				}
			}
		}
	}

	/**
	 * @return Given a class path entry as it appears in the configuration block, it returns a list of the "real" class path entries so we can &quot;see past&quot; library project references
	 */
	private List<IClassPathEntry> getSWCsForEntry(IClassPathEntry entry)
	{
		List<IClassPathEntry> swcs = new ArrayList<IClassPathEntry>();
		// Only KIND_PATH (a library reference, expanded to its children) and KIND_LIBRARY_FILE (a single SWC)
		// produce results. Any other kind yields an empty list.
		switch(entry.getKind())
		{
		case IClassPathEntry.KIND_PATH:
			swcs.addAll(Arrays.asList(entry.getChildLibraries(new IClassPathEntry[0])));
			break;
		case IClassPathEntry.KIND_LIBRARY_FILE:
			swcs.add(entry);
			break;
		}
		
		return swcs;
	}
}
