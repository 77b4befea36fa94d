/*
 * Supplies ImageLocators for debug overlay images by id. The constructor finds the plugin's
 * "icons/full/" folder and registers the dynamic overlay under IMG_OVR_DYNAMIC_ID. getLocator
 * returns null for any other id, or for every id if the folder was not found.
 */
package com.adobe.flexbuilder.debug.ui.images;

import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

/**
 * Contributes ImageLocators to the model using the supplied
 * image file ids.
 */
public class FlexDebugImages implements IImageProvider
{
	private HashMap<String, ImageLocator> fMap = new HashMap<String, ImageLocator>();

    private static final String T_OVR16 = "ovr16/"; //$NON-NLS-1$

    /** Dynamic */
    public final static String IMG_OVR_DYNAMIC_ID = T_OVR16 + "dynamic_ovr.gif"; //$NON-NLS-1$

    public FlexDebugImages()
    {
        ImageLocator locator;

        Path path = new Path("icons/full/"); //$NON-NLS-1$
        URL url = FileLocator.find(FlexDebugUIPlugin.getDefault().getBundle(), path, null);
        if (url != null)
        {
			String urlProtocol = url.getProtocol();
			String urlHost = url.getHost();
			String urlPath = url.getPath();

            // The id also serves as the image path relative to the icons folder, so
            // "ovr16/dynamic_ovr.gif" is appended to the folder's URL path.
            locator = new ImageLocator(IMG_OVR_DYNAMIC_ID, urlProtocol, urlHost, urlPath + IMG_OVR_DYNAMIC_ID);
            fMap.put(IMG_OVR_DYNAMIC_ID, locator);
        }
    }
    
	public ImageLocator getLocator(String id)
	{
		return fMap.get(id);
	}
}
