/*
 * Registers the single launch-tab icon under an image id and hands out its locator on request. The
 * constructor resolves the plugin bundle's icons folder once, and getLocator only reads the map
 * that the constructor filled. If the folder cannot be found, the map stays empty and every lookup
 * returns null.
 */
package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;
import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class FlexLaunchingImages implements IImageProvider
	{	
		private HashMap<String, ImageLocator> fMap  = new HashMap<String, ImageLocator>();

		public static final String IMG_FLEX_MAIN_TAB_ID = "flashplayer_tile.png";

		/**
		 * Creates a new image provider.
		 */
		public FlexLaunchingImages() 
		{
        	Path path = new Path("icons/");
        	// FileLocator.find returns null when the folder is absent from the bundle, which skips
        	// the registration below.
        	URL url = FileLocator.find(FlexLaunchingUIPlugin.getDefault().getBundle(), path, null);
        	
        	if (url != null)
        	{
        		String urlProtocol = url.getProtocol();
        		String urlHost = url.getHost();
        		String urlPath = url.getPath();
        		
        	    String imagePath = "flashplayer_tile.png";
        		String aid = imagePath;
        		
        		// The id and the file name are the same string, which matches
        		// IMG_FLEX_MAIN_TAB_ID.
        		fMap.put(aid, new ImageLocator(aid, urlProtocol, urlHost, urlPath + imagePath));
        	}
		}

		public ImageLocator getLocator(String aid)
		{
		    // Returns null for any id that was not registered.
		    return fMap.get(aid);
		}
	}
