package com.adobe.flexbuilder.importartwork.skins.internal;

import com.adobe.flexbuilder.importartwork.ImportArtworkPlugin;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Concrete implementation of a skin artwork file that contains an actual folder
 * with bitmaps
 */
public class BitmapsFolderSkins implements ISkinArtworkFile {

	protected File bitmapsFolder;

	/**
	 * Represents a Folder of skinnable bitmaps
	 * 
	 * @param bitmapsFolderPath
	 *            The path to the folder
	 */
	public BitmapsFolderSkins(IPath bitmapsFolderPath) {
		File folder = bitmapsFolderPath.toFile();
		// An invalid path leaves the folder null, so getSkins and getPath return null instead of
		// throwing.
		if (folder.isDirectory() && folder.exists()) {
			bitmapsFolder = folder;
		} else {
			bitmapsFolder = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile#getSkins()
	 */
	public ISkinArtworkItem[] getSkins() {
		// Exists is checked again because the folder may be deleted after construction.
		if (bitmapsFolder != null && bitmapsFolder.exists()) {
			// Get bitmap files
			File[] imageFiles = bitmapsFolder.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					if (pathname.exists() && pathname.isFile()) {
						IPath filepath = new Path(pathname.getAbsolutePath());
						// A file counts as an image only when its lower-cased extension is in the
						// plug-in's supported set. Files without an extension are rejected.
						if (filepath.getFileExtension()!=null && 
								filepath.getFileExtension().length()>0 &&
								ImportArtworkPlugin.supportedImageFiles.contains(filepath.getFileExtension().toLowerCase())) {
							return true;
						}
					}
					return false;
				}
			});

			// Convert to a list of items
			ArrayList<ISkinArtworkItem> skinItems = new ArrayList<ISkinArtworkItem>(
					imageFiles.length);
			ISkinArtworkItem item;
			// Order follows File.listFiles, which guarantees no particular order. An empty folder
			// gives an empty array, not null.
			for (int i = 0; i < imageFiles.length; ++i) {
				item = new ImageSkinArtworkItem(imageFiles[i]);
				skinItems.add(item);
			}
			return skinItems.toArray(new ISkinArtworkItem[] {});
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile#getVersion()
	 */
	public int getVersion() {
		// Folders carry no version, so this matches the interface's "not available" value.
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile#getPath()
	 */
	public IPath getPath() {
		if (bitmapsFolder != null) {
			return new Path(bitmapsFolder.getAbsolutePath());
		}
		return null;
	}

}
