/*
 * Builds a debug icon by drawing a base image and then overlay images picked by bit flags.
 * drawCompositeImage draws the base, then the corner overlays in a fixed order: bottom-left,
 * bottom-right, top-right, top-left. Where overlays overlap, later ones paint over earlier ones.
 * equals and hashCode depend only on the base image and the flags.
 */
package com.adobe.flexbuilder.debug.ui.images;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class FlexDebugImageDescriptor extends CompositeImageDescriptor
{
	/**
	 * Each flag is a distinct power of two so flags can be OR-ed together. For example, ENABLED |
	 * WATCHPOINT is 258, and each draw method tests its flags with a bitwise AND.
	 */
	public static final int INSTANTIATED = 1;
	public static final int ENABLED = 2;
	public static final int ERROR = 4;
	public static final int CONST = 8;
	public static final int STATIC = 16;
	public static final int DYNAMIC = 32;
	public static final int GETTER = 64;
	public static final int CONDITIONAL = 128;
	public static final int WATCHPOINT = 256;

	private ImageDescriptor fBaseImage;
	private int fFlags;
	private Point fSize;

	public FlexDebugImageDescriptor(ImageDescriptor baseImage, int flags)
	{
		setBaseImage(baseImage);
		setFlags(flags);
	}

	/**
	 * @see CompositeImageDescriptor#getSize()
	 */
	protected Point getSize()
	{
		// The size is taken from the base image once and cached. If the image data is null, fSize
		// stays null and the lookup is retried on the next call.
		if (fSize == null)
		{
			ImageData data = getBaseImage().getImageData();
			if (data != null)
				setSize(new Point(data.width, data.height));
		}
		return fSize;
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof FlexDebugImageDescriptor))
			return false;
		FlexDebugImageDescriptor other= (FlexDebugImageDescriptor)object;
		return (getBaseImage().equals(other.getBaseImage()) && getFlags() == other.getFlags());
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Equal descriptors share a base image and flags, so they always hash alike. For example,
		// a base hash of 0x10 with flags 2 gives 0x12.
		return getBaseImage().hashCode() | getFlags();
	}

	/**
	 * @see CompositeImageDescriptor#drawCompositeImage(int, int)
	 */
	protected void drawCompositeImage(int width, int height)
	{
		ImageData bg = getBaseImage().getImageData();
		if (bg == null)
		{
			// If the base image data cannot be loaded, CompositeImageDescriptor's
			// DEFAULT_IMAGE_DATA is drawn instead.
			bg = DEFAULT_IMAGE_DATA;
		}
		drawImage(bg, 0, 0);
		drawOverlays();
	}

	protected void drawOverlays()
	{
		drawBottomLeft();
		drawBottomRight();
		drawTopRight();
		drawTopLeft();
	}

	/**
	 * Bottom-left overlays line up left to right along the bottom edge, with x advancing by each
	 * overlay's width.
	 */
	protected void drawBottomLeft()
	{
		int flags = getFlags();
		int x = 0;
		int y = 0;
		ImageData data = null;
		Point size = getSize();

		// ENABLED only chooses which installed overlay to use; without INSTANTIATED, nothing is
		// drawn for it.
		if((flags & INSTANTIATED) != 0)
		{
			if((flags & ENABLED) != 0){
				Image image = FlexImageDatabase.get("ovr16/installed_ovr.gif"); //$NON-NLS-1$
				if(image != null){
					data = image.getImageData();
				}

			}
			else{
				Image image = FlexImageDatabase.get("ovr16/installed_ovr_disabled.gif"); //$NON-NLS-1$
				if(image != null){
					data = image.getImageData();
				}
			}

			if (data != null)
			{
				// Subtracting the overlay height from the icon height aligns its bottom edge. For
				// a 16x16 icon and a 7x8 overlay, y is 8 and the next overlay starts at x = 7.
				y = size.y - data.height;
				drawImage(data, x, y);
				x += data.width;
			}
		}

		if ((flags & ERROR) != 0)
		{
			data = DebugUITools.getImage("IMG_OVR_ERROR").getImageData(); //$NON-NLS-1$
			// When the error overlay is the first at the bottom-left, it is shifted in by one
			// pixel.
			if(x == 0){
				x = 1;
			}
			y = size.y - data.height;
			drawImage(data, x, y);
			x += data.width;
		}

		if ((flags & GETTER) != 0)
		{
			Image image = FlexImageDatabase.get("gettersetter"); //$NON-NLS-1$
			data = image.getImageData();
			if (data != null)
			{
				y = size.y - data.height;
				drawImage(data, x, y);
				x += data.width;
			}
		}
	}

	protected void drawBottomRight()
	{
		int flags = getFlags();
		Point size = getSize();
		// Bottom-right overlays step up and to the left from the corner. In a 16x16 icon, a 7x8
		// watchpoint overlay lands at (9,8), and a 7x8 const overlay after it lands at (2,0).
		int x = size.x;
		int y = size.y;
		ImageData data = null;

		if ((flags & WATCHPOINT) != 0)
		{
			Image image = FlexImageDatabase.get("ovr16/watchpoint_ovr.gif"); //$NON-NLS-1$
			data = image.getImageData();
			if (data != null)
			{
				x -= data.width;
				y -= data.height;
				drawImage(data, x, y);
			}
		}

		if ((flags & CONST) != 0)
		{
            Image image = FlexImageDatabase.get("const_var_over"); //$NON-NLS-1$
            data = image.getImageData();
			if (data != null)
			{
				x -= data.width;
				y -= data.height;
				drawImage(data, x, y);
			}
		}
	}

	protected void drawTopRight()
	{
		int flags = getFlags();
		Point size = getSize();
		// Top-right overlays line up right to left along the top edge, each moving x left by its
		// own width.
		int x = size.x;
		ImageData data = null;

		if ((flags & STATIC) != 0)
		{
			Image image = FlexImageDatabase.get("staticOL"); //$NON-NLS-1$
			data = image.getImageData();
			if (data != null)
			{
				x -= data.width;
				drawImage(data, x, 0);
			}
		}

		if ((flags & DYNAMIC) != 0)
		{
			Image image = FlexImageDatabase.get(FlexDebugImages.IMG_OVR_DYNAMIC_ID);
			data = image.getImageData();
			if (data != null)
			{
				x -= data.width;
				drawImage(data, x, 0);
			}
		}
	}

	protected void drawTopLeft()
	{
		int flags = getFlags();
		ImageData data = null;

		if ((flags & CONDITIONAL) != 0)
		{
			Image image = FlexImageDatabase.get("ovr16/conditional_ovr.gif"); //$NON-NLS-1$
			data = image.getImageData();
			if (data != null)
			{
				// The conditional overlay sits at the origin. Because it is drawn last, it covers
				// anything else there.
				drawImage(data, 0, 0);
			}
		}
	}

	protected ImageDescriptor getBaseImage() {
		return fBaseImage;
	}

	protected void setBaseImage(ImageDescriptor baseImage) {
		fBaseImage = baseImage;
	}

	protected int getFlags()
	{
		return fFlags;
	}

	protected void setFlags(int flags)
	{
		fFlags = flags;
	}

	protected void setSize(Point size)
	{
		fSize = size;
	}
}
