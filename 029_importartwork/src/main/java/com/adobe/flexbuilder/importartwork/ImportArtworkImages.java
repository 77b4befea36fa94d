/*
 * Builds a lookup from icon file names to ImageLocator objects that point into the plug-in
 * bundle's icons folder. The constructor resolves that folder once and records a locator for each
 * of the five image constants, keyed by the constant itself. getLocator then only reads the map.
 */
package com.adobe.flexbuilder.importartwork;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class ImportArtworkImages implements IImageProvider {
	
	public static final String IMAGE_BITMAP = "bitmap.gif"; //$NON-NLS-1$	
	public static final String IMAGE_SYMBOL = "movie_clip.gif"; //$NON-NLS-1$
	public static final String IMAGE_CLASS = "symbol_class.gif"; //$NON-NLS-1$
	public static final String IMAGE_LIGHT_BULB = "C_Tips_med.png"; //$NON-NLS-1$
	public static final String IMAGE_WIZARD = "importartwork_big.png"; //$NON-NLS-1$
	
	/**
	 * Keyed by the IMAGE_* file names and filled only in the constructor.
	 */
	private HashMap<String, ImageLocator> fMap = new HashMap<String, ImageLocator>();

	public ImportArtworkImages() {
		Path path = new Path("icons/"); //$NON-NLS-1$
		// The plug-in's shared instance must already be set. If the icons folder is not found,
		// find returns null and the map stays empty, so every lookup returns null.
		URL url = FileLocator.find(
				ImportArtworkPlugin.getDefault().getBundle(), path, null);
		if (url != null) {
			String urlProtocol = url.getProtocol();
			String urlHost = url.getHost();
			String urlPath = url.getPath();

			fMap.put(IMAGE_BITMAP, new ImageLocator(IMAGE_BITMAP, urlProtocol,
					urlHost, urlPath.concat(IMAGE_BITMAP)));

			fMap.put(IMAGE_SYMBOL, new ImageLocator(IMAGE_SYMBOL, urlProtocol,
					urlHost, urlPath.concat(IMAGE_SYMBOL)));

			fMap.put(IMAGE_CLASS, new ImageLocator(IMAGE_CLASS, urlProtocol,
					urlHost, urlPath.concat(IMAGE_CLASS)));
			
			fMap.put(IMAGE_LIGHT_BULB, new ImageLocator(IMAGE_LIGHT_BULB, urlProtocol,
					urlHost, urlPath.concat(IMAGE_LIGHT_BULB)));
			
			fMap.put(IMAGE_WIZARD, new ImageLocator(IMAGE_WIZARD, urlProtocol,
					urlHost, urlPath.concat(IMAGE_WIZARD)));

		}
	}
	
	public ImageLocator getLocator(String key) {
		Object object = fMap.get(key);
		// instanceof is false for null, so an unknown key returns null.
		if (object instanceof ImageLocator) {
			return (ImageLocator) object;
		}
		return null;
	}
	

}
