/*
 * Loads the plug-in's icons into one shared JFace ImageRegistry, keyed by icon file name.
 * initPluginImages resolves the bundle's icons/ folder once into iconBaseURL and registers the
 * test-operation wizard image, after which get looks images up by that key. createIconFileURL
 * throws MalformedURLException while iconBaseURL is unset, so descriptors can only be built after
 * initialization.
 */
package com.adobe.flexbuilder.dcrad;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class DataServicesIcons {

	static URL iconBaseURL = null;

	protected static final ImageRegistry IMAGE_REGISTRY = new ImageRegistry();

	public static final String TEST_OPERATION_WIZARD = "P_ServiceOperationTesting_60x60_N.png";

	private DataServicesIcons() {
		
	}

	public static void initPluginImages() {
		// The base URL is resolved only once; later calls do nothing.
		if (iconBaseURL == null) {
			String pathSuffix = "icons/";

			try {
				iconBaseURL = new URL(DCRADPlugin.getDefault().getBundle().getEntry("/"), pathSuffix);
			} catch (MalformedURLException e) {
				DCRADPlugin.log(e.getMessage(), e);
				return;
			} finally {
				// The finally block runs even after the catch returns. With iconBaseURL still
				// null, addImageToRegistry then logs and returns the missing-image descriptor
				// without registering the key.
				addImageToRegistry(TEST_OPERATION_WIZARD);
			}

		}
	}
	
	/**
	 * Returns the Image registered under the given key.
	 * 
	 * @param key - name of the Image descriptor form which the image has to be created
	 */
	public static Image get(String key) {
		return IMAGE_REGISTRY.get(key);
	}

	/**
	 * Returns the ImageRegistry
	 */
	public static ImageRegistry getImageRegistry() {
		return IMAGE_REGISTRY;
	}

	protected static ImageDescriptor addImageToRegistry(String key) {
		try {
			ImageDescriptor desc = ImageDescriptor.createFromURL(createIconFileURL(key));
			IMAGE_REGISTRY.put(key, desc);
			return desc;
		} catch (MalformedURLException e) {
			DCRADPlugin.log(e.getMessage(),e);
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}

	protected static ImageDescriptor createDescriptor(String key) {
		try {
			return ImageDescriptor.createFromURL(createIconFileURL(key));
		} catch (MalformedURLException e) {
			DCRADPlugin.log(e.getMessage(),e);
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}

	public static URL createIconFileURL(String iconName) throws MalformedURLException {
		if (iconBaseURL == null) {
			throw new MalformedURLException();
		}
		return new URL(iconBaseURL, iconName);
	}
}
