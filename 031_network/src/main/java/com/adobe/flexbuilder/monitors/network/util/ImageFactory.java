package com.adobe.flexbuilder.monitors.network.util;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImageFactory {

	public static final String ICON_PATH_PREFIX = "icons/";

	private Plugin plugin;

	/**
	 * This is static, so every factory shares one registry, whichever plugin it was built with. It
	 * is created lazily on the first lookup.
	 */
	private static ImageRegistry imageRegistry;

	/**
	 * Constructs an ImageFactory instance that will use the plugin specified to
	 * locate images.
	 * 
	 * @param thePlugin
	 *            Plugin to be used as the host for the images being
	 *            created/cached. All images 'owned' by the factory are
	 *            resolved against this single plugin.
	 */
	public ImageFactory(Plugin thePlugin) {
		plugin = thePlugin;
	}

	/**
	 * Given the path of an image within the plugin directory tree, return the
	 * corresponding Image instance. If an Image for the resource path is not
	 * contained in the registry, it will be created, cached and returned.
	 * 
	 * @param imagePathFromPluginRoot
	 *            String image path from plugin root dir.
	 * 
	 * @return Image instance for the requested image, or null if the image
	 *         cannot be located or created.
	 */
	public Image getImage(String imagePathFromPluginRoot) {
		// uses resource path as key into registry. This is assumed to be the
		// best use of the factory since there is no well-defined image name
		// like there is for ImageDescriptors.
		return getImage(imagePathFromPluginRoot, imagePathFromPluginRoot);
	}

	/**
	 * Return an Image instance keyed by a logical name rather than the plugin
	 * path. If the name does not exist in the registry, use the image resource
	 * path specified to create the image and add it to the registry. While
	 * there is nothing preventing the use of this method when the image path
	 * does function as the logical name, it is mostly useful when the image
	 * name and the image path do not map to one another.
	 * 
	 * @param imageName
	 *            String logical name of image to register/look-up. If the
	 *            image registry does not contain an entry for the imageName
	 *            key, then the imagePathFromPluginRoot argument must be a valid
	 *            path to the image resource in the plugin directory tree. Must
	 *            not be null.
	 * @param imagePathFromPluginRoot
	 *            String image resource path. Must not be null.
	 * 
	 * @return Image instance corresponding to the image key passed in, or null
	 *         if the desired image is not in the registry and the image could
	 *         not be created from its path.
	 */
	public Image getImage(String imageName, String imagePathFromPluginRoot) {
		// get the image descriptor used to load up the image
		ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(
				getPluginID(), imagePathFromPluginRoot);

		return getImage(imageName, desc);

	}

	/**
	 * Looks the image up by name first. The descriptor is only used to create and register the
	 * image when the name is not registered yet.
	 */
	public Image getImage(String imageName, ImageDescriptor desc) {
		// used when an image name and an ImageDescriptor are known to not map
		// to each other.

		// create the registry if necessary. must be initialized on UI thread so
		// we sync it
		if (imageRegistry == null) {
			// ImageRegistry must be created on the UI thread, so syncExec blocks the caller until
			// that is done. The null check is not synchronized, so two threads racing here could
			// each build a registry, and the last one wins.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					imageRegistry = new ImageRegistry();
				}
			});
		}

		// check to see if the image already exists
		if (imageRegistry.get(imageName) != null) {
			// yes, so return that
			return imageRegistry.get(imageName);
		}

		// if we didn't get the descriptor, there's nothing we can do
		if (desc == null) {
			// A missing descriptor means the image cannot be created. Callers get null and nothing
			// is registered, so a later call with a valid descriptor can still succeed.
			return null;
		}

		// no, so create the image
		Image image = null;
		image = desc.createImage();

		// and register it
		if (image != null) {
			// Once registered, the image belongs to the registry. Callers must not dispose it.
			register(imageName, image);
		}

		// return result to caller
		return image;
	}

	private void register(String imageName, Image image) {
		assert image != null : "Attempted to register null Image";
		if (image != null) {
			imageRegistry.put(imageName, image);
		}
	}

	/**
	 * Returns the plugin ID used to resolve image paths. It assumes the bundle symbolic name has
	 * no ";" attribute suffix.
	 */
	private String getPluginID() {
		// ensure that the symbolic name carries no manifest attributes
		assert plugin.getBundle().getSymbolicName().indexOf(';') == -1 : "Unexpected bundle symbolic name format";

		// the symbolic name in the plugin manifest matches the plugin ID
		// assigned by the system.
		return plugin.getBundle().getSymbolicName();
	}
}
