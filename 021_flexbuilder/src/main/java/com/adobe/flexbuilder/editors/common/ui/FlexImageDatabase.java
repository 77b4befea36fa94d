package com.adobe.flexbuilder.editors.common.ui;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.project.OverlayImageDescriptor;
import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Singleton provides a central database of all images used by code editing features
 * within this plugin.
 */
public class FlexImageDatabase 
{
	/**
	 * Set once by setRegistry; until then get and getDescriptor return null.
	 */
	private ImageRegistry fRegistry;
	private HashMap fTemporaryImages = new HashMap();
	
	private static FlexImageDatabase fInstance;
	/**
	 * Static but refilled by the constructor; holds the overlay keys so dispose can drop them from
	 * the registry.
	 */
	private static Set fCompoundKeys;
	/**
	 * A field qualifies only if every modifier it has is among these three.
	 */
	private static int IMAGE_MODIFIER = Modifier.STATIC | Modifier.FINAL | Modifier.PUBLIC; 
	private static LinkedList fImageProviders;

	static Class fProjectImagesClass;

	static Class fStringClass;
		
	private FlexImageDatabase()
	{
		fCompoundKeys = new HashSet();
		fImageProviders = new LinkedList();
	}

	public static FlexImageDatabase getDefault()
	{
		// Lazily created without synchronization, so the first call should come from a single
		// thread.
		if (fInstance == null)
		{
			fInstance = new FlexImageDatabase();
		}
		return fInstance;
	}
	
	/**
	 * Add an image provider used to locate images by key.
	 * @param imageProvider
	 */
	public void addImageProvider(IImageProvider imageProvider)
	{
		fImageProviders.add(imageProvider);
	}

	/**
	 * Get an image object from shared SWT image collection
	 * @param key Image ID
	 * @return Image Image object (from image resources)
	 */
	public static Image get(String key) 
	{
		ImageRegistry registry = getDefault().fRegistry;
		if (registry == null)
		{
			return null;
		}
		Image image = registry.get(key);
		if (image == null)
		{
			// A key with no provider is registered with the missing-image descriptor, so later
			// lookups find something and do not search again.
			loadImageDescriptor(key,registry);
		    return registry.get(key);
		}
		else
		{
			return image;
		}
	}

	/**
	 * Private function to try to load the image into the image 
	 * registry if it is not present.
	 * @param key
	 * @param registry
	 */
	private static void loadImageDescriptor(String key, ImageRegistry registry)
	{
		Iterator location = fImageProviders.iterator();
	
		while (location.hasNext())
		{
			IImageProvider provider = (IImageProvider)location.next();
			ImageLocator info = provider.getLocator(key);
			if (info != null)
			{
				// Registered under the locater's id; if that differs from the requested key, the
				// following lookup by key still finds nothing.
				registry.put(info.id, ImageDescriptor.createFromURL(info.url));
				return;
			}
		}
		registry.put(key, ImageDescriptor.getMissingImageDescriptor());
	}
	
  	/**
	 * Get an image descriptor from the SWT images collection
	 * @param id Image ID
	 * @return ImageDescriptor
	 */
	public static ImageDescriptor getDescriptor(String id) 
	{
		ImageRegistry registry = getDefault().fRegistry;
		if (registry == null)
		{
			return null;
		}
		
		ImageDescriptor desc = getDefault().fRegistry.getDescriptor(id);
		if (desc == null)
		{
			loadImageDescriptor(id, getDefault().fRegistry); 
			return getDefault().fRegistry.getDescriptor(id);
		}
		return desc;
	}

	/**
	 * This should only be called once
	 * @param registry
	 */
	public void setRegistry(ImageRegistry registry)
	{		
		// Later calls are ignored, so providers are read from the extension point only once.
		if (fRegistry == null)
		{
			fRegistry = registry;
		
			synchronized (this)
			{
				IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
				IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint("com.adobe.flexbuilder.editors.common.imageprovider");
				if (extensionPoint != null)
				{
					IExtension[] extensions= extensionPoint.getExtensions();
					for (int i = 0; i < extensions.length; i++)
					{
						IConfigurationElement[] elements= extensions[i].getConfigurationElements();
						for (int j = 0; j < elements.length; j++) 
						{
							if (elements[j].getName().equals("provider")) 
							{
								try
								{
									Object provider= elements[j].createExecutableExtension("class");
									// Entries that are not IImageProvider are dropped silently; a
									// creation failure is logged and the remaining entries are
									// still read.
									if( provider != null && provider instanceof IImageProvider )
									{
										fImageProviders.add(provider);
									}
								}
								catch (CoreException e)
								{
									CommonPlugin.log("Couldn't register image database", e);
								}
							}
						}
					}
				}			
			}
		}
	}

	/**
	 * Images are grouped by owner so that one call can dispose all images of that owner.
	 */
	public static void registerTemporaryImage(Object source, Object key, Image image)
	{
		Map imageResources = (Map)getDefault().fTemporaryImages.get(source);
		if (imageResources == null)
		{
			imageResources = new HashMap();
			getDefault().fTemporaryImages.put(source, imageResources);
		}
		imageResources.put(key,image);
	}
	
	public static void disposeTemporaryImages(Object source)
	{
		// The group is removed before its images are disposed, so a second call for the same owner
		// does nothing.
		Map imageResources = (Map)getDefault().fTemporaryImages.remove(source);
		if (imageResources == null)
		{
			return;
		}
		Iterator iterator = imageResources.values().iterator();
		while (iterator.hasNext())
		{
			Image image = (Image)iterator.next();
			if (image.isDisposed())
			{
				CommonPlugin.log("Image from " + source + " was already disposed",null);
			}
			else
			{
				image.dispose();
			}
		}
	}
	
	public static Image getTemporaryImage(Object source, Object key)
	{
		Map imageResources = (Map)getDefault().fTemporaryImages.get(source);
		if (imageResources == null)
		{
			return null;
		}
		return (Image)imageResources.get(key);
	}
	
	/**
	 * Public function to dispose of the image database properly 
	 */
	public void dispose()
	{
		List keys = new ArrayList();
		
		// collect the String image keys declared in FlexProjectImages via reflection
		Class klass = fProjectImagesClass;
		if (klass == null)
		{
			try
			{
				klass = Class.forName("com.adobe.flexbuilder.editors.common.ui.project.FlexProjectImages");
			}
			catch (ClassNotFoundException e)
			{
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
			fProjectImagesClass = klass;
		}
		
		Field[] fields = klass.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			Field field = fields[i];
			int modifiers = field.getModifiers();
			// Picks public static final fields of the images class; with the String check below,
			// only constant keys are removed.
			if (modifiers == (modifiers & IMAGE_MODIFIER))
			{
				Class type = field.getType();
				Class stringClass = fStringClass;
				if (stringClass == null)
				{
					try
					{
						stringClass = Class.forName("java.lang.String");
					}
					catch (ClassNotFoundException e)
					{
						throw new java.lang.NoClassDefFoundError(e.getMessage());
					}
					fStringClass = stringClass;
				}
				if (type.equals(stringClass))
				{
					try
					{
						keys.add(field.get(null));
					}
					catch (IllegalArgumentException e)
					{
					}
					catch (IllegalAccessException e)
					{
					}
				}
			}
		}
		
		// Overlay images built by getOverlayImage are registered under compound keys and must be
		// removed here as well.
		keys.addAll(fCompoundKeys);
		
		Iterator iterator = keys.iterator();
		
		while (iterator.hasNext())
		{
			fRegistry.remove((String)iterator.next());
		}
		
		// Copied to an array first because disposeTemporaryImages removes entries from the map
		// being walked.
		Object[] sources = fTemporaryImages.keySet().toArray();
		for (int i = 0; i < sources.length; i++)
		{
			disposeTemporaryImages(sources[i]);
		}
		
		// After this the database cannot be used: getOverlayImage and image lookups would fail on
		// the null fields.
		fImageProviders = null;
		fCompoundKeys = null;
		fRegistry = null;		
	}
	
	/**
	 * Given a set of overlay icons and a base image, build and return the
	 * resulting image.
	 * @param overlayImageIDs Ordered array of overlays
	 * @return An overlaid image
	 */
	public static Image getOverlayImage(String[] overlayImageIDs, Image baseImage)
	{
		if (baseImage == null)
		{
			return null;
		}
		String compoundKey = getCompoundKey(overlayImageIDs) + System.identityHashCode(baseImage);
		// With a null registry this throws, unlike get, which returns null.
		Image cachedImage = getDefault().fRegistry.get(compoundKey);
		if (cachedImage == null)
		{
			Rectangle bounds = baseImage.getBounds();
			Point size = new Point(bounds.width, bounds.height);

			// each overlay is drawn on the previous result; intermediate images are disposed
			cachedImage = baseImage; 
			for (int i = 0; i < overlayImageIDs.length; i++) 
			{
				String id = overlayImageIDs[i];
				OverlayImageDescriptor descriptor = new OverlayImageDescriptor(cachedImage,size,getDescriptor(id));
				Image descriptorImage = descriptor.createImage();
				// The base image belongs to the caller and is never disposed; only intermediate
				// results are.
				if (i > 0)
				{
					cachedImage.dispose();
				}
				cachedImage = descriptorImage;
			}
			// The cached result is stored under the overlay IDs together with the base image's
			// identity, so different base images with the same overlays get separate entries.
			getDefault().fRegistry.put(compoundKey,cachedImage);
			fCompoundKeys.add(compoundKey);
			return cachedImage;
		}
		else
		{
			return cachedImage;
		}
	}

	/**
	 * Function to generate an image key from a list of 
	 * overlay IDs.  
	 * @param overlayImageIDs List of image overlay IDs used to generate single overlaid image.
	 * @return String compound key
	 */
	private static String getCompoundKey(String[] overlayImageIDs) 
	{
		// For example {"a","b"} gives "a@b@"; an empty array gives an empty key.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < overlayImageIDs.length; i++)
		{
			String id = overlayImageIDs[i];
			buffer.append(id);
			buffer.append('@');
		}
		return buffer.toString();
	}

}
