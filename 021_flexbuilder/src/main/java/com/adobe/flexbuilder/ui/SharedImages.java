package com.adobe.flexbuilder.ui;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;

public class SharedImages {
    
    public static final String ICON_YIELD_ID        = "yield";
    public static final String ICON_CHECK_ID        = "check";
    public static final String ICON_TRIAL_ID        = "trial";
    public static final String IMAGE_ABOUT_ID		= "about";
    public static final String IMAGE_ABOUT_EDU_ID	= "about_edu";
    
    /**
     * These descriptors are built when the class loads, so the plugin returned by
     * UIPlugin.getDefault() must already exist by then.
     */
    public static final ImageDescriptor ICON_CHECK = makeDescriptor("icons", "C_Checkmark_md.png");
    public static final ImageDescriptor ICON_YIELD = makeDescriptor("icons", "C_Alert_md.png");
    public static final ImageDescriptor ICON_TRIAL = makeDescriptor("icons", "C_Expire_md.png");
    /**
     * The $nl$ segment lets the platform pick a locale-specific about image.
     */
    public static final ImageDescriptor IMAGE_ABOUT = makeDescriptor("$nl$/about", "about.bmp");
    public static final ImageDescriptor IMAGE_ABOUT_EDU = makeDescriptor("$nl$/about", "about_edu.bmp");
    
    private static ImageDescriptor makeDescriptor(String prefix, String imageName) {
        try {
            return ImageDescriptor.createFromURL(getImageURL(prefix, imageName));
        } catch (MalformedURLException e) {
            // An image that cannot be found gives the missing-image descriptor, so a bad path
            // shows a placeholder instead of throwing.
            return ImageDescriptor.getMissingImageDescriptor();
        }
    }
    
    public static URL getImageURL(String prefix, String imageName) throws MalformedURLException
    {
        IPath iconPath = new Path(prefix);
        iconPath = iconPath.append(imageName);
        // For example, prefix "icons" and name "C_Alert_md.png" resolve to icons/C_Alert_md.png
        // inside this plugin.
        URL theURL = UIPlugin.getDefault().find(iconPath);
        // A missing resource is reported as MalformedURLException so callers handle one exception
        // type for both failures.
        if (theURL == null) {
            throw new MalformedURLException();
        }
        return theURL;
    }
}
