/*
 * Supplies ImageLocator objects for the multi-platform project images, looked up by their path
 * key. The constructor resolves each image path once against the plugin bundle and caches the
 * result in fMap. getLocator only reads that map, so lookups never touch the bundle again.
 */
package com.adobe.flashbuilder.project.multiplatform.ui;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class MultiPlatformImages implements IImageProvider
{

    private HashMap<String, ImageLocator> fMap;
	private static final String ICONS_DIRECTORY = "/icons/";
	private static final String FULL_DIRECTORY = ICONS_DIRECTORY + "project/";
	private static final String WIZARD_DIRECTORY = FULL_DIRECTORY + "wizard/";

    public static final String LOCK = ICONS_DIRECTORY + "lock.png";

    //images
    public static final String MULTI_PLATFORM_PROJECT =	"C_MobileProject_md_trans.png";
    /**
     * These two names carry no directory prefix, so create looks them up at the bundle root rather
     * than under /icons/.
     */
    public static final String MULTI_PLATFORM_PROJECT_AS =	"C_MobileASProject_md_trans.png";

    //wizard
    public static final String WIZARD_NEW_MULTI_PLATFORM_PROJECT = WIZARD_DIRECTORY + "C_NewMobileProject_64x64.png";    

    /**
     * This relies on getDefault, so it works only after the plugin has started. A file that is not
     * found yields null, which is stored in the map, and getLocator then returns null for that key
     * just as it does for an unknown key.
     */
    private static ImageLocator create(String imageName) 
    {
		URL url = FileLocator.find(MultiPlatformProjectUI.getDefault().getBundle(), new Path(imageName), null);
		
		return url == null ? null : new ImageLocator(imageName, url.getProtocol(), url.getHost(), imageName);
	}
    
    public MultiPlatformImages() 
    {
		fMap = new HashMap<String, ImageLocator>();
		fMap.put(LOCK, create(LOCK));	
		fMap.put(WIZARD_NEW_MULTI_PLATFORM_PROJECT, create(WIZARD_NEW_MULTI_PLATFORM_PROJECT));
		fMap.put(MULTI_PLATFORM_PROJECT, create(MULTI_PLATFORM_PROJECT));
		fMap.put(MULTI_PLATFORM_PROJECT_AS, create(MULTI_PLATFORM_PROJECT_AS));
	}
    
	public ImageLocator getLocator(String itemId)
	{
		Object locater = fMap.get(itemId);
		if(locater instanceof ImageLocator)
		{
			return (ImageLocator)locater;
		}
		return null;
	}

}
