package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.SourcePathLinkUpdater;
import com.adobe.flexbuilder.util.ProjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Static helpers for assembling library paths and resolving linked resources before a build.
 */
public class BuildUtils
{
	public static int LINK_TYPE_ANY = -1;
	
	/**
	 * Returns the OS path of the main source folder, or of the project root when no folder (null
	 * or zero segments) is set.
	 */
	public static String getSourceFolderAbsPath(IActionScriptProject project, 
												IActionScriptProjectSettings settings)
	{
		IPath sourceFolderPath = settings.getMainSourceFolder();
		if (sourceFolderPath == null || sourceFolderPath.segmentCount() == 0)
		{
    		return project.getProject().getLocation().toOSString();
		}
    	return project.getProject().getFolder(sourceFolderPath).getLocation().toOSString();
	}

	/**
	 *  Given a list of library paths and whether we should use an RSL,
	 *  we figure out which categories of libraries we need to include into the
	 *  compilation and in what order those categories should be.
	 */
	public static List<File> computeExternalLibraryPath(IClassPathEntry[] libPath,
														int defaultLinkType,
														boolean isHeroSDK, boolean useRSL)
	{
		// A Hero SDK always takes the RSL branch, whatever the caller passes.
		if (!useRSL && isHeroSDK)
		{
			useRSL = true;
		}
		int linkTypes[] = null;		
		
        // Entries of types 3 and 2 (and, without RSL, 4) are taken; the result keeps the order of
        // the library path.
        if (useRSL)		
            linkTypes = new int[] {3, 2};
        else
            linkTypes = new int[] {3, 2, 4};
        
        // Entries whose effective link type is not listed are left out of the result.
        return classPathToFileList(libPath, defaultLinkType, linkTypes);
	}
	
	/**
	 *  Convert the specified subset of the classPath into a list.
	 */
	public static List<File> classPathToFileList(IClassPathEntry[] path, 
												  int defaultLinkType,
												  int[] linkTypes)
	{
		ArrayList<File> result = new ArrayList<File>(path.length);
		
		for (int i = 0; i < path.length; i++)
		{
			IClassPathEntry entry = path[i];
			int effectiveLinkType = ProjectUtil.getEffectiveLinkType(entry, defaultLinkType);
			assert entry.getKind() != IClassPathEntry.KIND_FLEX_SDK;

			for (int j = 0; j < linkTypes.length; j++)
			{
				int linkType = linkTypes[j];
				// An entry listed under two matching types, or under LINK_TYPE_ANY plus its own
				// type, is added once for each match.
				if (linkType == LINK_TYPE_ANY || linkType == effectiveLinkType)
				{
					IPath resolvedPath = entry.getResolvedPath();
					if (resolvedPath != null)
						result.add(new File(resolvedPath.toOSString()));
				}
			}
		}
		return result;
	}
	
	/**
	 *  Figure out which libraries (if any) need to be deployed as RSLs
	 */
	protected List<String> computeRuntimeSharedLibraryPath(IClassPathEntry[] libPath, int defaultLinkType, boolean useRSL)
	{
		if (useRSL)
		{
			return classPathToRSLUrlList(libPath, defaultLinkType);
		}
		else
		{
			return new ArrayList<String>(0);
		}
	}
	
	/**
	 * Convert the specified subset of the classPath into a list of RSL URLs.
	 */
	public static List<String> classPathToRSLUrlList(IClassPathEntry[] path, int defaultLinkType)
	{
		ArrayList<String> result = new ArrayList<String>(path.length);
		
		for (int i = 0; i < path.length; i++)
		{
			IClassPathEntry entry = path[i];
			assert entry.getKind() != IClassPathEntry.KIND_FLEX_SDK;
			int linkType = ProjectUtil.getEffectiveLinkType(entry, defaultLinkType);
			// Only entries whose effective link type is RSL give an RSL URL; the URL is added as is,
			// null included.
			if (linkType == IClassPathEntry.LINK_TYPE_RSL)
			{
				result.add(entry.getRslUrl());
			}
		}
		return result;
	}

	/**
	 * Returns a new map with relative source keys turned into file system locations and their
	 * destinations resolved; absolute keys are copied unchanged.
	 */
	public static Map<IPath, IPath> resolveLinkedResources(IActionScriptProject project, 
										Map<IPath, IPath> resources)
	{
		IContainer sourceContainer = project.getMainSourceContainer();
	    Map<IPath, IPath> newMap = new HashMap<IPath, IPath>(resources.size());
	    
	    for (Map.Entry<IPath, IPath> mapEntry : resources.entrySet())
	    {
	    	IPath source = mapEntry.getKey();
	    	IPath dest = mapEntry.getValue();
	            	
	    	if (!source.isAbsolute())
	    	{
				IResource theFile = project.resolveSourcePath(source.toPortableString());
	
				// Falls back to the main source container when no source path resolves the name.
				if (theFile == null)
				{
					theFile = sourceContainer.getFile(source);
				}
	
				if (theFile != null)
				{
					source = theFile.getLocation();
	
					// A resource with no local location, such as one under an unresolvable link,
					// falls back to its raw location.
					if (source == null)
					{
						source = theFile.getRawLocation();
					}
				}
				
				dest = SourcePathLinkUpdater.resolveRelativePath(dest);
			}
	    	// If two keys resolve to the same location, the later entry replaces the earlier.
	    	newMap.put(source, dest);
	    }
	    
        return newMap;
	}
	
	/**
	 * Does nothing for a null file, missing attributes, or a file that is already writable.
	 */
	public static void removeReadOnlyFlag(IFile file) throws CoreException
	{
		if (file != null)
		{
			ResourceAttributes attrs = file.getResourceAttributes();
			if (attrs != null && attrs.isReadOnly())
			{
				attrs.setReadOnly(false);
				file.setResourceAttributes(attrs);
			}
		}
	}
}
