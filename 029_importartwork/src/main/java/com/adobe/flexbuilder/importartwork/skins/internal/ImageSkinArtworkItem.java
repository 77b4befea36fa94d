/*
 * Wraps one image file as a bitmap-kind skin item. Its name comes from the file name and its path
 * from the file's absolute location, and it supplies no preview image.
 */
package com.adobe.flexbuilder.importartwork.skins.internal;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;

public class ImageSkinArtworkItem extends SkinArtworkItem {

	protected File imageFile;

	/**
	 * Ctor for SkinArtworkItem.KIND_BITMAP
	 */
	public ImageSkinArtworkItem(File imageFile) {
		super(KIND_BITMAP);
		this.imageFile = imageFile;
		// Only the file name is passed, so icon1.png under /art gets the name icon1.png.
		initialize(imageFile.getName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem#getPreview()
	 */
	public Image getPreview() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.internal.SkinArtworkItem#getFilePath()
	 */
	public IPath getFilePath() {
		return new Path(imageFile.getAbsolutePath());
	}

}
