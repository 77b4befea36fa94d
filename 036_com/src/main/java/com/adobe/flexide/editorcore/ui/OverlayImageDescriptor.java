package com.adobe.flexide.editorcore.ui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Draws a base image with one overlay in a corner quadrant: 0 top left, 1 top right, 2 bottom
 * left, 3 bottom right. Corners are measured from imageSize, not from the base image's own size.
 */
public class OverlayImageDescriptor extends CompositeImageDescriptor
{
    /**
     * Create an image data descriptor by overlaying the given overlay image
     * descriptor on the base image.
     * 
     * @param baseImageDescriptor The base image.
     * @param imageSize Base image size.
     * @param overlay The overlay to apply.
     * @param quadrant The quad in which the overlay is to be placed.
     */
    public OverlayImageDescriptor(ImageDescriptor baseImageDescriptor,
        Point imageSize, ImageDescriptor overlay, int quadrant)
    {
        this.baseImageDescriptor        = baseImageDescriptor;
        this.overlayDescriptor          = overlay;
        this.imageSize                  = imageSize;
        this.quadrant                   = quadrant;
    }

    /**
     * Draw the composite image by drawing this base image and overlays.
     * 
     * @param width
     * @param height
     */
    protected void drawCompositeImage(int width, int height)
    {
        ImageData ideBaseImageData;
        ImageData overlayImageData;

        if (this.baseImageDescriptor == null)
        {
            // With no base descriptor, the default image data inherited from ImageDescriptor is
            // drawn instead.
            ideBaseImageData = DEFAULT_IMAGE_DATA;
        }
        else
        {
            ideBaseImageData = this.baseImageDescriptor.getImageData();
        }

        // Draw the IDE base image.
        drawImage(ideBaseImageData, 0, 0);

        if (this.overlayDescriptor != null)
        {
            overlayImageData = this.overlayDescriptor.getImageData();
        }
        else
        {
            // With no overlay descriptor, only the base image is drawn.
            return;
        }

        // Draw the specified component image in the appropriate quad.
        switch(quadrant)
        {
            // A quadrant outside 0 to 3 matches no case, so only the base image is drawn.
            case 0:
                drawImage(overlayImageData, 0, 0);
                break;

            case 1:
                // Right-aligns the overlay. For a 16x16 size and a 7x8 overlay, x = 16 - 7 = 9.
                drawImage(overlayImageData,
                    imageSize.x - overlayImageData.width, 0);
                break;

            case 2:
                // Bottom-aligns the overlay. For a 16x16 size and a 7x8 overlay, y = 16 - 8 = 8.
                drawImage(overlayImageData, 0,
                    imageSize.y - overlayImageData.height);
                break;

            case 3:
                drawImage(overlayImageData,
                    imageSize.x - overlayImageData.width,
                    imageSize.y - overlayImageData.height);
                break;
        }
    }

    /*
     * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
     */
    protected Point getSize()
    {
        // The composite takes the size passed to the constructor, whatever size the base image
        // has.
        return imageSize;
    }

    /*
     * Object impl.
     */
    /*
     * @see Object#equals(Object)
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (obj == null)
        {
            return false;
        }

        if (obj instanceof OverlayImageDescriptor)
        {
            OverlayImageDescriptor other = (OverlayImageDescriptor) obj;

            // Descriptors and size are compared by reference here, not with equals.
            if (this.baseImageDescriptor != other.baseImageDescriptor)
            {
                return false;
            }

            if (this.overlayDescriptor != other.overlayDescriptor)
            {
                return false;
            }

            if (this.imageSize != other.imageSize)
            {
                return false;
            }

            if (this.quadrant != other.quadrant)
            {
                return false;
            }

            return true;
        }

        return false;
    }

    /*
     * @see Object#hashCode()
     */
    public int hashCode()
    {
        // Null descriptors contribute 0. imageSize is dereferenced here and during drawing, so it
        // is expected to be non-null.
        return
        (baseImageDescriptor == null ? 0 : baseImageDescriptor.hashCode()) +
        imageSize.hashCode()                                   +
        (overlayDescriptor == null ? 0 : overlayDescriptor.hashCode()) +
        quadrant;
    }

    /** IDE base image descriptor. */
    private ImageDescriptor baseImageDescriptor;

    /** Overlay image. */
    private ImageDescriptor overlayDescriptor;

    /** Image size. */
    private Point           imageSize;

    /** Quadrant to place overlay. */
    private final int       quadrant;

}
