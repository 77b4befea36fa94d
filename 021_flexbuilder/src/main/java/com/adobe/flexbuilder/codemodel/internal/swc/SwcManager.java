package com.adobe.flexbuilder.codemodel.internal.swc;

import com.adobe.flexbuilder.codemodel.CodeModelPlugin;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.common.Cacher;
import com.adobe.flexbuilder.codemodel.internal.common.ICacheable;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.swc.ISwcManager;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

public class SwcManager implements ISwcManager, ICacheable
{
	private static final long serialVersionUID = 1L;
	private static final String PERSISTED_FILE_NAME = "SwcCache/swcPaths.cache";

	/***************************************************************************
	 * Members
	 ***************************************************************************/
	private HashMap fIcons = new HashMap();

	private SwcCache fCache;
	 
	/**
	 * Remove a swc from the cache
	 * @param swcPath
	 */
	public void removeSwc(IPath swcPath)
	{
		fCache.removeSwc(swcPath);
	}
	
	/**
	 * Add an swc to the swc manager. 
	 * Path will only be added if lastModified time is greater than what it has seen before
	 * @param swcPath
	 */
	public void updateSwc(IPath swcPath, long modTime)
	{
		fCache.updateSwc(swcPath, modTime);
    }

	/**
	 * Retrieves the icon for the tag <code>tagName</code> in namespace <code>namespaceURI</code>. 
	 * @param project 
	 * @param namespaceURI the namespace of the tag
	 * @param tagName the name of the tag
	 * @return the icon for the tag, or <code>null</code> if the tag or its icon wasn't found
	 */
	public Image getIcon(IProject project, String namespaceURI, String tagName)
	{
		return getIcon( project, new XMLName(namespaceURI,tagName) );
	}
	
	/**
	 * Retrieves the icon for the class corresponding the <code>tagName</code> tag.
	 * @param project
	 * @param tagName
	 * @return the icon represented by the <code>IconFile</code> attribute metadata attached to XMLName's corresponding
	 * tag. Will return <code>null</code> if the tag wasn't found or if the <code>IconFile</code> metadata wasn't found
	 */
	public Image getIcon(IProject project, XMLName tagName)
	{
		if(project != null)
		{
			// Get the tag information from the index for the specific project given.
			ITagInformationIndex componentIndex = (ITagInformationIndex) project.getIndex("tagInfo");
			ITagInformation tagInformation = componentIndex.getTagInformation(tagName);
		
			if (tagInformation != null)
				return getIcon(tagInformation.getClassForTag());
		}
		
		return null;
	}
	
	/**
	 * @param classNode
	 * @return the Image for the class node's icon. <code>null</code> is returned if 
	 * no IconFile metadata was found on the class node
	 */
	protected Image getIcon(IClass classNode)
	{
		if (classNode == null)
			return null;

		String swcPathString = classNode.getContainingFilePath();
		String key = swcPathString;
		String iconPathString = "";
		// TODO - linkreport?
		if(swcPathString.endsWith(".swc"))
		{
			// For swc classes the key gets the qualified name as a path, so classes from the same
			// swc get separate entries in fIcons.
			iconPathString = classNode.getQualifiedName().replace('.', '/');
			//Add the icon path to key
			IPath temp = new Path(key);
			temp = temp.append(iconPathString);
			key = temp.toOSString();
		}
		
		// Check if the image is in the cache
		if( fIcons.containsKey(key) )
			return (Image) fIcons.get(key);
		
		IMetaAttribute[] adaptableAttributes = classNode.getAllMetaAttributesByName("IconFile");

		try
		{
			if (adaptableAttributes.length > 0)
			{
				// An empty string is passed as the default for a missing IconFile value.
				IPath icon = fCache.getIcon(new Path(swcPathString), new Path(iconPathString), adaptableAttributes[0].getSingleValue(""));
				// Any failure here, including a missing icon file, is caught below and replaced by
				// the shared workbench image.
				ImageDescriptor dec = ImageDescriptor.createFromURL(icon.toFile().toURL());
				fIcons.put(key, dec.createImage(false));
				return (Image) fIcons.get(key);
			}
		}
		catch (Exception e)
		{
			// On error, cache and return the shared workbench elements image
			fIcons.put(key, PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS"));
			return (Image) fIcons.get(key);
		}

		return null;
	}
	
	/***************************************************************************
	 * Inspectors
	 ***************************************************************************/
	/**
	 * @return the array of paths to decompressed swf's we've saved to disk in
	 *         the Eclipse state location
	 */
	public IPath[] getSwfPathsForSwcsOnLibraryPath(IPath swcPath)
	{
		return fCache.getSwfPathsForSwcsOnLibraryPath(swcPath);
	}
	
	/***************************************************************************
	 * Startup
	 ***************************************************************************/
	public SwcManager()
	{
		// Reading the cache fills fCache through readObjectData; if that fails fCache stays null
		// and a fresh cache is made below.
		Cacher.readFromCache(this);
		
		// If we couldn't hydrate the SWC cache from disk, then create a new swc cache
		if(fCache == null)
			fCache = new SwcCache();
	}

	/***************************************************************************
	 * Shutdown
	 ***************************************************************************/
	public void shutdown()
	{
		// We have to clean up the images that we created before writing to cache
		Iterator iterator = fIcons.entrySet().iterator();
		while( iterator.hasNext() )
		{
			Object entry = iterator.next();
			Image image = (Image)((Map.Entry)entry).getValue();
			if( image != null )
				image.dispose();
		}
		fIcons.clear();
		
		Cacher.writeToCache(this);
	}
	
	/***************************************************************************
	 * Caching
	 ***************************************************************************/
	public File getCacheFile()
	{
		// Retrieve location from the Eclipse State file
		IPath path = CodeModelPlugin.getDefault().getStateLocation();
		// Shares the SwcCache folder with the extracted swf and icon folders under the plugin
		// state location.
		path = path.append(PERSISTED_FILE_NAME);
		return new File(path.toOSString());
	}

	/**
	 * Always dirty, so every shutdown writes the cache.
	 */
	public boolean getIsDirty()
	{
		// TODO - something smarter here
		return true;
	}
	
	public void setIsDirty(boolean isDirty)
	{
		// Nothing to do here
	}

	public long getTimestamp()
	{
		// TODO - need a timestamp
		return 0;
	}

	public void setTimestamp(long timestamp)
	{
		// Nothing to do here
	}
	
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		anOutputStream.writeObject(fCache);
	}
	
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		fCache = (SwcCache) anInputStream.readObject();
	}
}
