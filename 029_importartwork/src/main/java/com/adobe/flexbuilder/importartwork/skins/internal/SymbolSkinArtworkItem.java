/*
 * Skin item of kind 1 backed by a SWF file. It parses the symbol name through initialize, reports
 * the file's absolute path, and offers no preview image.
 */
package com.adobe.flexbuilder.importartwork.skins.internal;

import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;

public class SymbolSkinArtworkItem extends SkinArtworkItem implements
		ISkinArtworkItem {

	protected File swfFile;
	
	public SymbolSkinArtworkItem(File swfFile, String name) {
		super(1);
		this.swfFile = swfFile;
		this.initialize(name);
	}

	public IPath getFilePath() {
		return new Path(swfFile.getAbsolutePath());
	}
	public Image getPreview() {
		return null;
	}
	
}
