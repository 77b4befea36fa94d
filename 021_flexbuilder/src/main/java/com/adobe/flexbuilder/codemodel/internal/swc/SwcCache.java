package com.adobe.flexbuilder.codemodel.internal.swc;

import com.adobe.flexbuilder.codemodel.CodeModelPlugin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;

/**
 * Responsible for storing information on swcs and providing
 * access to the information. 
 */

public class SwcCache implements Serializable
{
	private static final long serialVersionUID = 1L;

	private IPath fSwcCacheLocation;
	
	private HashMap fSwcPathToCachedSwcInfo;

	private void init()
	{
		fSwcPathToCachedSwcInfo = new HashMap();
		
		// The SWC cache is stored in the Eclipse plugin state location.
		fSwcCacheLocation = CodeModelPlugin.getDefault().getStateLocation().append("SwcCache");
	}
	
	public SwcCache()
	{
		init();
	}

	/**
	 * Retrieve the information on the given swc from the cache based on its full path. 
	 * <code>null</code> is returned if the swcPath wasn't previously added via {@link #updateSwc(IPath, long)}.
	 * @param swcPath the full path to the swc
	 * @return the {@link CachedSwcInfo} representing the swc which was added at full path <code>swcPath</code>.
	 * Will return <code>null</code> if the swc at <code>swcPath</code> wasn't added to the cache
	 */
	private CachedSwcInfo getCachedSwcInfo(IPath swcPath)
	{
		// Keys are lower-cased full paths, so two swc paths differing only in case share one
		// entry.
		String lowerPath = swcPath.toString().toLowerCase();
		if((fSwcPathToCachedSwcInfo != null) && (fSwcPathToCachedSwcInfo.containsKey(lowerPath)))
			return (CachedSwcInfo) fSwcPathToCachedSwcInfo.get(lowerPath);
		
		return null;
	}
	
	private String convertIPathToSwcPath(IPath path)
	{
		// The folder name is the path's hash code; two paths with equal hashes share one cache
		// folder. A swc already in the cache keeps the folder it was extracted to, so a path that
		// differs only in case finds the same folder.
		CachedSwcInfo cachedSwcInfo = getCachedSwcInfo(path);
		if (cachedSwcInfo != null)
			return cachedSwcInfo.fCacheLocation.lastSegment();
		return String.valueOf(path.hashCode());
	}

	public void removeSwc(IPath swcPath)
	{
		// Cached swc information is kept.
	}
	
	public void updateSwc(IPath swcPath, long modTime)
	{
		CachedSwcInfo cachedSwcInfo = getCachedSwcInfo(swcPath);
		// Entries are replaced only for a strictly newer modification time; an equal or older time
		// keeps the existing extraction.
		if(cachedSwcInfo == null || modTime > cachedSwcInfo.getModTime())
		{	
			String lowerPath = swcPath.toString().toLowerCase();
			String mungedPath = convertIPathToSwcPath(swcPath);
			// Construction extracts the swc to disk immediately, so this call does file I/O on
			// every replacement.
			CachedSwcInfo cachedInfo = new CachedSwcInfo(swcPath, modTime, fSwcCacheLocation.append(mungedPath));
			fSwcPathToCachedSwcInfo.put(lowerPath, cachedInfo);
		}
	}
	
	/**
	 * @param swcPath
	 * @return the paths to all of the swfs decompressed from the swc, or
	 * <code>null</code> if the swc isn't in the cache
	 */
	public IPath[] getSwfPathsForSwcsOnLibraryPath(IPath swcPath)
	{
		IPath[] swfPaths = null;
		CachedSwcInfo swcInfo = getCachedSwcInfo(swcPath);
		if(swcInfo != null)
			swfPaths = swcInfo.getDecompressedSwfs();
		
		return swfPaths;
	}
	
	/**
	 * 
	 * @param swcPath the path to the swc _not_ the path to the icon we're asking you to return
	 * @param qualifiedName the qualified class name as a path; its last segment is dropped
	 * @param iconName the name of the icon file (using the file name from the IconFile meta data attribute)
	 * @return the path of the icon file within the swc cache location
	 */
	public IPath getIcon(IPath swcPath, IPath qualifiedName, String iconName)
	{
		// Built from the same hash-named folder as updateSwc, so the returned file exists only if
		// that swc was extracted; e.g. a qualified name "a/b/Cls" with icon "i.png" gives
		// <cache>/<hash>/a/b/i.png.
		IPath retVal = fSwcCacheLocation;
		String mungedPath = convertIPathToSwcPath(swcPath);
		retVal = retVal.append(mungedPath);
		retVal = retVal.append(qualifiedName.removeLastSegments(1));
		retVal = retVal.append(iconName);
		return retVal;	
	}
	
	/***************************************************************************
	 * Serialization Support
	 ***************************************************************************/
	private void writeObject(ObjectOutputStream s) throws IOException 
	{
		// Each entry is written as the lower-cased key followed by its CachedSwcInfo, which
		// readObject reads in the same order.
		s.writeInt(fSwcPathToCachedSwcInfo.size());
		Iterator iterator = fSwcPathToCachedSwcInfo.keySet().iterator();
		while(iterator.hasNext())
		{
			String lowerPath = (String) iterator.next();
			CachedSwcInfo cachedInfo = (CachedSwcInfo) fSwcPathToCachedSwcInfo.get(lowerPath);
			s.writeUTF(lowerPath);
			s.writeObject(cachedInfo);
		}
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException 
	{
		// readObject runs without the constructor, so init must create the map and recompute the
		// cache location from the current plugin state.
		init();
		
		int count = s.readInt();
		for(int i = 0 ; i < count; i++)
		{
			String lowerPath = (String) s.readUTF();
			CachedSwcInfo cachedSwcInfo = (CachedSwcInfo) s.readObject();
			fSwcPathToCachedSwcInfo.put(lowerPath, cachedSwcInfo);
		}
	}
}
