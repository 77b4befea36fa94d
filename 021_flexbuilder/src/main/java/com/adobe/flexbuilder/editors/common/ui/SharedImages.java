/*
 * Maps four MXML icon keys to image locators for files in the plugin's icons/mxml/ folder and
 * returns them by key through getLocator, the lookup FlexImageDatabase makes on each registered
 * provider when an image is missing. If the folder can't be found, the map stays empty and every
 * lookup yields null.
 */
package com.adobe.flexbuilder.editors.common.ui;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Image provider for the shared MXML icons of this plugin.
 */
public class SharedImages implements IImageProvider {
	
	public static final String ICON_MXML_TAG_ID = "mxmlTag"; //$NON-NLS-1$
	public static final String ICON_MXML_ATTRIBUTE_EVENT_ID ="event"; //$NON-NLS-1$
	public static final String ICON_MXML_VALUE_ID = "value"; //$NON-NLS-1$
	public static final String ICON_MXML_ATTRIBUTE_EFFECT_ID ="effect"; //$NON-NLS-1$
	
	private HashMap fMap = new HashMap();
			
	public SharedImages() {


		// Create image locators for each MXML icon
		IPath iconPath = new Path("icons/mxml/");
		// A null result means the folder wasn't found, so no locators are created.
		URL icons = CommonPlugin.getDefault().find(iconPath);
		if (icons != null) {
			String protocol = icons.getProtocol();
			String authority = icons.getHost();
			// Each locator is rebuilt from only the protocol, host and path of the folder URL,
			// with the file name appended to the path; any port or query isn't carried over.
			String baseUrl = icons.getPath();	
			fMap.put(ICON_MXML_TAG_ID,new ImageLocator(ICON_MXML_TAG_ID, protocol,authority,baseUrl.concat("mxml_tag.gif")));
			fMap.put(ICON_MXML_ATTRIBUTE_EVENT_ID,new ImageLocator(ICON_MXML_ATTRIBUTE_EVENT_ID, protocol,authority,baseUrl.concat("C_Event_md.png")));
			fMap.put(ICON_MXML_ATTRIBUTE_EFFECT_ID,new ImageLocator(ICON_MXML_ATTRIBUTE_EFFECT_ID, protocol,authority,baseUrl.concat("C_Effect_md.png")));
			fMap.put(ICON_MXML_VALUE_ID,new ImageLocator(ICON_MXML_VALUE_ID, protocol,authority,baseUrl.concat("value.gif")));
		}
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.derived.images.IImageProvider#getLocator(java.lang.String)
	 */
	public ImageLocator getLocator(String imageKey) {
		// Unknown keys give null here, and the instanceof check turns that into a null return.
		Object instance = fMap.get(imageKey);
		if (instance instanceof ImageLocator){
			return (ImageLocator)instance;
		}
		return null;
	}
	
	
	
}
