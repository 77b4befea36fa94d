/*
 * Defines image IDs and image descriptors resolved from the plug-in's icons and $nl$/about
 * folders, plus a helper that fits a shell to an image's opaque pixels. Each descriptor is built
 * once at class initialization by makeDescriptor, which finds the file through getImageURL and
 * UIPlugin.getDefault(). If no file is found, the descriptor falls back to JFace's missing-image
 * descriptor. Because the static fields call UIPlugin.getDefault(), the class must not be
 * initialized before the plug-in instance exists. The five string IDs are the keys UIPlugin uses
 * to register the first five descriptors in its image registry.
 */
package com.adobe.flexbuilder.ui;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Shell;

public class SharedImages {
    
    public static final String ICON_YIELD_ID        = "yield";
    public static final String ICON_CHECK_ID        = "check";
    public static final String ICON_TRIAL_ID        = "trial";
    public static final String IMAGE_ABOUT_ID		= "about";
    public static final String IMAGE_ABOUT_EDU_ID	= "about_edu";
    
    public static final ImageDescriptor ICON_CHECK = makeDescriptor("icons", "C_Checkmark_md.png");
    public static final ImageDescriptor ICON_YIELD = makeDescriptor("icons", "C_Alert_md.png");
    public static final ImageDescriptor ICON_TRIAL = makeDescriptor("icons", "C_Expire_md.png");
    /**
     * $nl$ is a path variable that the platform's find expands to locale-specific folders, so each
     * about image resolves on its own, and a missing one becomes the missing-image descriptor.
     */
    public static final ImageDescriptor IMAGE_ABOUT = makeDescriptor("$nl$/about", "about.bmp");
    public static final ImageDescriptor IMAGE_ABOUT_EDU = makeDescriptor("$nl$/about", "about_edu.bmp");
    public static final ImageDescriptor IMAGE_ABOUT_STD = makeDescriptor("$nl$/about", "about_std.png");
    public static final ImageDescriptor IMAGE_ABOUT_PRM = makeDescriptor("$nl$/about", "about_prm.png");
    
    /**
     * The tab images of the page info section control.
     */
    public static final ImageDescriptor IMAGE_PAGE_CONTROL_BKGND = makeDescriptor("icons/pagecontrol", "page_control_bkgnd.png");
    public static final ImageDescriptor IMAGE_PAGE_CONTROL_BKGND_SELECTED = makeDescriptor("icons/pagecontrol", "page_control_bkgnd_selected.png");
    public static final ImageDescriptor IMAGE_PAGE_CONTROL_BKGND_RIGHT_EDGE = makeDescriptor("icons/pagecontrol", "page_control_right_edge.png");
    public static final ImageDescriptor IMAGE_PAGE_CONTROL_BKGND_LEFT_EDGE = makeDescriptor("icons/pagecontrol", "page_control_left_edge.png");
    public static final ImageDescriptor IMAGE_PAGE_CONTROL_BKGND_LEFT_EDGE_SELECTED = makeDescriptor("icons/pagecontrol", "page_control_left_edge_selected.png");
    public static final ImageDescriptor IMAGE_PAGE_INFO_RIGHT_SELECTED = makeDescriptor("icons/pagecontrol", "page_info_right_selected.png");
    public static final ImageDescriptor IMAGE_PAGE_INFO_RIGHT_NOSELECTED = makeDescriptor("icons/pagecontrol", "page_info_right_noselected.png");
    public static final ImageDescriptor IMAGE_PAGE_INFO_RIGHT_NEXTSELECTED = makeDescriptor("icons/pagecontrol", "page_info_right_nextselected.png");
    
    private static ImageDescriptor makeDescriptor(String prefix, String imageName) {
        try {
            return ImageDescriptor.createFromURL(getImageURL(prefix, imageName));
        } catch (MalformedURLException e) {
            // Returning the placeholder keeps a missing file from throwing inside a static
            // initializer, which would leave the whole class unusable.
            return ImageDescriptor.getMissingImageDescriptor();
        }
    }
    
    public static URL getImageURL(String prefix, String imageName) throws MalformedURLException
    {
        IPath iconPath = new Path(prefix);
        iconPath = iconPath.append(imageName);
        // Plugin.find returns null when no file matches, and that null is turned into
        // MalformedURLException so makeDescriptor has one exception to catch; for example, prefix
        // "icons" and name "C_Checkmark_md.png" give the path icons/C_Checkmark_md.png.
        URL theURL = UIPlugin.getDefault().find(iconPath);
        if (theURL == null) {
            throw new MalformedURLException();
        }
        return theURL;
    }
    /**
     * Shapes the shell to the opaque pixels of the image and shows the image as its background,
     * so the transparent parts of the image are not drawn as part of the window.
     */
    public static void adaptForTransparentImage(Shell shell, Image image)
    {
        ImageData data = image.getImageData();
        // A mask is built only when the image has no per-pixel alpha but has another kind of
        // transparency, such as a transparent pixel; otherwise isOpaque reads alpha or treats
        // every pixel as opaque.
        ImageData mask = (data.alphaData == null && data.getTransparencyType() != SWT.TRANSPARENCY_NONE)
            ? data.getTransparencyMask() : null;
        final Region region = new Region(shell.getDisplay());
        for (int y = 0; y < data.height; y++)
        {
            // Opaque pixels are added as horizontal runs, one rectangle per run.
            int runStart = -1;
            // The loop runs one column past the edge, where opaque is forced to false, so a run
            // still open at the right edge gets closed; for example, opaque pixels at x = 2, 3, 4
            // in a width-5 row add the rectangle (2, y, 3, 1) when x reaches 5.
            for (int x = 0; x <= data.width; x++)
            {
                boolean opaque = x < data.width && isOpaque(data, mask, x, y);
                if (opaque && runStart < 0)
                {
                    runStart = x;
                }
                else if (!opaque && runStart >= 0)
                {
                    region.add(runStart, y, x - runStart, 1);
                    runStart = -1;
                }
            }
        }
        // Pixels outside the region are not part of the shell, so the transparent parts of the
        // background image are never drawn.
        shell.setRegion(region);
        shell.setBackgroundImage(image);
        // A Region holds an operating-system resource that SWT does not free on its own, so it is
        // disposed together with the shell; the image is not disposed here.
        shell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                region.dispose();
            }
        });
    }

    private static boolean isOpaque(ImageData data, ImageData mask, int x, int y)
    {
        // Per-pixel alpha takes priority, and any nonzero alpha counts as opaque, so partly
        // transparent edges stay inside the region; with neither alpha nor a mask, the region
        // covers the whole image.
        if (data.alphaData != null)
            return data.getAlpha(x, y) != 0;
        if (mask != null)
            return mask.getPixel(x, y) != 0;
        return true;
    }
}
