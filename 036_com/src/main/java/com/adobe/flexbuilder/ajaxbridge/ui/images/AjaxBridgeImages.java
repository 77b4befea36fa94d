/*
 * Maps three image IDs, for inherited classes, fields and methods, to ImageLocator objects that
 * point at GIF files in the bundle's graphics folder. The constructor resolves that folder once
 * through FileLocator and builds all locators from the resolved URL's protocol, host and path.
 * getLocator then only reads the map. SLabelProvider asks FlexImageDatabase for the same three IDs
 * when it draws inherited tree nodes.
 */
package com.adobe.flexbuilder.ajaxbridge.ui.images;

import com.adobe.flexbuilder.ajaxbridge.Activator;
import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class AjaxBridgeImages implements IImageProvider
{

	/**
	 * Filled only in the constructor, and left empty when the graphics folder cannot be found.
	 */
	private Map<String, ImageLocator> locators;
	
	public final static String ICON_INHERITED_CLASS_ID = "inheritedClass"; //$NON-NLS-1$
	public final static String ICON_INHERITED_FIELD_ID = "inheritedField"; //$NON-NLS-1$
	public final static String ICON_INHERITED_METHOD_ID = "inheritedMethod"; //$NON-NLS-1$
	
	public AjaxBridgeImages(){
		
		locators = new HashMap<String, ImageLocator>();
		
        IPath graphics = new Path("graphics/"); //$NON-NLS-1$
        // FileLocator.find returns null when the bundle has no such entry, and then no locator is
        // added.
        URL url = FileLocator.find(Activator.getDefault().getBundle(), graphics, null);
        
		if(url != null){
			String urlProtocol = url.getProtocol();
			String urlHost = url.getHost();
			String urlPath = url.getPath();
			
			// Each locator reuses the folder URL's protocol and host and appends its file name to
			// the folder path.
			locators.put(ICON_INHERITED_CLASS_ID, new ImageLocator(ICON_INHERITED_CLASS_ID, urlProtocol, urlHost, urlPath.concat("inherited_parent_class.gif"))); //$NON-NLS-1$
			locators.put(ICON_INHERITED_FIELD_ID, new ImageLocator(ICON_INHERITED_FIELD_ID, urlProtocol, urlHost, urlPath.concat("inherited_public_field.gif"))); //$NON-NLS-1$
			locators.put(ICON_INHERITED_METHOD_ID, new ImageLocator(ICON_INHERITED_METHOD_ID, urlProtocol, urlHost, urlPath.concat("inherited_public.gif"))); //$NON-NLS-1$
		}
        
	}
	
	/**
	 * Returns null for any key other than the three ICON IDs, and for those too when the folder
	 * was not found.
	 */
	public ImageLocator getLocator(String key)
	{
		Object locator = locators.get(key);
		if (locator instanceof ImageLocator)
			return (ImageLocator)locator;
		
		return null;	
	}

}
