/*
 * Loads PNG icons from the icons folder of the UI plugin's bundle and caches each SWT Image by its
 * file name, so repeated requests return the same Image object. One shared instance is reached
 * through getDefault. getImage creates an image on the first request through createImage and
 * stores it, and dispose releases every cached image when the plugin stops.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui.internal;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Helper class to load image from ui bundle.
 */
public class MultiPlatformLaunchingImages {

    private static MultiPlatformLaunchingImages INSTANCE = new MultiPlatformLaunchingImages();

    public static MultiPlatformLaunchingImages getDefault() {
        return INSTANCE;
    }

    /**
     * Maps an image ID, which is a file name under icons/, to its Image; it stays null until the
     * first getImage call, and dispose returns early in that case.
     */
    private HashMap<String, Image> fImages;

    public static final String MOBILE_TILE = "mobile_tile.png"; //$NON-NLS-1$

    private MultiPlatformLaunchingImages() {

    }

    public Image getImage( String imageID ) {
        if (fImages == null) {
            fImages = new HashMap<String, Image>();
        }

        Image image = fImages.get(imageID);
        // A failed lookup stores null under the key, so the next request for the same ID runs the
        // bundle lookup again.
        if (image == null) {
            image = createImage(imageID);
            fImages.put(imageID, image);
        }

        return image;
    }

    private synchronized Image createImage( String imageID ) {
        Image image = null;
        // For example MOBILE_TILE resolves to icons/mobile_tile.png relative to the bundle root;
        // FileLocator.find returns null when the bundle has no such entry.
        IPath path = new Path("icons/").append(imageID); //$NON-NLS-1$
        URL url;
        url = FileLocator.find(MultiPlatformLaunchingUIPlugin.getDefault().getBundle(), path, null);
        if (url != null) {
            image = ImageDescriptor.createFromURL(url).createImage();
        }

        return image;
    }

    /**
     * dispose all the allocated images
     */
    public void dispose() {
        if (fImages == null) {
            return;
        }

        Set<String> keys = fImages.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Image value = fImages.get(key);
            if (value != null) {
                value.dispose();
            }

        }
    }

}
