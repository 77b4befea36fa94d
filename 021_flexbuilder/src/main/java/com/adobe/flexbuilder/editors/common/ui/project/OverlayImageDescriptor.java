/*
 * Paints a base image and then an optional overlay into a composite whose size the caller
 * supplies, for use where JFace expects an ImageDescriptor. Both images sit at the top-left
 * corner. The overlay is drawn second, so it covers the base.
 */
package com.adobe.flexbuilder.editors.common.ui.project;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class OverlayImageDescriptor extends CompositeImageDescriptor
{
	private Point imageSize;
	private Image image;
	private ImageDescriptor overlayDescriptor;

	/**
	 * Creates a descriptor that draws the overlay on top of the base image.
	 */
	public OverlayImageDescriptor(Image image, Point imageSize, ImageDescriptor overlayDescriptor)
	{
		this.image = image;
		this.overlayDescriptor = overlayDescriptor;
		this.imageSize = imageSize;
	}

	protected void drawCompositeImage(int width, int height)
	{
		// A null base image falls back to the descriptor's default image data, so the overlay
		// still has something under it.
		ImageData imageData = image == null ? DEFAULT_IMAGE_DATA : image.getImageData();

        drawImage(imageData, 0, 0);

        if (overlayDescriptor == null)
		{
			return;
		}

        ImageData id = overlayDescriptor.getImageData();

        drawImage(id, 0, 0);
	}

	protected Point getSize()
	{
		return imageSize;
	}

	/**
	 * Fields are compared with !=, so descriptors are equal only when they hold the same Image,
	 * overlay and Point objects. Two Points with equal coordinates do not match.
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
			OverlayImageDescriptor otherDescriptor = (OverlayImageDescriptor)obj;

			if (image != otherDescriptor.image)
			{
				return false;
			}
			if (overlayDescriptor != otherDescriptor.overlayDescriptor)
			{
				return false;
			}
			if (imageSize != otherDescriptor.imageSize)
			{
				return false;
			}

			return true;
		}

		return false;
	}

	public int hashCode()
	{
		return (image == null ? 0 : image.hashCode()) + imageSize.hashCode()
				+ (overlayDescriptor == null ? 0 : overlayDescriptor.hashCode());
	}
}
