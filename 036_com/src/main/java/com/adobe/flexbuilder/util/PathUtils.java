package com.adobe.flexbuilder.util;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.ISourcePathLinkUpdater;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.CommandLineArgumentsTokenizer;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.OSNative;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Utility methods for dealing with paths.  Some so-called "absolute" paths may
 * have a device part.  While not desirable, it happens sometimes.
 */
public class PathUtils
{
	/**
	 * Determine an absolute path for the given relative path with respect to the given base absolute path.
	 */
	public static IPath relativeToAbsolute( IPath relativePath, IPath absolutePath )
	{
		// Returns relativePath as given when either argument is null or when relativePath is
		// already absolute. Otherwise base /a/b with c/d gives /a/b/c/d.
		IPath newPath = relativePath;

		if ( ( relativePath != null ) && ( absolutePath != null ) )
		{
			// If the relative path is not really relative, then simply ignore the base path
			if ( !relativePath.isAbsolute() )
			{
				newPath = absolutePath.append( relativePath );
			}
		}

		return newPath;
	}

	/**
	 * Convert an absolute path to a relative path with respect to a given absolute base path.  If the base
	 * path is not a prefix of the absolute path, the absolute path is returned unchanged.  Returns null if
	 * either path is null.
	 */
	public static IPath absoluteToRelative( IPath absolutePath, IPath relativeToPath )
	{
		IPath newPath = absolutePath;

		// Devices are compared only when both paths have one. A path with a device and a base
		// without one go on to the segment comparison.
		if ( ( absolutePath != null ) && ( relativeToPath != null ) )
		{
			// Paths on different devices cannot be made relative to each other.
			if ( ( absolutePath.getDevice() != null ) && ( relativeToPath.getDevice() != null ) )
			{
				if ( !absolutePath.getDevice().equalsIgnoreCase( relativeToPath.getDevice() ) )
				{
					return absolutePath;
				}
			}

			// Segments compare case-insensitively, so /Proj/src/A.as against /proj gives src/A.as.
			// The base must match in full: a partial match, or a base with no segments and no
			// device such as the root, returns absolutePath unchanged.
			int numSegments = matchingFirstSegments( absolutePath, relativeToPath );
			if ( ( numSegments > 0 ) && ( numSegments == relativeToPath.segmentCount() ) )
			{
				// removeFirstSegments keeps the device, so it is dropped here to get a plain
				// relative path.
				newPath = absolutePath.removeFirstSegments( numSegments );
				newPath = newPath.makeRelative();
				newPath = newPath.setDevice( null );
			}
			// If the relative path has just the device, then all the segments of the absolute
			// path will match up to it, so we have to remove the device and compare.
			else if ( ( relativeToPath.segmentCount() == 0 ) && ( relativeToPath.getDevice() != null ) )
			{
				// A device-only base such as C: turns C:/x/y into x/y.
				return newPath.setDevice( null ).makeRelative();
			}

			return newPath;
		}

		return null;
	}

	/**
	 * Convert absolutePathToConvert to be a relative path, by creating "../" paths to get to 
	 * the location.
	 */
	public static String relativizeAbsolutePath(IPath absolutePathToConvert, IPath absolutePathToRelateTo) 
	{
		// Converting /a/b/c/d.as against /a/b/e/f shares two segments and leaves e/f to climb,
		// which gives ../../c/d.as. Equal paths give an empty string.
		StringBuffer ret = new StringBuffer();
		
		int matchingSeg = PathUtils.matchingFirstSegments(absolutePathToConvert, absolutePathToRelateTo);		
		
		// With no common leading segment the input comes back as an absolute string, not a
		// relative one. Only segments are compared, never devices.
		if (matchingSeg <= 0)
			return absolutePathToConvert.toString();
		
		// Part of the base path below the common prefix
		IPath absoluteFragment = absolutePathToRelateTo.removeFirstSegments(matchingSeg);
		
		// Part of the path to convert below the common prefix
		IPath relativeFragment = absolutePathToConvert.removeFirstSegments(matchingSeg);

		for (int i = 0; i < absoluteFragment.segmentCount(); i++)
			ret.append("../"); // go up once for each remaining segment of the base path

		// removeFirstSegments keeps the device, so it is cleared before the slash-separated string
		// is appended.
		ret.append(relativeFragment.setDevice(null).toPortableString()); // then go down to the converted path
		
		return ret.toString();
	}
	
	/**
	 * Given 2 paths, this method finds the relative path of the target from the base.
	 * The logic takes into consideration the depth of the target below the common
	 * part, the depth of the base below the common part, and the commonalities between 
	 * both paths.
	 * 
	 * @param inTargetProjAbsPath - Absolute Target path string.
	 * @param inBaseAbsPath - Absolute Base path from which the result has to be returned.
	 * @return the target path relative to the base path
	 */
	public static String PathUtility_makePathRelativeTo(final IPath inTargetProjAbsPath, final IPath inBaseAbsPath)
	{
		// This uses Eclipse's own matchingFirstSegments, which compares case-sensitively and
		// ignores devices, unlike matchingFirstSegments in this class.
		int matchCount = inTargetProjAbsPath.matchingFirstSegments(inBaseAbsPath);
		IPath targetTruncPath = inTargetProjAbsPath.removeFirstSegments(matchCount);
		IPath baseTruncPath = inBaseAbsPath.removeFirstSegments(matchCount);
		// this is the case where both the files are in the same directory.
		// return lastSegment as relative path.
		// IFile.getFile - requires filename the file itself. 
		if (targetTruncPath.equals(baseTruncPath))
			return inTargetProjAbsPath.lastSegment();
		else if (targetTruncPath.segmentCount() == 1 && baseTruncPath.segmentCount() == 1)
		{
			// Its a sibling file.
			// IFile.getFile - requires filename the file itself.
			return targetTruncPath.segment(0);
		}
		// The base is treated as a file, so its last segment does not count as a level. Target
		// /p/src/a/X.as and base /p/src/b/c/Main.mxml leave b/c/Main.mxml, depth 2, giving
		// ../../a/X.as. When the base is a prefix of the target, depth is -1 and the truncated
		// target is returned as is.
		String parentFolders = "";
		// from the 'from dir' take the depth and move up by that many directories
		int depth = baseTruncPath.segmentCount() - 1;
		for (int i=0;i<depth;i++)
			parentFolders += "../"; //$NON-NLS-1$
		
		// now append the truncated path so that you get to the 'to file'
		return (parentFolders + targetTruncPath.setDevice(null).toString());
	}
	
	/**
	 * Given a directory and a file path return a subpath of file relative to the path of dir.
	 * @param absLocalRoot should be a dir or project.
	 * @param absPath should be a file that exists in dir
	 * @return a path relative to dir
	 */
	public static IPath FileUtils_makePathRelativeToLocalRoot(final IPath absLocalRoot, final IPath absPath)
	{
		// If both absLocalRoot and absPath have no device or the same device 
		// then do calulation, else return the original file path.
		IPath result = absPath;
		// Devices are compared case-sensitively here, unlike in absoluteToRelative. A device on
		// only one of the two paths returns absPath unchanged.
		if ((absLocalRoot.getDevice() == null && absPath.getDevice() == null) || 
			 (absLocalRoot.getDevice() != null && absLocalRoot.getDevice().equals(absPath.getDevice())))
		{
			int matchingSegments = absPath.matchingFirstSegments(absLocalRoot);
			// Only the shared leading segments are dropped, so a root that is not a full prefix
			// still shortens the path: /a/b with /a/c/d gives c/d.
			result = absPath.removeFirstSegments(matchingSegments).setDevice(null).makeRelative();
		}
		return result;
	}
	
	/**
	 * Match only the initial path name elements between two paths and return
	 * the number that match.
	 */
	public static int matchingFirstSegments( IPath path1, IPath path2 )
	{
		// The comparison ignores case and devices and stops at the first mismatch: /A/b/c against
		// /a/B/d gives 2.
		int count = 0;
		int anotherPathLen = path2.segmentCount();
		int max = Math.min(path1.segmentCount(), anotherPathLen);
		for (int i = 0; i < max; i++)
		{
			if (path1.segment(i).equalsIgnoreCase(path2.segment(i)))
				count++;
			else
				break;
		}
		return count;
	}

	/**
	 * Compare two paths and determine if they are the same, ignoring case.
	 */
	public static boolean arePathsEqual( IPath path1, IPath path2 )
	{
		// See if each segment is equal.  Compare from the last segment backwards, since
		// the trailing segments are the most likely to differ.
		String[] segments1 = path1.segments();
		// Only segments and devices are compared, both ignoring case. Whether a path is absolute
		// or has a trailing separator is not compared, so /a/b and a/b count as equal.
		String[] segments2 = path2.segments();
		if ( segments1.length != segments2.length )
		{
			return false;
		}

		for ( int i = segments1.length - 1; i >= 0; i-- )
		{
			if ( !segments1[ i ].equalsIgnoreCase( segments2[ i ] ) )
			{
				return false;
			}
		}

		// If the segments match and the paths have the same device, then the paths must be equal
		String device1 = path1.getDevice();
		String device2 = path2.getDevice();
		if ( device1 == null )
		{
			if ( device2 != null )
			{
				return false;
			}
		}
		else
		{
			// equalsIgnoreCase returns false for a null device2, so a device on only one side
			// makes the paths unequal.
			if ( !device1.equalsIgnoreCase( device2 ) )
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * given a class path entry, find its full path -- "linked" directory paths points to an area outside of workspace
	 * @param entry
	 * @param workspace
	 * @return the location of the matching workspace resource, or the raw class path if none is found
	 */
	public static IPath getAbsoluteClassPath(IClassPathEntry entry,
			IWorkspace workspace) 
	{
		// The entry's source path takes precedence, and the resolved path is used only when it is
		// null. If both are null, the result is null.
		IPath rawClassPath = entry.getSourcePath();
		if (rawClassPath == null)
			rawClassPath = entry.getResolvedPath();
		// findMember treats the path as workspace-relative, so only device-less paths are looked
		// up. A path that names no workspace member is returned as it is.
		if (rawClassPath != null && rawClassPath.getDevice() == null)  
		// for example, c:\... will not find resource in the workspace
		{
			IResource resource = workspace.getRoot().findMember(rawClassPath);
			if (resource != null) // found resource inside the workspace
				return resource.getLocation();
			// else return directly
		}
		return rawClassPath;
	}

	/**
	 * Substitutes an appropriate locale into paths that contain {locale} references 
	 * 
	 * @param path A resolved path for the project.  This path may contain references 
	 *   to {locale} that need to be resolved. 
	 * @return A path with {locale} references resolved based on the project's -locale compiler argument
	 */
	public static IPath resolveLocaleInSourcePath(IPath path, IActionScriptProject project)
	{
		// For example, locale/{locale} with a -locale of en_US becomes locale/en_US. Every
		// occurrence is replaced, and the token is quoted because braces are regex syntax in
		// replaceAll. The path comes back unchanged when it has no token or the compiler arguments
		// set no locale.
		String pathStr = path.toString();

		// Only substitute when the path contains a {locale} token
		if (pathStr.indexOf("{locale}")  >= 0) //$NON-NLS-1$
		{
			String theLocale = CommandLineArgumentsTokenizer.getLocale(project.getProjectSettings().getAdditionalCompilerArgs());
			if (theLocale != null) // there might be not -locale gobal argument
			{
				// now substitute it.
				String result = pathStr.replaceAll(Pattern.quote("{locale}"), theLocale); //$NON-NLS-1$
				return new Path(result);
			} // theLocale is not null
		} // we found substitution pattern
		return path;
	}

	/**
	 * given a project container and a class path entry, find the correspondent physical resource
	 * 
	 * @param projectContainer
	 *            target project, can be an IProject or an IFolder (virtual project's
	 *            container is an IFolder)
	 * @param sourcePath
	 *            source path, e.g. from a class path entry
	 * @return a container if either we found a linked folder that matches the given input or we didn't find a match
	 */
	public static IContainer getContainerFromClassPathEntry(IContainer projectContainer, IClassPathEntry sourcePath)
	{
		// When asProject is null, {locale} stays unresolved in both the linked-folder search and
		// the fallback.
		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(projectContainer);
		try
		{
			IResource[] members = projectContainer.members();
			IPath sourcePathLocation = sourcePath.getResolvedPath();
			if (asProject != null)
				sourcePathLocation = resolveLocaleInSourcePath(sourcePathLocation, asProject);

			// A relative resolved path is turned into a file-system location under
			// projectContainer, because linked members are matched by their file-system location
			// below.
			if (!sourcePathLocation.isAbsolute())
			{
				// this is a relative path, and we want to be compared with a absolute path on the file system
				// so, we need to find it out on the current file system
				sourcePathLocation = projectContainer.getFile(sourcePathLocation).getLocation();
			}

			// Only direct members are searched, and the first linked member whose location equals
			// the entry's location under IPath.equals is returned.
			for (int i = 0; i < members.length; i++)
			{
				// look for linked folder with full path of the project entry and replace the resource that is refer by
				// the project container
				if (members[i].isLinked() && members[i].getLocation().equals(sourcePathLocation))
				{
					IPath path = new Path(members[i].getName());
					return projectContainer.getFolder(path);
				}
			}
		}
		catch (CoreException e)
		{
			// A failure to list members is logged and handled like finding no match.
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
		
		// The fallback takes the entry's raw value, not its resolved path, relative to
		// projectContainer. getFolder only creates a handle, so the folder need not exist.
		IPath relativePath = new Path(sourcePath.getValue());
        if (asProject != null)
        {
        	relativePath = resolveLocaleInSourcePath(relativePath, asProject);
        }

        // we didn't find a match, so just link with the resource in local project
        return projectContainer.getFolder(relativePath);
	}

	/**
	 * Given a partial path and a flex project, see if the partial path resolves to an existing file somewhere in the 
	 * flex project's class path
	 * @param path partial path, e.g. com/foo/Foo.as
	 * @return IFile in the project that matches, null of none found
	 */
    public static IFile getFileFromClassPath(IPath path, IActionScriptProject fp)
    {
        // Source path entries are tried in order, and the first existing file in fp's own project
        // wins. findFilesForLocationURI can also return files of other projects that map the same
        // location. Missing settings or source path give null.
        IActionScriptProjectSettings pd = fp.getProjectSettings();
        if ( pd != null )
        {
            IClassPathEntry [] classPath = pd.getSourcePath();
            if (classPath != null)
            {
	            for(int i = 0; i < classPath.length; i++)
	            {
	                IClassPathEntry entry = classPath[i];
	                IPath p = PathUtils.getAbsoluteClassPath(entry, ResourcesPlugin.getWorkspace());
	                if (p != null)
	                {
	                	p = p.append(path);  // add the partial path to the current class path entry
	                	IFile[] possibleFiles = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(URIUtil.toURI(p));
	                	if (possibleFiles != null)
	                	{
	                		for(int j = 0; j < possibleFiles.length; j++)
	                		{
	                			IFile possibleFile = possibleFiles[j];
	                			if (possibleFile.getProject() == fp.getProject() && possibleFile.exists())	                			
	                				return possibleFile;
	                		}
	                	}
	                }
	            }
            }
        }

        return null;
    }

    /**
     * Resource used for markers that store an absolute path instead of being assigned
     * to any given project.
     * 
     * @return workspace resource
     */
    public static IResource getDummyResourceForAbsolutePath()
    {
    	// the relative path won't matter that much, since we don't need to filter out
    	// per project relative breakpoints
    	return ResourcesPlugin.getWorkspace().getRoot(); 
    }
    
    /**
     * The setter and both getters below share this key, so a marker written under any other key is
     * not read back.
     */
    public static final String PATH_MARKER_ATTRIBUTE = "com.adobe.flexbuilder.debug.flash.lineBreakpoint.path"; //$NON-NLS-1$

    /**
     * set given marker to the specified absolute path
     * @param marker
     * @param absolutePath
     * @throws CoreException
     */
    public static void setMarkerAbsolutePath(IMarker marker, IPath absolutePath) throws CoreException
    {
    	IResource resource = marker.getResource();
    	// The assert runs only when assertions are enabled. A null value leaves the attribute
    	// undefined, which is how clearMarkerAbsolutePath removes it.
    	assert resource == null || resource.equals(getDummyResourceForAbsolutePath()); // currently not supporting path with per project relativity
    	marker.setAttribute(PATH_MARKER_ATTRIBUTE, absolutePath != null ? absolutePath.toOSString() : null);
    }
    
    /**
     * clear absolute path marker attribute from the specified marker
     * @param marker
     * @throws CoreException
     */
    public static void clearMarkerAbsolutePath(IMarker marker) throws CoreException
    {
    	setMarkerAbsolutePath(marker, null);
    }
    
    /**
     * get absolute path from marker
     * @param marker
     * @return null if neither {@link #PATH_MARKER_ATTRIBUTE} or {@link IMarker#getResource()} found.
     */
    public static IPath getMarkerAbsolutePath(IMarker marker)
    {
    	// The stored path takes precedence over the resource. Markers without the attribute fall
    	// back to their resource's location.
    	String pathString = marker.getAttribute(PATH_MARKER_ATTRIBUTE, null);
    	return getAbsolutePath(pathString, marker.getResource());
    }
    
    /**
     * get absolute path from marker delta
     * @param markerDelta
     * @return null if neither {@link #PATH_MARKER_ATTRIBUTE} or {@link IMarkerDelta#getResource()} found.
     */
    public static IPath getMarkerDeltaAbsolutePath(IMarkerDelta markerDelta)
    {
    	String pathString = markerDelta.getAttribute(PATH_MARKER_ATTRIBUTE, null);
    	return getAbsolutePath(pathString, markerDelta.getResource());     
    }
    
    /**
     * @param pathString null for no path string set
     * @param resource null for no path resource set
     * @return null if @param pathString and @param resource are both null, otherwise, {@link Path#fromOSString(String)} for
     * @param pathString if @param pathString is not null, or {@link IResource#getLocation()} if @param resource is not null.
     */
    private static IPath getAbsolutePath(String pathString, IResource resource)
    {
    	if (pathString != null) 
    	{
    		// currently not supporting path with per project relativity
    		assert resource == null || resource.equals(getDummyResourceForAbsolutePath()); 
    		// fromOSString reverses the toOSString used when the attribute was set.
    		return Path.fromOSString(pathString);
    	}
    	else
    	if (resource != null) return resource.getLocation();
    	else return null;
    }
    
    /**
     * Locates a resource in (or relative to) the specified bundle and determines
     * a physical file system location for the resource.
     * @param bundle The bundle in which to locate and resolve the resource.
     * @param path The bundle-relative path to the resource.
     * @return The resolved local file system path.
     * @throws CoreException
     */
    public static String locateBundleRelativePath(Bundle bundle, IPath path) throws CoreException
    {    	
        URL driverURL = FileLocator.find(bundle, path, null);
        
        // Resolves a URL pointing to a bundle resource to a local, absolute file 
        // system URL (depending on where it was deployed). 
        String realPath = "";
        try 
        {
            // The bundle URL is turned into a file: URL and only the first file:/ prefix is cut
            // from the string. On macOS, file:/Users/x becomes /Users/x. Elsewhere file:/ is
            // removed entirely, so file:/C:/eclipse/x becomes C:/eclipse/x.
            realPath = FileLocator.resolve(driverURL).toExternalForm();
            if( "macosx".equals(Platform.getOS()) )
            {
            	realPath = realPath.replaceFirst("file:/", "/");
            }
            else
            {
            	realPath = realPath.replaceFirst("file:/", "");
            }
        } 
        catch (IOException e) 
        {
        	// I/O failures while resolving are rethrown as a CoreException whose message includes
        	// the path.
        	throw FlexProjectCore.createCoreException(MessageFormat.format(Messages.getString("PathUtils.ErrorLocating"), path), e);//$NON-NLS-1$s
        }
        return realPath;
    }
    
    /**
     * Determines whether the specified file is a descendant of the specified parent container.
     * 
     * @param parent the possible ancestor
     * @param file the file to check
     * @param resolveLinks if true, the parent and the file's parent are resolved for linked paths.  If false, links in the paths are not resolved. 
     * @return true if parent is an ancestor of file and false if it is not
     */
    public static boolean isDescendantOfOrEqual(IContainer parent, IResource file, boolean resolveLinks)
    {
    	return isDescendantOf(parent, file, true, resolveLinks);
    }
    
    /**
     * Determines whether the specified file is a descendant of the specified parent container.
     * 
     * @param parent the possible ancestor
     * @param file the file to check
     * @param resolveLinks if true, the parent and the file's parent are resolved for linked paths.  If false, links in the paths are not resolved. 
     * @return true if parent is an ancestor of file and false if it is not
     */
    public static boolean isDescendantOf(IContainer parent, IResource file, boolean resolveLinks)
    {
    	return isDescendantOf(parent, file, false, resolveLinks);
    }
    
    /**
     * Determines whether the specified file is a descendant of (or equal to) the specified parent container.
     * 
     * @param parent the possible ancestor
     * @param resource the file to check
     * @param orEqual whether resource equal to parent is true or false  
     * @param resolveLinks if true, the parent and the file's parent are resolved for linked paths.  If false, links in the paths are not resolved.
     * @return true if parent is an ancestor of or equal to the resource and false it is not
     */
    private static boolean isDescendantOf(IContainer parent, IResource resource, boolean orEqual, boolean resolveLinks)
    {
    	if (parent == null || resource == null)
    		return false;
    	
    	if (resolveLinks)
    	{
    		// With resolveLinks set, file-system locations are compared and orEqual is not
    		// consulted. isPrefixOf also holds for equal locations, so the parent itself counts.
    		return parent.getLocation().isPrefixOf(resource.getLocation());
    	}
    	else
    	{
    		if (orEqual && resource.equals(parent))
    			return true;
    		
 	   		// Without resolveLinks, the resource tree is walked upward from the resource's parent
 	   		// until parent is found or the top is passed.
 	   		IContainer curParent = resource.getParent();
	    	while(curParent != null && !curParent.equals(parent))
	    	{
	    		curParent = curParent.getParent();
	    	}
    	
	    	if(curParent != null)
	    		return true;
	    	else
	    		return false;
    	}
    }

    /**
     * Determines whether the specified file or folder is a source path link or is a descendant of a source path link. 
     * 
     * @param resource the file to check
     * @return true if resource is a source path link or a descendant of source path link and false if it is not
     */
    public static boolean isDescendantOfOrEqualSourcePathLink(IResource resource)
    {
    	return isDescendantOfSourcePathLink(resource, true);
    }
    
    /**
     * Determines whether the specified file is a descendant of a source path link. 
     * It returns false for the source path link folder itself. 
     * If you want to include the source path link folder itself 
     * call {@link #isDescendantOfOrEqualSourcePathLink(IResource)} instead of this.
     * 
     * @param resource the file to check
     * @return true if resource is a descendant of source path link and false if it is not
     */
    public static boolean isDescendantOfSourcePathLink(IResource resource)
    {
    	return isDescendantOfSourcePathLink(resource, false);
    }
    
    /**
     * Determines whether the specified file is a descendant of (or is equal to) a source path link.
     * 
     * @param resource the file to check
     * @param orEqual whether resource equal to source path link is true or false  
     * @return true if resource is a descendant of (or is equal to) a source path link and false if it is not
     */
    private static boolean isDescendantOfSourcePathLink(IResource resource, boolean orEqual)
    {
    	if (resource == null)
    		return false;
    	
    	// A container starts the walk at itself, so a link folder can match its own check. A file
    	// starts at its parent.
    	IContainer curParent = (resource instanceof IContainer) ? (IContainer) resource : resource.getParent();
    	
    	ISourcePathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getSourcePathLinkUpdater();
    	
    	// The walk ends at the first ancestor that is not a folder, such as a project.
    	while(curParent != null && curParent instanceof IFolder)
    	{	
    		if (linkUpdater.isSourcePathLink((IFolder) curParent))
    		{
    			// Only the innermost link decides. When resource is itself a link and orEqual is
    			// false, the result is false even if an outer folder is also a link.
    			if(!curParent.equals(resource) || orEqual) // source path link
    				return true;
    			else
    				return false; // substantive resource is a source path link so its not a descendant
    		}
    		curParent = curParent.getParent();
    	}
    	
    	return false;
    }
    
    /**
     * On Windows, replaces a file URL or plain file path that refers to an existing file with
     * an equivalent file name that has no 'high bit' encoding problems.  The second parameter
     * is passed on to {@link OSNative#getEquivalentFileWithoutEncodingProblems}.
     * 
     * On other platforms, or for any other kind of URL, the input is returned unchanged.
     */
	public static String adjustUrlForWindowsEncodingProblem(String url, boolean highAsciiInvalid)
	{
		// On Windows, file names with characters that have the high bit set may not be
		// handled correctly.  OSNative asks the Windows API for an equivalent file name
		// without these characters.
		if ("win32".equals(Platform.getOS()))
		{
			// Any exception here, including one from new File(URI) for a URI it cannot map, leaves
			// the input unchanged.
			try
			{
				String urlLower = url.toLowerCase();
				File f = null;
				// The scheme test ignores case because the string was lowercased first.
				if (urlLower.startsWith("file:"))
				{
					try
					{
						f = new File(new URI(url));
					}
					catch(URISyntaxException muex)
					{
				    	return url;
					}
				}
				else if (!urlLower.startsWith("http:") &&
						 !urlLower.startsWith("https:") &&
						 !urlLower.startsWith("about:"))
				{
					// Could be a straight file path, like c:\a\b\c\aseldkm.swf, or a relative
					// path; if it does not exist, the unchanged URL is returned below.
					f = new File(url);
				}
				
				// Only references to existing files are converted. Everything else falls through
				// to the unchanged return.
				if (f != null  && f.exists())
				{
					return OSNative.getEquivalentFileWithoutEncodingProblems(f, highAsciiInvalid).toString();
			    }
			}
			catch(Exception e)
			{
				// ignore this. just return the input as is.
			}
		}

		// drop thru when not Windows or not an existing file reference
		return url;
	}
}
