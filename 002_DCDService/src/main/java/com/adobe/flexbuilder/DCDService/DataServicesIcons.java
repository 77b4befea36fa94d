/*
 * Keeps a static image registry for the plug-in's icons, resolved against the bundle's "icons/"
 * folder. initPluginImages must run after the plug-in has started; it sets the base URL and
 * registers NEW_SERVICE, and get then looks images up by file name. When the base URL is not set,
 * the descriptor helpers log the error and fall back to the missing-image descriptor.
 */
package com.adobe.flexbuilder.DCDService;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class DataServicesIcons {

    // base URL for various icon files
    static URL iconBaseURL;

    // registry in which the image descriptors are stored
    protected static final ImageRegistry IMAGE_REGISTRY = new ImageRegistry();

    public static final String NEW_SERVICE = "P_ServiceImport_60x60_N.png";

    // Disable default constructor
    private DataServicesIcons() {}

    public static void initPluginImages() {
        // Repeat calls do nothing once the base URL is set.
        if (iconBaseURL != null)
            return;

        String pathSuffix = "icons/"; //$NON-NLS-1$ 
        try {
            // Resolves "icons/" against the bundle root entry, giving a base that ends in "icons/"
            // for icon file names to be appended to.
            iconBaseURL = new URL(DCDServicePlugin.getDefault().getBundle().getEntry("/"), pathSuffix); //$NON-NLS-1$
        } catch (MalformedURLException e) {
            DCDServicePlugin.log(e.getMessage(), e);
            return;
        } finally {
            // Runs even when building the base failed; createIconFileURL then throws, the error is
            // logged and nothing is registered.
            addImageToRegistry(NEW_SERVICE);
        }
    }

    public static Image get(String name) {
        // Returns null for a name that was never registered.
        return IMAGE_REGISTRY.get(name);
    }

    public static ImageRegistry getImageRegistry() {
        return IMAGE_REGISTRY;
    }

    /**
     * Uses the file name as the registry key, so get(NEW_SERVICE) finds the image. On failure
     * nothing is stored and the missing-image descriptor is returned.
     */
    protected static ImageDescriptor addImageToRegistry(String name) {
        try {
            ImageDescriptor desc;
            desc = ImageDescriptor.createFromURL(DataServicesIcons.createIconFileURL(name));
            IMAGE_REGISTRY.put(name, desc);
            return desc;
        } catch (MalformedURLException e) {
            DCDServicePlugin.log(e.getMessage(), e);
        }

        return ImageDescriptor.getMissingImageDescriptor();
    }

    protected static ImageDescriptor createDescriptor(String name) {
        try {
            return ImageDescriptor.createFromURL(DataServicesIcons.createIconFileURL(name));
        } catch (MalformedURLException e) {
            DCDServicePlugin.log(e.getMessage(), e);
        }

        return ImageDescriptor.getMissingImageDescriptor();
    }

    /**
     * E.g. base ".../icons/" and "P_ServiceImport_60x60_N.png" give
     * ".../icons/P_ServiceImport_60x60_N.png"; throws until initPluginImages has set the base.
     */
    public static URL createIconFileURL(String iconName) throws MalformedURLException {
        if (iconBaseURL == null)
            throw new MalformedURLException();
        return new URL(iconBaseURL, iconName);
    }
}
