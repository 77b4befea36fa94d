package com.adobe.flexbuilder.importartwork.skins.internal;

import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;

/**
 * ISkinArtworkItem whose type is ISkinArtworkItem.KIND_CLASS
 */
public class ClassReferenceSkinArtworkItem extends SkinArtworkItem implements
		ISkinArtworkItem {

	protected File swcFile;

	/**
	 * Ctor for SkinArtworkItem.KIND_CLASS, needs to know the SWC in which this
	 * class will be delivered into
	 */
	public ClassReferenceSkinArtworkItem(File swcFile, String className) {
		// The kind must be passed up before initialize runs, because initialize works on the
		// inherited state.
		super(KIND_CLASS);
		this.swcFile = swcFile;
		initialize(className);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.internal.SkinArtworkItem#getFilePath()
	 */
	public IPath getFilePath() {
		// Throws if swcFile is null, because no null check is made here.
		return new Path(swcFile.getAbsolutePath());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem#getPreview()
	 */
	public Image getPreview() {
		return null;
	}

}
