/*
 * Builds a lookup of icon locators for this bundle's images, keyed by the icon path constants
 * declared below. The constructor resolves the bundle's root location once and stores one
 * ImageLocator per constant, built from that location's protocol, host and path. getLocator is
 * then a plain map lookup by the same constant string, so callers must pass these exact constants.
 * If the bundle root cannot be resolved, the map stays empty and every lookup returns null.
 */
package com.adobe.flexbuilder.exportimport;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;


public class ExportImportImages implements IImageProvider
{
    /**
     * Hash map of image locators
     */
    private HashMap<String, ImageLocator> fMap = new HashMap<String, ImageLocator>();
    
    /**
     * Path to the image directory.
     */
    public static String ICONS_PATH = "/icons/"; //$NON-NLS-1$
    
    // View icons
    
    /** 
    * Fxp document view.
    */
    public static String FXP_DOCUMENT = ICONS_PATH + "fxp_64.png"; //$NON-NLS-1$
    
    /** 
    * Create a new FXP wizard.
    */
    public static String WIZARD_FLEX_PROJECT = ICONS_PATH + "fxp_64.png"; //$NON-NLS-1$
    
    /** 
    * Export Image wizard.
    */
    public static String FC_EXPORT_IMAGE = ICONS_PATH + "fc_fxp_64.png"; //$NON-NLS-1$
    
    /**
     * Initialize the icons.
     */
    public ExportImportImages()
    {
        // Convert to a URL.
        Path path = new Path(""); //$NON-NLS-1$
        // An empty Path asks FileLocator for the bundle root itself; find returns null when it
        // cannot be located.
        URL url = FileLocator.find(ExportImportPlugin.getDefault().getBundle(), path, null);
        if (url != null)
        {
            String protocol = url.getProtocol();
            String host = url.getHost();
            String locatorPath = url.getPath();
            // Each locator path is the bundle root path with the constant appended; for example a
            // root path "/root" gives "/root/icons/fxp_64.png".
            String loc = locatorPath + WIZARD_FLEX_PROJECT; 
            this.fMap.put(WIZARD_FLEX_PROJECT, new ImageLocator(WIZARD_FLEX_PROJECT, protocol, host, loc));

            loc = locatorPath + FXP_DOCUMENT; 
            // FXP_DOCUMENT and WIZARD_FLEX_PROJECT hold the same string, so this put replaces the
            // entry above and the map ends with two keys.
            this.fMap.put(FXP_DOCUMENT, new ImageLocator(FXP_DOCUMENT, protocol, host, loc));

            loc = locatorPath + FC_EXPORT_IMAGE; 
            this.fMap.put(FC_EXPORT_IMAGE, new ImageLocator(FC_EXPORT_IMAGE, protocol, host, loc));
        }
    }
        
    /** (non-Javadoc)
     * @see IImageProvider#getLocator(String)
     */
    public ImageLocator getLocator(String image)
    {
        // Returns null for any string that was not registered in the constructor.
        return this.fMap.get(image);
    }

}
