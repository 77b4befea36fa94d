package com.adobe.flexbuilder.importartwork.skins;

import org.eclipse.core.runtime.IPath;

/**
 * Represents an SWC/SWF file that can contain symbols and/or bitmaps to be used as
 * flexible Skins
 */
public interface ISkinArtworkFile {

	/**
	 * Returns an array of ISkinArtworkItems found on this
	 * SWC file. The list of members includes SWF symbol/class names and/or 
	 * PNG filenames, depending on whether this is an SWC or
	 * a PNG folder.
	 * 
	 * @return List of SWF symbol/class names and/or PNG filenames
	 */
	ISkinArtworkItem[] getSkins();

	/**
	 * Returns the path to the SWC/SWF or PNG folder
	 * 
	 * @return The path to the SWC/SWF
	 */
	IPath getPath();
	
	/**
	 * Returns the version of the SWC or folder, if available.
	 * Returns -1 if not available.
	 * 
	 * @return Version number
	 */
	int getVersion();

}
