package com.adobe.flexbuilder.codemodel.internal.swc;

import org.apache.flex.compiler.internal.filespecs.IZipFileSpecification;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * SWC file exploder cache.
 * 
 */
public class SwcCache implements Serializable
{
    // ---------------------------------------------------------------------
    //
	// Constants
	//
	// ---------------------------------------------------------------------
	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------
    //
    // Variables
    //
    // ---------------------------------------------------------------------
	private String fSwcCacheLocation;

	/**
	 * The map of lower-cased SWC path to the cached information of that SWC.
	 */
	private HashMap<String, CachedSwcInfo> fSwcPathToCachedSwcInfo;
    
    // ---------------------------------------------------------------------
    //
    // Constructor
    //
    // ---------------------------------------------------------------------
	/**
	 * Default constructor.
	 */
	public SwcCache()
	{
		init();
	}
	
	private void init()
	{
		fSwcPathToCachedSwcInfo = new HashMap<String, CachedSwcInfo>();
		fSwcCacheLocation = CMFactoryInternal.getWorkspace().getStateLocation().append("SwcCache")
				.toOSString().intern();
	}
    
    // ---------------------------------------------------------------------
    //
    // Methods
    //
    // ---------------------------------------------------------------------
	/**
	 * Gets the cached SWC information (like the mod time of the SWC and the
	 * decompressed location of the files)
	 * 
	 * @param swcPath The path to the SWC.
	 * @return The object that holds this info.
	 */
	private CachedSwcInfo getCachedSwcInfo(IPath swcPath)
	{
		// Keys are lower-cased, so two paths that differ only in case share one entry and one
		// cached decompression.
		String lowerPath = swcPath.toString().toLowerCase();
		// The field is null only if init() has not run; a miss returns null rather than an empty
		// info object.
		if(fSwcPathToCachedSwcInfo != null && fSwcPathToCachedSwcInfo.containsKey(lowerPath))
			return fSwcPathToCachedSwcInfo.get(lowerPath);
		
		return null;
	}
	
	/**
	 * Converts the IPath to a SWC unique path by appending the hash code after the file name.
	 * 
	 * @param path The path.
	 * @return The swc path.
	 */
	private String convertIPathToSwcPath(IPath path)
	{
		// The directory name is the file name followed by the path's hash code, so /a/lib.swc and
		// /b/lib.swc get separate directories. A SWC already in the cache keeps the directory it
		// was decompressed to, so two paths that map to one lower-cased map key get the same
		// directory.
		CachedSwcInfo cachedSwcInfo = getCachedSwcInfo(path);
		if (cachedSwcInfo != null)
			return new Path(cachedSwcInfo.fCacheLocation).lastSegment();
		return new StringBuilder().append(path.lastSegment()).append(path.hashCode()).toString();
	}
    
	/**
	 * The swc has been removed from the library path.
	 * TODO: Nothing is deleted from the cache.
	 * 
	 * @param swcPath The swc path.
	 */
	public void removeSwc(IPath swcPath)
	{
		// Nothing to do for now.
	}
	
	/**
	 * A new SWC has been added to the swc library path. Explode in the cache.
	 * 
	 * @param swcPath The path to the SWC.
	 * @param zipMap the zipfilespecification that knows all the entries of the zip file.
	 * @param modTime The modification time of the SWC.
	 */
	public void updateSwc(IPath swcPath, IZipFileSpecification zipMap, long modTime) 
		throws FileNotFoundException, IOException
	{
		// A SWC seen for the first time, or one whose mod time is newer than the cached one, is
		// decompressed again. An equal or older mod time keeps the existing entry.
		CachedSwcInfo cachedSwcInfo = getCachedSwcInfo(swcPath);
		
		// Decompress only if SWC modified after last decompress.
		if (cachedSwcInfo == null || modTime > cachedSwcInfo.getModTime())
		{
			String lowerPath = swcPath.toString().toLowerCase();
			String mungedPath = convertIPathToSwcPath(swcPath);
		
			// The new info replaces the old one only after decompress returns. If decompress
			// throws, the map keeps the previous entry and its older mod time, so the next call
			// tries again.
			cachedSwcInfo = new CachedSwcInfo(swcPath, modTime, 
					(new Path(fSwcCacheLocation)).append(mungedPath));
			
			cachedSwcInfo.decompress(zipMap);
			
			fSwcPathToCachedSwcInfo.put(lowerPath, cachedSwcInfo);
		}
	}
	
	/**
	 * Gets the SWFs decompressed from the given SWC.
	 * 
	 * @return the swfs.
	 */
    public String[] getSWFPathsForSwcsOnLibraryPath(IPath swcPath)
    {
		// A SWC that is not in the cache yields an empty array rather than null, so callers can
		// loop over the result without a check.
		String[] swfPaths = new String[0];

		CachedSwcInfo swcInfo = getCachedSwcInfo(swcPath);
		if (swcInfo != null)
		{
			swfPaths = swcInfo.getDecompressedSWFs();
		}
		
    	return swfPaths;
    }
    
    /**
     * Returns the path to the icon of a class in a SWC in the decompression cache. 
     * The path is not checked for its existence.
     * 
     * @param swcPath The path to the swc.
     * @param qualifiedName The qualified name of the class
     * @param iconName The file name of the icon.
     * @return Returns the path to the icon in the decompression cache.
     */
    public IPath getIconPath(IPath swcPath, String qualifiedName, String iconName)
    {
    	/* Get path like: ../tempdir/foo.swc[hashcode]/[package dirs]/[iconName] */
    	
    	// Unmunched path is the path to the root of the decompressed SWC and may not exist.
		IPath retVal = new Path(fSwcCacheLocation);
		
		// This directory name must come from convertIPathToSwcPath, the same as in updateSwc, or
		// the icon path will point outside the extracted tree.
		String swcDir = convertIPathToSwcPath(swcPath);
		retVal = retVal.append(swcDir);
		
		// Relative path to swcdir is the pkgname from the qualified name of the class.
		IPath qName = new Path(qualifiedName.replace('.', '/'));
		// Dropping the last segment removes the class name and keeps only the package folders. For
		// example, a.b.Foo becomes a/b.
		retVal = retVal.append(qName.removeLastSegments(1));
		retVal = retVal.append(iconName);
		
		return retVal;
    }
    
    /**
	 * Gets path to an XML file in a SWC in the decompression cache. If the file
	 * is not found, null is returned.
	 * 
	 * @param swcPath
	 *            the swcpath
	 * @param xmlFile
	 *            xml filename.
	 * @return path to the xml file. If file is not in the cache, return null.
	 */
	public IPath getXMLPath(IPath swcPath, String xmlFile)
	{
		IPath retVal = null;
		
		CachedSwcInfo swcInfo = getCachedSwcInfo(swcPath);
		if (swcInfo != null)
		{
			String[] decompressedXMLs = swcInfo.getDecompressedXMLs();
			if (decompressedXMLs != null && decompressedXMLs.length > 0)
			{
				// The key is built in the same portable form as the stored entries.
				// Arrays.binarySearch assumes the decompressed list is sorted in natural String
				// order; if it is not, the result is undefined.
				StringBuilder builder = new StringBuilder(fSwcCacheLocation);
				String swcDir = convertIPathToSwcPath(swcPath);
				builder.append('/' + swcDir);
				builder.append('/' + xmlFile);

				int index = Arrays.binarySearch(decompressedXMLs, new Path(
						builder.toString()).toPortableString());
				// binarySearch returns a negative index when there is no match, so the method
				// returns null in that case.
				if (index > -1)
					retVal = new Path(decompressedXMLs[index]);

				return retVal;
			}
		}
		return retVal;
	}
    
    public IPath getPropertiesPath(IPath swcPath, String propertiesFile)
    {    	
		IPath retVal = null;

		CachedSwcInfo swcInfo = getCachedSwcInfo(swcPath);
		if (swcInfo != null) {
			String[] propertyFiles = swcInfo.getDecompressedPropertyFiles();
			if (propertyFiles != null && propertyFiles.length > 0)
			{
				StringBuilder builder = new StringBuilder(fSwcCacheLocation);
				String swcDir = convertIPathToSwcPath(swcPath);
				builder.append('/' + swcDir);
				builder.append('/' + propertiesFile);

				int index = Arrays.binarySearch(propertyFiles, new Path(
						builder.toString()).toPortableString());
				// A property file that is not found in the decompressed list, or a SWC that is not
				// cached, gives null.
				if (index >= 0)
					retVal = new Path(propertyFiles[index]);
			}
			
		}
		
		return retVal;
	}

    public IPath getCSSPath(IPath swcPath, String cssFile)
    {
    	/* Get path like: ../tempdir/foo.swc[hashcode]/[cssfilename] */
    	
    	// Unmunched path is the path to the root of the decompressed SWC and may not exist.
		IPath retVal = new Path(fSwcCacheLocation);
		
		// This path is built without looking it up in the cache, so it may point to a file that
		// does not exist.
		String swcDir = convertIPathToSwcPath(swcPath);
		retVal = retVal.append(swcDir);
		
		// css file in SWCs are kept in top-level directory.
		retVal = retVal.append(cssFile);

		return retVal;
    }
	
	// ---------------------------------------------------------------------
    //
    // Serialization
    //
    // ---------------------------------------------------------------------
	/**
	 * @serialData Serializable fields, including map of 
	 * SWC paths to CachedSwcInfo objects.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException
	{
		// Entries are written as a count followed by key/value pairs, and readObject must read
		// them back in exactly this sequence. The cache location is not written.
		s.writeInt(fSwcPathToCachedSwcInfo.size());
		
		Iterator<String> iterator = fSwcPathToCachedSwcInfo.keySet().iterator();
		while (iterator.hasNext())
		{
			String lowerPath = iterator.next();
			CachedSwcInfo cachedInfo = fSwcPathToCachedSwcInfo.get(lowerPath);
			
			// Store in the same order as readUTF/readObject.
			s.writeUTF(lowerPath);
			s.writeObject(cachedInfo);
		}
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		// The cache location is recomputed from the current workspace, not restored from the
		// stream, and the map is rebuilt from scratch.
		init();

		int count = s.readInt();
		int i = 0;
		while (i < count)
		{
			String lowerPath = s.readUTF();
			CachedSwcInfo cachedSwcInfo = (CachedSwcInfo) s.readObject();
			
			fSwcPathToCachedSwcInfo.put(lowerPath, cachedSwcInfo);
			++i;
		}
	}
}
