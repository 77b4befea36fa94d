/*
 * Builds an icon that carries an error or warning overlay for a status code. The constructor picks
 * the overlay id for ERROR or WARNING and wraps the base image in an OverlayImageDescriptor at
 * quadrant 2, sized to the base image. Other statuses keep the base descriptor as is. Drawing then
 * paints the chosen descriptor at the origin, and the size is read from its image data.
 */
package com.adobe.flexide.editorcore.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class StatusOverlayImageDescriptor extends CompositeImageDescriptor
{
    /**
     * ctor.
     *
     * @param baseImageDescriptor The base image for the overlay.
     * @param status The status yielding the overlay.
     */
    public StatusOverlayImageDescriptor(
        ImageDescriptor baseImageDescriptor,
        int status)
    {
        String statusImageID;
        // Reads the base image data at once to fix the overlay's canvas size, so a null base
        // descriptor fails here.
        ImageData imageData = baseImageDescriptor.getImageData();
        final Point imageSize = new Point(imageData.width, imageData.height);


        switch (status)
        {
            case IStatus.ERROR:
                statusImageID = "errorOverlay"; //$NON-NLS-1$
                break;

            case IStatus.WARNING:
                statusImageID = "warningOverlay"; //$NON-NLS-1$
                break;

            // INFO, OK and CANCEL fall through to the default, so they get no overlay.
            case IStatus.INFO:
            case IStatus.OK:
            case IStatus.CANCEL:
                
            default:
                statusImageID = null;
                break;
        }
        if (statusImageID != null)
        {
            ImageDescriptor statusImageDescriptor =
                FlexImageDatabase.getDescriptor(statusImageID);
            // Quadrant 2 places the overlay at x 0 and y equal to base height minus overlay
            // height. A 16x16 base with a 7x8 overlay puts it at (0, 8).
            this.m_imageDescriptor =
                new OverlayImageDescriptor(baseImageDescriptor, imageSize,
                        statusImageDescriptor, 2);
        }
        else
        {
            m_imageDescriptor = baseImageDescriptor;
        }
    }

    /*
     * CompositeImageDescriptor
     */
    /**
     * Draw the composite image by drawing the base image and the overlays.
     *
     * @param width
     * @param height
     */
    protected void drawCompositeImage(int width, int height)
    {
        ImageData baseImageData = this.m_imageDescriptor.getImageData();
        // The overlay is already composed into m_imageDescriptor, so one draw at the origin covers
        // base and overlay.
        drawImage(baseImageData, 0, 0);
    }

    /*
     * @see CompositeImageDescriptor#getSize()
     */
    protected Point getSize()
    {
        // Size is recomputed from fresh image data on each call rather than stored.
        ImageData baseImageData = this.m_imageDescriptor.getImageData();
        return new Point(baseImageData.width, baseImageData.height);
    }

    /** Base image descriptor for the overlay.*/
    private final ImageDescriptor m_imageDescriptor;
}
