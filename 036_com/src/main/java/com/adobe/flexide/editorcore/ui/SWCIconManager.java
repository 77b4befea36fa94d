/*
 * Finds the icon image for an MXML tag or a fully qualified class name and caches it. Tags go
 * through the project's "tagInfo" index to the class for the tag, and class names go through the
 * "className" index. Both routes end in the protected class-definition lookup, which asks the SWC
 * manager for an icon path. Images are stored in the plugin's image registry. fKeys remembers the
 * last-modified time of each library file, so a changed file causes its image to be reloaded. When
 * no icon is found, or a step fails, the workbench shared image "IMG_OBJ_ELEMENTS" is returned.
 */
package com.adobe.flexide.editorcore.ui;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.editorcore.EditorCore;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * A class that manages swc icons.  First, retrieves the icon from the tag, 
 * then from the class associated with the tag, if it is not retrieved from 
 * the swc manager, then it returns the default "Objects" icon.  It also 
 * keeps a cache of all images retrieved from the swc manager.
 */
public class SWCIconManager
{
	
	/**
	 * Creates the single instance on first use and returns the same object afterwards, so fKeys
	 * lasts across lookups.
	 */
	public static SWCIconManager getManager()
	{
		if(fInstance == null)
			fInstance = new SWCIconManager();
		return fInstance;
	}
	
	private SWCIconManager(){}
	
	public Image getIcon(final IProject project, final String namespaceURI, final String tagName)
	{
		return getIcon(project, new XMLName(namespaceURI, tagName));
	}
	
	/**
	 * Returns null for a null project or a tag with no tag information; otherwise it returns the
	 * class's icon, which may be the default image.
	 */
	public Image getIcon(final IProject project, final XMLName tagName)
	{
		if(project != null)
		{
			final ITagInformationIndex componentIndex = (ITagInformationIndex)project.getIndex("tagInfo"); //$NON-NLS-1$
			final ITagInformation ti = componentIndex.getTagInformation(tagName.toCompilerName(), new DefaultMXMLProvider(project));
			if(ti != null)
				return getIcon(ti.getClassForTag(), project.getCompilerProject());
		}
		return null;
	}

	/**
	 * Returns null for a null project, a missing className index or an unknown class name.
	 */
	public Image getIcon(final IProject project, final String fullyQualifiedClassName)
	{
		if(project != null)
		{
			final IClassNameIndex index = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
			if(index != null)
			{
				final IClassDefinition c = index.getByQualifiedName(fullyQualifiedClassName);
				if(c != null)
					return getIcon(c, project.getCompilerProject());
			}
		}
		return null;
	}

	/** 
	 * Get the icon of the given class.
	 * @param classNode the class node
	 * @return the icon as an Image object
	 */
	protected Image getIcon(final IClassDefinition classNode, final ICompilerProject compilerProject)
	{
		if(classNode == null)
			return null;
		String swcPathString = classNode.getContainingFilePath();
		// For any other containing file, the registry key is just that file's path.
		String key = swcPathString;
		
		String iconPathString = "";//$NON-NLS-1$
		// Inside a .swc, many classes share one file, so the class path is added to the key. For
		// example, "/libs/a.swc" and "mx.controls.Button" give "/libs/a.swc/mx/controls/Button" in
		// the platform's separator form.
		if(swcPathString.endsWith(".swc"))//$NON-NLS-1$
		{
			iconPathString = classNode.getQualifiedName().replace('.','/');
			IPath temp = new Path(key);
			temp = temp.append(iconPathString);
			key = temp.toOSString();
		}
		
		
		Image image = EditorCore.getDefault().getImageRegistry().get(key);
		if(image != null)
		{
			Long ts = fKeys.get(key);
			// With no timestamp recorded (the file was missing when the image was stored), the
			// cached image is returned without a freshness check.
			if(ts == null)
				return image;
			
			java.io.File type = new java.io.File(swcPathString);
			// If the file no longer exists, the cache entry is kept and the code falls through to
			// look the icon up again.
			if(type.exists())
			{
				if(type.lastModified() == ts)
				{
					return image;
				}
				else
				{
					// The timestamp differs, so the file has changed. The stale image is removed
					// and a new one is built below.
					EditorCore.getDefault().getImageRegistry().remove(key);
				}
			}
		}
		
		try
		{
			IPath icon = CMFactory.getSwcManager().getIconPath(new Path(swcPathString), classNode, compilerProject);
			
			if(icon != null && icon.toFile().exists())
			{
				final ImageDescriptor dec = ImageDescriptor.createFromURL(icon.toFile().toURL());
				// Passing false makes a load failure yield null rather than a placeholder image.
				Image createImage = dec.createImage(false);
				EditorCore.getDefault().getImageRegistry().put(key, createImage);
				
				java.io.File type = new java.io.File(swcPathString);
				if(type.exists())
				{
					// Records the file's timestamp so later calls can tell whether the cached
					// image is stale.
					fKeys.put(key, type.lastModified());
				}
				
				return createImage;
			}
		}
	    catch(Exception e)
	    {
	    	
	    }
	    
	    // Reached when there is no icon path, the icon file is missing, or any exception was
	    // swallowed above.
	    return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS"); //$NON-NLS-1$
	}
	
	private static SWCIconManager fInstance;
	private Map<String, Long> fKeys = new HashMap<String, Long>();
}
