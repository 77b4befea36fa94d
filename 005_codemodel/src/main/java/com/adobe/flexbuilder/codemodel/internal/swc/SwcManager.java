package com.adobe.flexbuilder.codemodel.internal.swc;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.definitions.metadata.IMetaTagAttribute;
import org.apache.flex.compiler.filespecs.IFileSpecification;
import org.apache.flex.compiler.internal.filespecs.IZipFileSpecification;
import org.apache.flex.compiler.internal.filespecs.ZipFileSpecification;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.common.Cacher;
import com.adobe.flexbuilder.codemodel.internal.common.ICacheable;
import com.adobe.flexbuilder.codemodel.swc.ISwcManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A class to handle all the SWC things .
 * 
 */
public class SwcManager implements ISwcManager, ICacheable
{
	private static final long serialVersionUID = 1L;
	private static final String PERSISTED_FILE_NAME = "SwcCache/swcPaths.cache"; //$NON-NLS-1$
	
	
	/**
	 * @param swcPath
	 */
	public void removeSwc(IPath swcPath)
	{
		fCache.removeSwc(swcPath);
	}

	/**
	 * Update the cache with the swc.
	 * 
	 */
	public void updateSwc(IFileSpecification spec, IZipFileSpecification zipSpec) 
		throws FileNotFoundException, IOException
	{
		// The file specification's last-modified time decides whether the SWC is decompressed
		// again.
		fCache.updateSwc(new Path(spec.getPath()), zipSpec, spec.getLastModified());
	}
	
	/**
	 * @see com.adobe.flexbuilder.codemodel.swc.ISwcManager#getIconPath(IPath, IClassDefinition, ICompilerProject)
	 * @param swcPath
	 * @param clazz
	 * @param project
	 * @return
	 */

	public IPath getIconPath(IPath swcPath, IClassDefinition clazz, ICompilerProject project)
	{
		/* If there's an IconFile tag on the class, use the filename used there, otherwise, the icon name will be the ClassName.png. */
		String iconPath = clazz.getBaseName() + ".png"; //$NON-NLS-1$
		// Only the first IconFile tag and its first attribute are used. If either is absent, the
		// icon name falls back to BaseName.png.
		IMetaTag[] meta = clazz.findMetaTagsByName("IconFile", project);
		if (meta.length > 0)
		{
			IMetaTagAttribute[] attributes = meta[0].getAllAttributes();
			if (attributes.length > 0)
			{
				iconPath = attributes[0].getValue();
			}
		}
		
		return fCache.getIconPath(swcPath, clazz.getQualifiedName(), iconPath);
	}
	
	/**
	 * @see com.adobe.flexbuilder.codemodel.swc.ISwcManager#getXMLPath(IPath,String)
	 * @param swcPath
	 * @return
	 */
	public IPath getXMLPath(IPath swcPath, String xmlFile)
	{
		return fCache.getXMLPath(swcPath, xmlFile);
	}
	
	/**
	 * @see com.adobe.flexbuilder.codemodel.swc.ISwcManager#getPropertiesPath(IPath, String)
	 * @param swcPath
	 * @param propertiesFile
	 * @return
	 */
	public IPath getPropertiesPath(IPath swcPath, String propertiesFile)
	{
		return fCache.getPropertiesPath(swcPath, propertiesFile);
	}
	
	/**
	 * @see com.adobe.flexbuilder.codemodel.swc.ISwcManager#getCSSPath(IPath, String)
	 * @param swcPath
	 * @param cssFile
	 * @return
	 */
	public IPath getCSSPath(IPath swcPath, String cssFile)
	{
		return fCache.getCSSPath(swcPath, cssFile);
	}
	
	/**
	 * @see com.adobe.flexbuilder.codemodel.swc.ISwcManager#getSwfPathsForSwcsOnLibraryPath(IPath)
	 * @return
	 */
	public IPath[] getSwfPathsForSwcsOnLibraryPath(IPath swcPath)
	{
		String[] paths = fCache.getSWFPathsForSwcsOnLibraryPath(swcPath);
		// Every String path maps to an IPath at the same index, and a SWC that is not cached gives
		// an empty array.
		IPath[] retVal = new IPath[paths.length];
		for(int i = 0; i < paths.length; i++)
		{
			retVal[i] = new Path(paths[i]);
		}
		return retVal;
	}
	
	private double fVersionNumber = -1.0;
	
	private SwcCache fCache;
	

	public SwcManager()
	{
		// fCache is cleared first, so it is non-null after this step only if readFromCache fills
		// it through readObjectData.
		resetCache();
		Cacher.getCacher().readFromCache(this);
		// This fallback ensures fCache is never null once the constructor returns.
		if (fCache == null) // if stale or no cache file.
			fCache = new SwcCache();	
	}
	
	/**
	 * The SWCs in this list will not be decompressed.
	 */
	private HashSet<String> fSWCBlacklist = new HashSet<String>();

	/**
	 * Add a SWC to the list of SWCs that need not be decompressed.
	 * @param swcName name of the swc file.
	 */
	public void addSWCToBlackList(String swcName)
	{
		fSWCBlacklist.add(swcName);
	}
	
	/**
	 * Checks if this SWC is in the black list and if it is opt not to decompress it.
	 * @param swcName name of the swc file.
	 * @return true - don't decompress, false - decompress it.
	 */
	public boolean isSWCBlacklisted(String swcName)
	{
		return fSWCBlacklist.contains(swcName);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.swc.ISwcManager#resetCache()
	 */
	public void resetCache()
	{
		fCache = null;
	}
	
	/**
	 * Write yourself to the cache.
	 */
	public void shutdown()
	{
		Cacher.getCacher().writeToCache(this);
	}
	
	public File getCacheFile()
	{
		IPath path = CMFactoryInternal.getWorkspace().getStateLocation();
		path = path.append(PERSISTED_FILE_NAME);
		return new File(path.toOSString());
	}
	
	/*
	 * Always return true.
	 */
	public boolean getIsDirty()
	{
		// Always reporting dirty means shutdown writes the cache on every call.
		return true;
	}
	
	public void setIsDirty(boolean isDirty)
	{
		// Do nothing.
	}
	
	/*
	 * Always return 0.
	 */
	public long getTimestamp()
	{
		return 0;
	}
	
	public void setTimestamp(long timestamp)
	{
		// Do nothing.
	}
	
	public double getVersion()
	{
		return fVersionNumber;
	}
	
	public void setVersion(double version)
	{
		fVersionNumber = version;
	}
	
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		anOutputStream.writeDouble(fVersionNumber);
		// readObjectData must read the version first and then the cache, in the same order they
		// are written here.
		anOutputStream.writeObject(fCache);
	}
	
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		fVersionNumber = anInputStream.readDouble();
		fCache = (SwcCache) anInputStream.readObject();
	}

	/**
	 * Returns the path to cached SWCs' dir. 
	 */
	public IPath getSWCCacheLocation()
	{
		return CMFactoryInternal.getWorkspace().getFileInStateLocation("SwcCache");
	}

	/**
	 * Update the swf cache with the swc if it's modified since.
	 */
	public void updateSwc(File swcFile)
	{
		// A SWC file that does not exist is skipped silently, and the cache stays as it is.
		if (!swcFile.exists())
			return;

		IZipFileSpecification zipSpec = null;
		try
		{
			zipSpec = new ZipFileSpecification(swcFile);
			fCache.updateSwc(new Path(swcFile.getPath()), zipSpec, swcFile.lastModified());
		}
		catch (Exception e)
		{
			// Any failure while reading or decompressing is logged and not rethrown, so one bad
			// SWC does not stop the others from being processed.
			CMFactoryInternal.getWorkspace().log("Exception while reading a swc:" + swcFile.getPath(), e);
		}
		finally
		{
			// The zip is closed whether or not the update succeeds. A failure to close is logged
			// separately so it cannot hide an earlier exception.
			if (zipSpec != null)
			{
				try
				{
					zipSpec.close();
				}
				catch (IOException e)
				{
					CMFactoryInternal.getWorkspace().log("Exception while closing zipfile:" + swcFile.getPath(), e);
				}
			}
		}
	}

	
	public void updateSwc(IFileSpecification spec)
	{
		String path = spec.getPath();
		String extension = FilenameUtils.getExtension(path);
		// The extension check ignores case, so LIB.SWC is accepted too. Files with any other
		// extension are ignored.
		boolean isSwc = "swc".equalsIgnoreCase(extension);
		if(isSwc)
			updateSwc(new File(path));
	}

	/**
	 * @return true if the file extension (without the dot) is the one of SWC libraries
	 */
	public static boolean checkExtension(String extension)
	{
		return "swc".equalsIgnoreCase(extension); //$NON-NLS-1$
	}

	/**
	 * @return true if the path names a SWC file
	 */
	public static boolean endsWithExtension(String path)
	{
		return path != null && path.toLowerCase().endsWith(".swc"); //$NON-NLS-1$
	}
}
