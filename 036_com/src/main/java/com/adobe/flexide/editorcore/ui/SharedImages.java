/*
 * Maps image ids to ImageLocators built once in the constructor, and getLocator answers lookups
 * from that map. Each block finds an icon folder in the plugin bundle with FileLocator. It then
 * builds locators from the folder URL's protocol and host, plus its path joined with a file name.
 * When a folder is not found, its ids are never added, and getLocator returns null for them. Two
 * entries come from create, which uses the bundle-relative name as the path instead.
 * getProblemDecoratedImage is separate: it overlays an error or warning marker on an image passed
 * in.
 */
package com.adobe.flexide.editorcore.ui;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;
import com.adobe.flexide.editorcore.EditorCore;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * A set of shared images, cached for faster display.
 */
@SuppressWarnings("nls")
public class SharedImages implements IImageProvider
{
	/**
	 * Keys are either ids such as "mxmlTag" or plain file names (CSS rule, tag_18_18,
	 * invalidNode). Values may be null when create found no file.
	 */
	private HashMap<String, ImageLocator> fMap = new HashMap<String, ImageLocator>();
	
    /**
     * Returns null when the bundle has no such file. Unlike the constructor's entries, the locator
     * id and its path are both the bundle-relative name given.
     */
    private static ImageLocator create(final String name)
    {
        final Bundle bundle = EditorCore.getDefault().getBundle();
        final URL url = FileLocator.find(bundle, new Path(name), null);
        return url == null ? null : new ImageLocator(
            name,
            url.getProtocol(),
            url.getHost(),
            name); // the bundle-relative name is used as the path
    }
    
	public SharedImages()
	{
		final Bundle bundle = EditorCore.getDefault().getBundle();
        final String workFilesDir = "icons/project/obj/"; 
        URL url = FileLocator.find(bundle, new Path(workFilesDir), null);
        
        final String mxmlDir = "icons/mxml/"; 
        url = FileLocator.find(bundle, new Path(mxmlDir), null);

        // If root is "/icons/mxml/", the tag locator's path becomes "/icons/mxml/mxml_tag.gif".
        // The same joining applies to every entry in this block.
        if (url != null)
        {
            final String scheme = url.getProtocol();
            final String host   = url.getHost();
            final String root   = url.getPath();
            fMap.put(ICON_MXML_TAG_ID, new ImageLocator(ICON_MXML_TAG_ID, scheme, host, root + "mxml_tag.gif"));
            fMap.put(ICON_MXML_SPARK_TAG_ID, new ImageLocator(ICON_MXML_SPARK_TAG_ID, scheme, host, root + "spark_tag.gif"));
            fMap.put(ICON_MXML_ATTRIBUTE_EVENT_ID, new ImageLocator(ICON_MXML_ATTRIBUTE_EVENT_ID, scheme, host, root + "C_Event_md.png"));
            fMap.put(ICON_MXML_ATTRIBUTE_EFFECT_ID, new ImageLocator(ICON_MXML_ATTRIBUTE_EFFECT_ID, scheme, host, root + "C_Effect_md.png"));
            fMap.put(ICON_MXML_VALUE_ID, new ImageLocator(ICON_MXML_VALUE_ID, scheme, host, root + "value.gif"));
            fMap.put(ICON_MXML_STATE_ID, new ImageLocator(ICON_MXML_STATE_ID, scheme, host, root + "state.gif"));
            fMap.put(ICON_MXML_SKIN_ID, new ImageLocator(ICON_MXML_SKIN_ID, scheme, host, root + "P_NewSkin_Sm_N.png"));
            fMap.put(ICON_MXML_ITEM_RENDERER_ID, new ImageLocator(ICON_MXML_ITEM_RENDERER_ID, scheme, host, root + "P_ItemRendererMxmlCodeHints_Sm_N.png"));
        }
        
        final String codecompletionDir = "icons/contentassist/"; 
        url = FileLocator.find(bundle, new Path(codecompletionDir), null);
        if (url != null)
        {
            final String scheme = url.getProtocol();
            final String host   = url.getHost();
            final String root   = url.getPath();
            fMap.put(ICON_METADATA_ID, new ImageLocator(ICON_METADATA_ID, scheme, host, root + "P_MetadataCodeCompletion_Sm_N.png"));
        }       

        // FileLocator expands "$nl$" to search locale-specific variants of "/icons/css/" before
        // the plain folder.
        final String cssDir = "$nl$" + ICONS_DIRECTORY + "css/"; 
        url = FileLocator.find(bundle, new Path(cssDir), null);
        if (url != null)
        {
            final String scheme = url.getProtocol();
            final String host   = url.getHost();
            final String root   = url.getPath();
            // ICON_CSS_RULE serves as both the map key and the file name appended to the folder
            // path.
            fMap.put(ICON_CSS_RULE, new ImageLocator(ICON_CSS_RULE, scheme, host, root + ICON_CSS_RULE));
            fMap.put(ICON_CSS_PROPERTY_ID, new ImageLocator(ICON_CSS_PROPERTY_ID, scheme, host, root + "C_Style_md.png"));
            fMap.put(ICON_CSS_VALUE_ID, new ImageLocator(ICON_CSS_VALUE_ID, scheme, host, root + "values.gif"));            
        }

        final String outlineDir = "$nl$" + ICONS_DIRECTORY + "outline/"; 
        url = FileLocator.find(bundle, new Path(outlineDir), null);
        if (url != null)
        {
            final String scheme = url.getProtocol();
            final String host   = url.getHost();
            final String root   = url.getPath();
            // TAG_18_18 and INVALID_NODE are likewise both the key and the file name.
            fMap.put(TAG_18_18, new ImageLocator(TAG_18_18, scheme, host, root + TAG_18_18));
            
            fMap.put(INVALID_NODE, new ImageLocator(INVALID_NODE, scheme, host, root + INVALID_NODE));
        }

        
        
        // A null locator may be stored here when the file is absent; getLocator still returns null
        // for it.
        fMap.put(DEVICE, create(DEVICE));
        fMap.put(OBJECT_LIBRARIES, create(OBJECT_LIBRARIES));
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.derived.images.IImageProvider#getLocator(java.lang.String)
	 */
	public ImageLocator getLocator(String locatorId)
	{
        Object locater = fMap.get(locatorId);
		// The instanceof test turns both an absent key and a stored null into a null result.
		return (locater instanceof ImageLocator) ? (ImageLocator)locater : null; 
	}
	
    private static final String ICONS_DIRECTORY   =   "/icons/";        //$NON-NLS-1$

    private static final String FULL_DIRECTORY    =   ICONS_DIRECTORY + "project/";           //$NON-NLS-1$

    private static final String OBJECT_DIRECTORY  =   FULL_DIRECTORY + "obj/";                //$NON-NLS-1$

    /**
     * The constants resolve to "/icons/project/obj/library_obj.gif", and DEVICE resolves to
     * "/icons/project/obj/DeviceIcon9x16.png".
     */
    public static final String OBJECT_LIBRARIES   =   OBJECT_DIRECTORY + "library_obj.gif"; //$NON-NLS-1$ 
    
    public static final String DEVICE = OBJECT_DIRECTORY + "DeviceIcon9x16.png"; //$NON-NLS-1$
    
    public static final String ICON_MXML_TAG_ID       = "mxmlTag";   //$NON-NLS-1$
    public static final String ICON_MXML_SPARK_TAG_ID       = "sparkTag";   //$NON-NLS-1$
    public static final String ICON_MXML_ATTRIBUTE_EVENT_ID     = "event"; //$NON-NLS-1$
    public static final String ICON_MXML_VALUE_ID       = "value";          //$NON-NLS-1$
    public static final String ICON_MXML_ATTRIBUTE_EFFECT_ID    = "effect"; //$NON-NLS-1$
    public static final String ICON_MXML_STATE_ID       = "state";          //$NON-NLS-1$
    public static final String ICON_MXML_SKIN_ID        = "skin";           //$NON-NLS-1$
    public static final String ICON_MXML_ITEM_RENDERER_ID = "itemRenderer"; //$NON-NLS-1$
    
    public static final String ICON_METADATA_ID       		= "metadata";    //$NON-NLS-1$
    public static final String TAG_18_18       				= "tag_18_18.jpg";    //$NON-NLS-1$
    public static final String INVALID_NODE   = "invalidNode.gif"; //$NON-NLS-1$

    
    // CSS DATA 
    
    
    public static final String ICON_CSS_RULE       = "C_StyleRule_md.png";      //$NON-NLS-1$
    public static final String ICON_CSS_PROPERTY_ID    = "cssProp";   //$NON-NLS-1$
    public static final String ICON_CSS_VALUE_ID       = "cssValue";  //$NON-NLS-1$

    /**
     * Finds problem markers on the resource, including subtypes, down to the given depth, and
     * keeps the highest severity among errors and warnings only. For example, one warning plus one
     * error gives the error overlay. Info markers are ignored. The image is returned unchanged for
     * a null resource, no markers, only info markers, or a CoreException.
     */
    public static Image getProblemDecoratedImage(Image image, IResource resource, int depth) {
        if (resource == null)
            return image;
        try {
            IMarker[] markers = resource.findMarkers(IMarker.PROBLEM, true, depth);
            if (markers.length > 0) {
                // Zero means none found yet. Only error or warning values can raise it, and error
                // outranks warning.
                int highestseverity = 0;
                for (int i = 0; i < markers.length; i++) {
                    int attributeValue = markers[i].getAttribute(IMarker.SEVERITY, 0);
                    if (attributeValue == IMarker.SEVERITY_ERROR || attributeValue == IMarker.SEVERITY_WARNING) {
                        if (attributeValue > highestseverity) {
                            highestseverity = attributeValue;
                        }
                    }
                }

                if (highestseverity == IMarker.SEVERITY_ERROR ||
                        highestseverity == IMarker.SEVERITY_WARNING) {
                    String keyMetadata = null;
                    switch (highestseverity) {
                    case IMarker.SEVERITY_WARNING:
                        keyMetadata = "warningOverlay";
                        break;

                    case IMarker.SEVERITY_ERROR:
                        keyMetadata = "errorOverlay";
                        break;
                    }
                    // quadrant 2 is the bottom left corner
                    ImageOverlay overlayKey = new ImageOverlay(keyMetadata, 2);
                    // The overlaid image replaces the one returned to the caller.
                    image = FlexImageDatabase.getOverlayImage(new ImageOverlay[] { overlayKey }, image);
                }

            }
        } catch (CoreException e) {

        }
        return image;
    }
}
