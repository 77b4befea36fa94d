/*
 * Builds one icon by painting a base image and then small overlay images picked by bit flags. The
 * constructor stores the base descriptor and the flag mask. When an image is created,
 * CompositeImageDescriptor calls getSize and drawCompositeImage. drawCompositeImage paints the
 * base, then drawOverlays places the instantiation and error marks along the bottom-left and the
 * getter, const, static and dynamic marks along the top-right. The size comes from the base image
 * data the first time it is found, then stays cached.
 */
package com.adobe.flexbuilder.debug.ui.images;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Image descriptor that draws overlay icons on top of a base image.
 */
public class FlexImageDescriptor extends CompositeImageDescriptor
{
    // Overlay flags
    public final static int INSTANTIATED = 0x0001;
    /**
     * Flag values are single bits combined with | into one mask, and each bit selects one overlay.
     * ENABLED is only read when INSTANTIATED is set, where it picks the enabled or disabled
     * instantiation icon.
     */
    public final static int ENABLED = 0x0002;
    public final static int ERROR = 0x0004;
    public final static int CONST = 0x0008;
    public final static int STATIC = 0x0010;
    public final static int DYNAMIC = 0x0020;
    public final static int GETTER = 0x0040;
    
    private ImageDescriptor fBaseImage;
    private int fFlags;
    /**
     * Stays null until getSize finds base image data. After that it is reused and never
     * recomputed.
     */
    private Point fSize;
    
    /**
     * Create a new FlexImageDescriptor
     */
    public FlexImageDescriptor(ImageDescriptor baseImage, int flags)
    {
        setBaseImage(baseImage);
        setFlags(flags);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
     */
    protected Point getSize()
    {
        // If the base descriptor yields no image data, fSize stays null, null is returned, and the
        // lookup is tried again on the next call.
        if (fSize == null)
        {
            ImageData data = getBaseImage().getImageData();
            if (data != null)
            {
                setSize(new Point(data.width, data.height));
            }
        }
        return fSize;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof FlexImageDescriptor))
            return false;
        
        FlexImageDescriptor other = (FlexImageDescriptor) object;
        // Equal only when the base descriptors are equal and the flag masks match bit for bit.
        if (getBaseImage().equals(other.getBaseImage()) && getFlags() == other.getFlags())
            return true;
        return false;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Equal objects share a base and a mask, so they get equal hashes. Different masks may
        // still collide after the OR.
        return getBaseImage().hashCode() | getFlags();
    }
    
    protected void drawCompositeImage(int width, int height)
    {
        ImageData bg = getBaseImage().getImageData();
        // DEFAULT_IMAGE_DATA, inherited from CompositeImageDescriptor, stands in when the base
        // gives no data.
        if (bg == null)
            bg = DEFAULT_IMAGE_DATA;
        drawImage(bg, 0, 0);
        // Overlays are drawn after the base so that they paint on top of it.
        drawOverlays();
    }
    
    protected void drawOverlays()
    {
        drawBottomLeft();
        drawTopRight();
    }
    
    protected void drawBottomLeft()
    {   
        int flags = getFlags();
        // x moves rightward along the bottom edge, so later icons sit after earlier ones.
        int x = 0;
        int y = 0;
        ImageData data = null;
        Point size = getSize();
        
        // draw instantiation icon
        if ((flags & INSTANTIATED) != 0)
        {
            if ((flags & ENABLED) != 0)
            {
                Image image = FlexImageDatabase.get("ovr16/installed_ovr.gif"); //$NON-NLS-1$
                if (image != null)
                    data = image.getImageData();
            }
            else
            {
                Image image = FlexImageDatabase.get("ovr16/installed_ovr_disabled.gif"); //$NON-NLS-1$
                if (image != null)
                    data = image.getImageData();
            }
            
            if (data != null)
            {
                // Anchors the icon to the bottom edge. For a 16x16 base and an 8-pixel-tall
                // overlay, y = 16 - 8 = 8. x then grows by the overlay width, so the error icon
                // lands to its right.
                y = size.y - data.height;
                drawImage(data, x, y);
                x += data.width;
            }
        }
        
        // draw error icon
        if ((flags & ERROR) != 0)
        {
            data = DebugUITools.getImage("IMG_OVR_ERROR").getImageData(); //$NON-NLS-1$
            // With no instantiation icon drawn, the error icon starts one pixel in from the left
            // edge.
            if (x == 0)
                x = 1;
            
            y = size.y - data.height;
            drawImage(data, x, y);
        }
    }
    
    protected void drawTopRight()
    {
        int flags = getFlags();
        Point size = getSize();
        // x starts at the right edge and moves left by each drawn overlay's width. The marks
        // therefore stack right to left as getter, const, static, dynamic. For a 16-pixel base
        // with a 7-pixel getter, x = 9, and a 5-pixel const icon then makes x = 4.
        int x = size.x;
        ImageData data = null;
        
        // draw getter
        if ((flags & GETTER) != 0)
        {
            Image image = FlexImageDatabase.get("ovr16/getter_ovr.gif"); //$NON-NLS-1$
            data = image.getImageData();
            if (data != null)
            {
                x -= data.width;
                drawImage(data, x, 0);
            }
        }
        
        // draw const
        if ((flags & CONST) != 0)
        {
            Image image = FlexImageDatabase.get("ovr16/const_ovr.gif"); //$NON-NLS-1$
            data = image.getImageData();
            if (data != null)
            {
                x -= data.width;
                drawImage(data, x, 0);
            }
        }

        // draw static
        if ((flags & STATIC) != 0)
        {
            Image image = FlexImageDatabase.get("ovr16/static_ovr.gif"); //$NON-NLS-1$
            data = image.getImageData();
            if (data != null)
            {
                x -= data.width;
                drawImage(data, x, 0);
            }
        }

        // draw dynamic
        if ((flags & DYNAMIC) != 0)
        {
            Image image = FlexImageDatabase.get("ovr16/dynamic_ovr.gif"); //$NON-NLS-1$
            data = image.getImageData();
            if (data != null)
            {
                x -= data.width;
                drawImage(data, x, 0);
            }
        }
    }
    
    protected ImageDescriptor getBaseImage()
    {
        return fBaseImage;
    }
    
    protected void setBaseImage(ImageDescriptor baseImage)
    {
        fBaseImage = baseImage;
    }

    protected int getFlags()
    {
        return fFlags;
    }

    protected void setFlags(int flags)
    {
        // The mask is not checked. Bits with no overlay draw nothing, but they still affect equals
        // and hashCode.
        this.fFlags = flags;
    }
    
    protected void setSize(Point size)
    {
        fSize = size;
    }
}
