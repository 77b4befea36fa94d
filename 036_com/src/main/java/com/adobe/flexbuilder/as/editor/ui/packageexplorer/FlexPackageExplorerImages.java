/*
 * Builds a fixed lookup of image locators for explorer icons, resolved against the root of the
 * bundle returned by ActionScriptPlugin.getDefault(). The constructor does all the work once: it
 * finds the bundle root URL, splits it into protocol, host and path, and stores one ImageLocator
 * per icon constant, keyed by that constant. getLocator only reads the map, so the available keys
 * never change after construction.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

/**
 * <p>
 * This class provides Image locator for Explorer.
 * </p>
 * 
 */
public class FlexPackageExplorerImages implements IImageProvider
{
    /**
     * Keyed by the icon path constants below; it stays empty when the bundle root cannot be
     * located.
     */
    private HashMap<String, ImageLocator> fMap = new HashMap<String, ImageLocator>();
    /**
     * Each constant is a path relative to the bundle root and serves both as the map key and as
     * the suffix appended to the bundle URL path.
     */
    public static String ICONS_PATH          = "/icons/"; //$NON-NLS-1$
    public static String AS_ICON             = ICONS_PATH + "fb_as_16x16.png"; //$NON-NLS-1$
    public static String BITMAP_ICON         = ICONS_PATH + "fb_bitmap_16x16.png"; //$NON-NLS-1$
    public static String FLA_ICON            = ICONS_PATH + "fb_fla_16x16.png"; //$NON-NLS-1$
    public static String FLV_ICON            = ICONS_PATH + "fb_flv_16x16.png"; //$NON-NLS-1$
    public static String HTML_ICON           = ICONS_PATH + "fb_html_16x16.png"; //$NON-NLS-1$
    public static String JS_ICON             = ICONS_PATH + "fb_js_16x16.png"; //$NON-NLS-1$
    public static String MOV_ICON            = ICONS_PATH + "fb_mov_16x16.png"; //$NON-NLS-1$
    public static String SWF_ICON            = ICONS_PATH + "fb_swf_16x16.png"; //$NON-NLS-1$
    public static String SWZ_ICON            = ICONS_PATH + "fb_swz_16x16.png"; //$NON-NLS-1$
    public static String XML_ICON            = ICONS_PATH + "fb_xml_16x16.png"; //$NON-NLS-1$
    public static String RESOURCE_ICON       = ICONS_PATH + "resources_obj.gif"; //$NON-NLS-1$
    public static String CLOSED_PROJECT_ICON = ICONS_PATH + "closedProject.png"; //$NON-NLS-1$
    public static String SWC_ICON            = ICONS_PATH + "P_SwcFile_N.png"; //$NON-NLS-1$
    public static String FPE_ICON            = ICONS_PATH + "P_Package-Explorer_Sm_N.png"; //$NON-NLS-1$
    public static String ANE_ICON            = ICONS_PATH + "P_ANEFile_N.png"; //$NON-NLS-1$

    /**
     * Constructor
     */
    public FlexPackageExplorerImages()
    {
        // Create the Path to images.
        Path path = new Path(""); //$NON-NLS-1$
        // An empty path resolves to the bundle root itself; FileLocator.find returns null when
        // nothing is found, and the null map means no path substitution overrides.
        URL url = FileLocator.find(ActionScriptPlugin.getDefault().getBundle(), path, null);

        // Without a root URL no locators are registered, so getLocator returns null for every key.
        if (url != null)
        {
            // Create the Image cache.
            String protocol = url.getProtocol();
            // Only protocol, host and path are taken from the URL and passed to each ImageLocator.
            String host = url.getHost();
            String urlPath = url.getPath();

            // Create the various Image Locators.
            fMap.put(AS_ICON, new ImageLocator(AS_ICON, protocol, host, urlPath.concat(AS_ICON)));
            // Each icon path is the root path with the constant appended; for a root path "/p",
            // BITMAP_ICON gives "/p/icons/fb_bitmap_16x16.png".
            fMap.put(BITMAP_ICON, new ImageLocator(BITMAP_ICON, protocol, host, urlPath.concat(BITMAP_ICON)));
            fMap.put(FLA_ICON, new ImageLocator(FLA_ICON, protocol, host, urlPath.concat(FLA_ICON)));
            fMap.put(FLV_ICON, new ImageLocator(FLV_ICON, protocol, host, urlPath.concat(FLV_ICON)));
            fMap.put(HTML_ICON, new ImageLocator(HTML_ICON, protocol, host, urlPath.concat(HTML_ICON)));
            fMap.put(JS_ICON, new ImageLocator(JS_ICON, protocol, host, urlPath.concat(JS_ICON)));
            fMap.put(MOV_ICON, new ImageLocator(MOV_ICON, protocol, host, urlPath.concat(MOV_ICON)));
            fMap.put(SWF_ICON, new ImageLocator(SWF_ICON, protocol, host, urlPath.concat(SWF_ICON)));
            fMap.put(SWZ_ICON, new ImageLocator(SWZ_ICON, protocol, host, urlPath.concat(SWZ_ICON)));
            fMap.put(XML_ICON, new ImageLocator(XML_ICON, protocol, host, urlPath.concat(XML_ICON)));
            fMap.put(RESOURCE_ICON, new ImageLocator(RESOURCE_ICON, protocol, host, urlPath.concat(RESOURCE_ICON)));
            fMap.put(CLOSED_PROJECT_ICON,
                    new ImageLocator(CLOSED_PROJECT_ICON, protocol, host, urlPath.concat(CLOSED_PROJECT_ICON)));
            fMap.put(SWC_ICON, new ImageLocator(SWC_ICON, protocol, host, urlPath.concat(SWC_ICON)));
            fMap.put(FPE_ICON, new ImageLocator(FPE_ICON, protocol, host, urlPath.concat(FPE_ICON)));
            fMap.put(ANE_ICON, new ImageLocator(ANE_ICON, protocol, host, urlPath.concat(ANE_ICON)));
        }
    }

    /**
     * @see com.adobe.flexbuilder.editors.derived.images.IImageProvider#getLocator(java.lang.String)
     */
    public ImageLocator getLocator(String key)
    {
        // Lookup uses string equality, so callers must pass one of the constants above; unknown
        // keys, or any key after a failed bundle lookup, yield null.
        return fMap.get(key);
    }
}
