package com.adobe.flexbuilder.codemodel.internal.project;

import org.apache.flex.compiler.common.LibraryPathUtils;
import org.apache.flex.utils.FilenameNormalization;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Internal-only utility object that contains information about Flex project library path SWC's.  The information is gathered from a given IActionScriptProject
 * by calling the static method LibraryPathInfo.computeLibraryPathInfo().  The purpose of this object is to allow us to process the library path of the project
 * in a single efficient pass.  This allows the ProjectSpecification for a given IActionScriptProject to be initialized with one call to computeLibraryPathInfo()
 * and proceed to access different information about the library path from the object. 
 */
@SuppressWarnings("restriction")
class LibraryPathInfo
{
	/**
	 * Builds all library-path facts in one pass over the tooling library path; entries with a null
	 * resolved path are skipped entirely.
	 */
	public static LibraryPathInfo computeLibraryPathInfo(IActionScriptProject actionScriptProject)
	{
		IClassPathEntry[] toolingLibraryPath = actionScriptProject.getProjectSettings().computeToolingLibraryPath();
		
		boolean hasLocalePath = false;
		List<ProjectSource> libraryPath = new LinkedList<ProjectSource>();
		Map<IPath, ICMClassPathEntry> normalizedPathToCodeModelClassPathEntry = new LinkedHashMap<IPath, ICMClassPathEntry>();
		Set<IPath> swcDirectories = new HashSet<IPath>();
		Map<String, File> libraryBaseNameToASDocBundle = new HashMap<String, File>();
		
		for (IClassPathEntry toolingLibraryPathEntry : toolingLibraryPath)
		{
			IPath path = toolingLibraryPathEntry.getResolvedPath();
			
			if (path != null)
			{
				path = ProjectSpecification.normalizePath(path);
							
				// A KIND_PATH entry is a directory entry: its child libraries are expanded and the directory
				// itself is recorded in swcDirectories.
				if (toolingLibraryPathEntry.getKind() == IClassPathEntry.KIND_PATH)
				{
					String pathOSString = path.toString();
					// A directory ending in "/locale/{locale}" marks the project as supplying its
					// own locale path, which suppresses the SDK fallback below; the un-normalized
					// resolved path is passed on.
					if (pathOSString.endsWith("/locale/{locale}"))
					{
						hasLocalePath = true;
						
						processASDocBundles(libraryBaseNameToASDocBundle, toolingLibraryPathEntry.getResolvedPath());
					}
					
			        IClassPathEntry[] childLibraries = toolingLibraryPathEntry.getChildLibraries( actionScriptProject.getProjectSettings().getSourceAttachmentPaths() );
			        for ( int c = 0; c < childLibraries.length; ++c )
			        {
			          IPath filePath = ProjectSpecification.normalizePath(childLibraries[c].getResolvedPath());
			          String fileExtension = filePath.getFileExtension();
			          // SWC children are recorded under their own normalized path; any non-SWC
			          // child instead adds the parent directory entry, so a directory with several
			          // non-SWC children adds it to libraryPath several times while the map keeps
			          // one.
			          if (fileExtension != null && fileExtension.compareToIgnoreCase(LibraryPathUtils.getSWCExt()) == 0)
			          {
			              CMClassPathEntry entry = new CMClassPathEntry(childLibraries[c]);
			              libraryPath.add(new ProjectSource(ProjectSource.ProjectSourceKind.TYPE_LIBRARY, filePath, entry));
			              normalizedPathToCodeModelClassPathEntry.put(filePath, entry);
			          }
			          else
			          {
			              CMClassPathEntry entry = new CMClassPathEntry(toolingLibraryPathEntry);
			              libraryPath.add(new ProjectSource(ProjectSource.ProjectSourceKind.TYPE_LIBRARY, path, entry));
			              normalizedPathToCodeModelClassPathEntry.put(path, entry);
			          }
			        }
			        
					if (swcDirectories.size() == 0)
					{
						swcDirectories = new HashSet<IPath>();
					}
					swcDirectories.add(path);
				}
				else
				{
					ICMClassPathEntry entry = new CMClassPathEntry(toolingLibraryPathEntry);
					libraryPath.add(new ProjectSource(ProjectSource.ProjectSourceKind.TYPE_LIBRARY, path, entry));
					normalizedPathToCodeModelClassPathEntry.put(path, entry);
				}
			}
		}
		
		// Without a project locale path, ASDoc bundles are looked up in the SDK frameworks locale
		// directory instead.
		if (!hasLocalePath)
		{
	        IFlexSDK sdk = actionScriptProject.getProjectSettings().getFlexSDK();
	        if (sdk != null)
	        {
		        File frameworksDir = sdk.getFrameworksDir();
		        if (frameworksDir != null)
		        {
			        IPath path = new Path(frameworksDir.getAbsolutePath());
		            path = path.append("/locale/{locale}");
		            
		            processASDocBundles(libraryBaseNameToASDocBundle, path);
		        }
	        }
		}

		// The map is a LinkedHashMap, so codeModelClassPathEntries keeps first-insertion order
		// with one entry per normalized path; libraryPath may still hold duplicates.
		return new LibraryPathInfo(libraryPath, ImmutableSet.copyOf(normalizedPathToCodeModelClassPathEntry.values()), libraryBaseNameToASDocBundle, swcDirectories);
	}
	
	private static void processASDocBundles(Map<String, File> libraryBaseNameToASDocBundle, IPath localePath)
	{
		// Replace the trailing {locale} segment with the installation's locale
        IPath path = localePath.removeLastSegments ( 1 )
        						.append( FlexBuilderInstallation.getLocale() );
         
        // A missing locale directory just yields no bundles.
        File file = new File(path.toOSString());
        if (file.isDirectory())
        {
            File[] files = file.listFiles(ASDOC_BUNDLE_FILENAME_FILTER);
            if (files != null)
            {
                for (File asDocBundleSWC : files)
                {
                    File normalizedASDocBundleSWC = FilenameNormalization.normalize(asDocBundleSWC);
                    String bundleBaseName = normalizedASDocBundleSWC.getName();
                    // Maps a bundle to its library by swapping the suffix, e.g. "framework_rb.swc"
                    // becomes key "framework.swc"; a later bundle with the same key overwrites an
                    // earlier one.
                    String associatedSWCBaseName = bundleBaseName.substring(0, bundleBaseName.length() - ASDOC_BUNDLE_FILENAME_SUFFIX.length()) +
                                                                   LibraryPathUtils.getDotSWCExt();
                    libraryBaseNameToASDocBundle.put(associatedSWCBaseName, asDocBundleSWC);
                }
            }
        }
	}

	/**
	 * Projects can have locale-specific ASDoc bundles, which are of the form
	 * <libbasename>_rb.swc where <libbasename> is the name of the library for which
	 * the ASDoc bundle is being used.
	 */
	static final String ASDOC_BUNDLE_FILENAME_SUFFIX = "_rb" + LibraryPathUtils.getDotSWCExt();
	/**
	 * Suffix match is case-insensitive, so "X_RB.SWC" is accepted; the length-based strip above
	 * relies on the suffix length, not its case.
	 */
	static final FilenameFilter ASDOC_BUNDLE_FILENAME_FILTER =
			FileFilterUtils.suffixFileFilter(ASDOC_BUNDLE_FILENAME_SUFFIX, IOCase.INSENSITIVE);

	private LibraryPathInfo(Collection<ProjectSource> libraryPath, Set<ICMClassPathEntry> codeModelClassPathEntries,
							Map<String, File> libraryBaseNameToASDocBundle, Set<IPath> swcDirectories)
	{
		this.libraryPath = libraryPath;
		this.codeModelClassPathEntries = codeModelClassPathEntries;
		this.libraryBaseNameToASDocBundle = libraryBaseNameToASDocBundle;
		this.swcDirectories = swcDirectories;
	}

	public final Collection<ProjectSource> libraryPath;
	public final Set<ICMClassPathEntry> codeModelClassPathEntries;
	public final Map<String, File> libraryBaseNameToASDocBundle;
	public final Set<IPath> swcDirectories;
}
