/*
 * Hands out shared images and image descriptors by string key from a JFace ImageRegistry, loading
 * each missing key on first request from a chain of image providers. A single lazily created
 * instance holds the registry. Providers come from the
 * "com.adobe.flexide.editorcore.imageprovider" extension point and two built-in sets, split into
 * two lists that are searched in order. The class also builds cached overlay images keyed by
 * overlay list and base image, tracks short-lived images per owner object for bulk disposal, and
 * writes descriptors out as PNG files so they can be referred to by URL. dispose releases all of
 * these.
 */
package com.adobe.flexide.editorcore.ui;

import com.adobe.flexbuilder.editors.derived.images.DerivedDebugImages;
import com.adobe.flexbuilder.editors.derived.images.DerivedImages;
import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorCore;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;

public class FlexImageDatabase {
    /**
     * Subfolder of the plug-in state location that holds the PNG copies; it is emptied each time
     * the instance is built.
     */
    private final static String IMAGE_DIR = "imageCache";
    private ImageRegistry fRegistry;
    /**
     * Maps each owner object to its key-to-image map; these images stay alive until
     * disposeTemporaryImages frees them.
     */
    private HashMap<Object, Map<Object, Image>> fTemporaryImages = new HashMap<Object, Map<Object, Image>>();

    /**
     * Caches one file URL per descriptor, so getImageURL writes each image at most once.
     */
    private Map<ImageDescriptor, URL> fImageURLs;
    private File fTempDir;
    /**
     * Next candidate PNG file number; it only increases.
     */
    private int fImageCount;
    private static FlexImageDatabase fInstance;
    /**
     * Registry keys of the overlay descriptors built here, which dispose removes from the
     * registry.
     */
    private static Set<String> fCompoundKeys;
    /**
     * Searched before fImageProvidersResolved. The constructor replaces all three static
     * collections.
     */
    private static LinkedList<IImageProvider> fImageProvidersLoaded;
    private static LinkedList<IImageProvider> fImageProvidersResolved;
    
    

     private FlexImageDatabase() {
         fCompoundKeys = new HashSet<String>();
         fImageProvidersLoaded = new LinkedList<IImageProvider>();
         fImageProvidersResolved = new LinkedList<IImageProvider>();
         fImageURLs = new HashMap<ImageDescriptor, URL>();
         // Deletes and recreates the cache folder, or leaves the field null if that fails, in
         // which case getImageURL returns null.
         fTempDir = getTempDir();
         fImageCount = 0;
     }

    public static FlexImageDatabase getDefault() {
        if (fInstance == null) {
            fInstance = new FlexImageDatabase();
            // setRegistry runs first and adds the extension-point providers, so they are searched
            // before DerivedImages and DerivedDebugImages.
            fInstance.setRegistry(EditorCore.getDefault().getImageRegistry());
            fInstance.addImageProvider(new DerivedImages());
            fInstance.addImageProvider(new DerivedDebugImages());
        }
        return fInstance;
    }

    /**
     * Always adds to the list that is searched first; the two-argument form chooses the list.
     */
    public void addImageProvider(IImageProvider provider) {
        // do not addIf here, so that we don't have to load redundant
        // bundles
        fImageProvidersLoaded.add(provider);
    }
    
    public void addImageProvider(IImageProvider provider, boolean loaded) {
        if (loaded)
            // do not addIf here, so that we don't have to load redundant
            // bundles
            fImageProvidersLoaded.add(provider);
        else
            fImageProvidersResolved.add(provider);
    }

    /**
     * Returns null when no registry is set. A miss triggers one provider lookup and then a second
     * registry lookup.
     */
    public static Image get(String key) {
        Image im;
        ImageRegistry imageRegistry = getDefault().fRegistry;
        if (imageRegistry == null)
            return null;
        im = imageRegistry.get(key);
        if (im == null) {
            loadImageDescriptor(key, imageRegistry);
            im = imageRegistry.get(key);
        }
        return im;
    }

    private static void loadImageDescriptor(String key, ImageRegistry imageRegistry) {
        for (Iterator<IImageProvider> it = fImageProvidersLoaded.iterator(); it.hasNext();)
        {
            IImageProvider provider = it.next();
            ImageLocator locater = provider.getLocator(key);
            if (locater != null)
            {
                // The descriptor is stored under the locator's id, so the caller's second lookup
                // by key finds it only when that id equals the key.
                imageRegistry.put(locater.id, ImageDescriptor.createFromURL(locater.url));
                return;
            }
        }
        for (Iterator<IImageProvider> it = fImageProvidersResolved.iterator(); it.hasNext();)
        {
            IImageProvider provider = it.next();
            ImageLocator locater = provider.getLocator(key);
            if (locater != null)
            {
                imageRegistry.put(locater.id, ImageDescriptor.createFromURL(locater.url));
                return;
            }
        }
        // Caching the placeholder under the key makes later calls for an unknown image return it
        // without searching the providers again.
        imageRegistry.put(key, ImageDescriptor.getMissingImageDescriptor());
    }

    public static ImageDescriptor getDescriptor(String id) {
        if (getDefault().fRegistry == null)
            return null;
        // Uses the same lazy loading as get, but returns the descriptor without creating an image.
        ImageDescriptor id2 = getDefault().fRegistry.getDescriptor(id);
        if (id2 == null) {
            loadImageDescriptor(id, getDefault().fRegistry);
            id2 = getDefault().fRegistry.getDescriptor(id);
        }
        return id2;
    }

    public void setRegistry(ImageRegistry imageRegistry) {
        // Only a call made while no registry is set takes effect, so the extension point is read
        // once.
        if (fRegistry == null)
        {
            fRegistry = imageRegistry;
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IConfigurationElement[] businessObjectProviders = registry.getConfigurationElementsFor("com.adobe.flexide.editorcore.imageprovider");

            for (int j = 0; j < businessObjectProviders.length; j++)
            {
                if (businessObjectProviders[j].getName().equals("provider"))
                {
                    ImageProviderProxy provider = new ImageProviderProxy(businessObjectProviders[j]);
                    // Providers whose bundle can already be loaded go to the list searched first;
                    // the others are searched after them.
                    addImageProvider(provider, provider.canLoadBundle());
                }
            }
        }
    }

    public static void registerTemporaryImage(Object imageSource, Object key, Image image)
    {
        Map<Object, Image> imageMap = getDefault().fTemporaryImages.get(imageSource);
        if (imageMap == null) {
            imageMap = new HashMap<Object, Image>();
            getDefault().fTemporaryImages.put(imageSource, imageMap);
        }
        // A second image stored under the same owner and key replaces the first without disposing
        // it.
        imageMap.put(key, image);
    }

    public static void disposeTemporaryImages(Object imageSource)
    {
        // The map is removed first, so a second call for the same owner does nothing.
        Map<Object, Image> imageMap = getDefault().fTemporaryImages.remove(imageSource);
        if (imageMap == null) {
            return;
        }
        for (Iterator<Image> it = imageMap.values().iterator(); it.hasNext(); ) {
            Image lastImage = it.next();
            // Images that are already disposed are only logged.
            if (lastImage.isDisposed())
            {
                GlobalLog.log("Image from " + imageSource + " was already disposed", null);
            } else {
                lastImage.dispose();
            }
        }
    }

    public static Image getTemporaryImage(Object imageSource, Object key) {
        Map<Object, Image> imageMap = getDefault().fTemporaryImages.get(imageSource);
        if (imageMap == null) {
            return null;
        }
        return imageMap.get(key);
    }

    public void dispose()
    {
        List<String> imageKeys = new ArrayList<String>();
        imageKeys.addAll(fCompoundKeys);
        Iterator<String> i = imageKeys.iterator();
        while (i.hasNext())
        {
            String key = i.next();
            fRegistry.remove(key);
        }

        // Copies the owners into an array because disposeTemporaryImages removes entries from
        // fTemporaryImages while this loop runs.
        Object[] keys = fTemporaryImages.keySet().toArray();
        for (int keyIndex = 0; keyIndex < keys.length; keyIndex++)
        {
            disposeTemporaryImages(keys[keyIndex]);
        }

        fImageProvidersLoaded = null;
        fImageProvidersResolved = null;
        fCompoundKeys = null;
        // After this, get and getDescriptor on the same instance return null, because both check
        // fRegistry first.
        fRegistry = null;
        if (fTempDir != null)
            delete(fTempDir);
        fImageURLs = null;
    }
    
    public static ImageDescriptor getOverlayDescriptor(String compoundKey, ImageOverlay[] overlays, ImageDescriptor baseImageDescriptor)
    {
        if (baseImageDescriptor == null)
        {
            return null;
        }

        // The compound key caches the finished chain, so each overlay combination is built only
        // once.
        ImageDescriptor overlayImageDescriptor = getDefault().fRegistry.getDescriptor(compoundKey);
        
        if (overlayImageDescriptor == null)
        {
            ImageData imageData = baseImageDescriptor.getImageData();
            // Every layer is sized to the base image.
            Point size = new Point(imageData.width, imageData.height);
            overlayImageDescriptor = baseImageDescriptor;
            for (int i = 0; i < overlays.length; i++)
            {
                String key = overlays[i].getKey();
                // Each step wraps the previous result, so the chain grows by one descriptor per
                // overlay. Each overlay's own image is fetched through getDescriptor and so is
                // loaded on demand.
                overlayImageDescriptor = new OverlayImageDescriptor(overlayImageDescriptor, size, getDescriptor(key), overlays[i].getQuadrant());
            }
            getDefault().fRegistry.put(compoundKey, overlayImageDescriptor);
            // Recorded so that dispose can remove it from the registry.
            fCompoundKeys.add(compoundKey);
            return overlayImageDescriptor;
        }
        else
        {
            return overlayImageDescriptor;
        }
    }
    
    public static Image getOverlayImage(ImageOverlay[] overlays, Image image)
    {
        if (image == null)
            return null;
        
        // The key is the overlay part plus the base image's hash. For one overlay with key "error"
        // in quadrant 2 and a hash of 12345, it is "error@2@12345".
        String compoundKey = getCompoundKey(overlays) + image.hashCode();
        ImageDescriptor descriptor = ImageDescriptor.createFromImage(image);
        getOverlayDescriptor(compoundKey, overlays, descriptor);
        // The registry builds the image from the stored descriptor on the first get and returns
        // that same image afterwards.
        return getDefault().fRegistry.get(compoundKey);
    }
    
    private static String getCompoundKey(ImageOverlay[] overlays)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < overlays.length; i++)
        {
            String key = overlays[i].getKey();
            buffer.append(key);
            buffer.append('@');
            int quadrant = overlays[i].getQuadrant();
            buffer.append(quadrant);
            buffer.append('@');
        }
        return buffer.toString();
    }

    public URL getImageURL(ImageDescriptor id)
    {
        // Returns null when the cache folder could not be created or when no descriptor is given.
        if (fTempDir == null || id == null)
        {
            return null;
        }
        
        URL url = fImageURLs.get(id);
        if (url != null) return url;

        // The file number is taken before the image data is checked, so a descriptor with no data
        // still uses up a number.
        File imageFile = getNewFile();
        ImageData imageData = id.getImageData();
        if (imageData == null) return null;

        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { imageData };
        // Always saved as PNG, whatever the descriptor's source.
        loader.save(imageFile.getAbsolutePath(), SWT.IMAGE_PNG);
        try {
            url = imageFile.toURI().toURL();
            fImageURLs.put(id, url);
            return url;
        } catch (MalformedURLException e) {
            GlobalLog.log("Failed to find image URL", e);
        }
        return null;
    }

    /**
     * Any folder left from before is deleted first, so stale PNGs do not carry over. An
     * IllegalStateException from the state-location lookup also yields null.
     */
    private File getTempDir()
    {
        try {
            File imageDir = EditorCore.getDefault().getStateLocation().append(IMAGE_DIR).toFile();
            if (imageDir.exists())
            {
                delete(imageDir);
            }
            if (!imageDir.exists())
            {
                imageDir.mkdir();
            }
            if (imageDir.isDirectory())
            {
                return imageDir;
            }
            else
            {
                GlobalLog.log("Failed to create image directory " + imageDir.toString(), null);
            }
        } catch (IllegalStateException e) {
        }
        return null;
    }

    private void delete(File file)
    {
        // Children are deleted first because File.delete fails on a directory that is not empty.
        if (file.isDirectory())
        {
            File[] listFiles = file.listFiles();
            for (int i = 0; i < listFiles.length; i++)
                delete(listFiles[i]);
        }
        file.delete();
    }

    private File getNewFile() {
        File imageFile;
        do {
            // Skips numbers whose file already exists. With 0.png present and the count at 0, it
            // returns 1.png and leaves the count at 2.
            imageFile = new File(fTempDir, fImageCount++ + ".png");
        } while (imageFile.exists());
        return imageFile;
    }
}
