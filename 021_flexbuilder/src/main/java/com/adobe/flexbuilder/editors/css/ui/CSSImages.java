/*
 * Builds image locators for the CSS property and value icons once, at construction, from the
 * plugin's icons folder, and hands them out by id through getLocator.
 */
package com.adobe.flexbuilder.editors.css.ui;

import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.Path;

public class CSSImages implements IImageProvider
{

    public static final String ICON_CSS_PROPERTY_ID = "cssProp"; //$NON-NLS-1$
    public static final String ICON_CSS_VALUE_ID = "cssValue"; //$NON-NLS-1$
    
    /**
     * Maps each icon id to its ImageLocator; it is filled only by the constructor and read only by
     * getLocator.
     */
    private HashMap fMap = new HashMap();
    
    public CSSImages()
    {
        Path path = new Path("icons/"); //$NON-NLS-1$
        URL url = CSSEditorPlugin.getDefault().find(path);
        // If the icons folder cannot be found the map stays empty, and every getLocator call
        // returns null.
        if (url != null)
        {
        	String urlProtocol = url.getProtocol();
            String urlHost = url.getHost();
            String urlPath = url.getPath();
            // Each icon file name is appended straight onto the folder's URL path, while the
            // protocol and host are carried over unchanged into the locator.
            fMap.put(ICON_CSS_PROPERTY_ID, new ImageLocator(ICON_CSS_PROPERTY_ID, urlProtocol, urlHost, urlPath.concat("C_Style_md.png"))); //$NON-NLS-1$
            fMap.put(ICON_CSS_VALUE_ID, new ImageLocator(ICON_CSS_VALUE_ID, urlProtocol, urlHost, urlPath.concat("values.gif"))); //$NON-NLS-1$
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.derived.images.IImageProvider#getLocator(java.lang.String)
     */
    public ImageLocator getLocator(String name)
    {
        Object locater = fMap.get(name);
        // Any id other than the two constants yields null, as does every lookup when the folder
        // was not found.
        if (locater instanceof ImageLocator)
        {
            return (ImageLocator)locater;
        }
        else
        {
            return null;
        }
    }

}
