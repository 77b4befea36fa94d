package com.adobe.flexbuilder.monitors.network.util;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This class is a helper utility for managing Images in SWT.  It's a lightweight wrapper around Eclipse's
 * ImageRegistry.  Calling getImage() will create an Image if one does not already exist in the ImageRegistry.
 */
public class ImageFactory {

    
    // image paths are relative to plugin root
    public static final String ICON_PATH_PREFIX = "icons/";
    
    /**
     * One registry is shared by every ImageFactory instance, so a key names the same image
     * whatever plugin asked for it first.
     */
    private static ImageRegistry imageRegistry;
    
    private Plugin plugin;
    
    public ImageFactory(Plugin inPlugin) {
        plugin = inPlugin;
    }
    
    public Image getImage(String imagePathFromPluginRoot) {
        // The path doubles as the registry key, so two plugins asking for the same relative path
        // share one cached image.
        return getImage(imagePathFromPluginRoot, imagePathFromPluginRoot);
    }
    
    /**
     * Gets an image based on the given path
     * 
     * @param imageKey the key the image is registered under
     * @param imagePathFromPluginRoot
     * @return the Image object or null if the image could not be located
     */
    public Image getImage(String imageKey, String imagePathFromPluginRoot) {
        
        // A missing file gives a null descriptor, which the overload turns into a null image
        // instead of throwing.
        Image image = this.getImage(imageKey, AbstractUIPlugin.imageDescriptorFromPlugin(getPluginID(), imagePathFromPluginRoot));
        
        return image;
    }
    
    public Image getImage(String key, ImageDescriptor descriptor) {
        
        if (imageRegistry == null) {

            // The registry is created on the display thread through syncExec, so a call from
            // another thread blocks until the UI thread has run it.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    imageRegistry = new ImageRegistry();
                }
            });
            
        }
        
        // A cached image is returned as is; the descriptor is then ignored even if it points at
        // another file.
        if (imageRegistry.get(key) != null) {
            return imageRegistry.get(key);
        }
        
        // actually create the image
        Image image = (descriptor == null) ? null : descriptor.createImage();
        // Null images are never registered, so a failed lookup is retried on the next call.
        if (image != null) {
            this.register(key, image);
        }
        
        return image;
    }
    
    private void register(String key, Image image) {
        assert image != null : "Attempted to register null Image";
        if (image != null) {
            imageRegistry.put(key, image);
        }
    }
    
    private String getPluginID() {
    	String symbolicName = this.plugin.getBundle().getSymbolicName();
        // The assert expects the symbolic name without directives after a semicolon, since it is
        // used as the plugin ID.
        assert symbolicName.indexOf(';') == -1 : "Unexpected bundle symbolic name format";
        return symbolicName;
    }
}
