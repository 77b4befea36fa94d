package com.adobe.flexbuilder.importartwork.skins.internal;

import org.apache.flex.swc.ISWC;
import org.apache.flex.swc.ISWCLibrary;
import org.apache.flex.swc.ISWCScript;
import org.apache.flex.swc.io.SWCReader;
import com.adobe.flexbuilder.importartwork.ImportArtworkPlugin;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * Concrete implementation of a skin artwork file that contains symbols in a SWC
 * file
 */
public class SWCArtworkFile implements ISkinArtworkFile {

	protected File swcFile;

	/**
	 * Represents a SWC of skinnable classes
	 * 
	 * @param skinableBitmapsSWCPath
	 *            The path to the SWC file
	 */
	public SWCArtworkFile(IPath skinableBitmapsSWCPath) {
		File swc = skinableBitmapsSWCPath.toFile();
		// The extension call runs only after isFile succeeds. A file with no extension returns
		// null there and is treated as invalid.
		if (swc.isFile() && swc.exists()
				&& skinableBitmapsSWCPath.getFileExtension() != null
				&& skinableBitmapsSWCPath.getFileExtension().equalsIgnoreCase(
						ImportArtworkPlugin.SWC_EXTENSION)) {
			this.swcFile = swc;
		} else {
			this.swcFile = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile#getSkins ()
	 */
	private static String MX_PREFIX = "mx."; //$NON-NLS-1$
	/**
	 * Returns null, not an empty array, when the SWC is invalid or has no usable definitions.
	 */
	public ISkinArtworkItem[] getSkins() {
		if (swcFile != null) {
			String[] names = getDefinitions(swcFile);
			if (names != null && names.length > 0) {
				// Returns a list of all definitions that do not start with 'mx.'
				ArrayList<ISkinArtworkItem> skinItems = new ArrayList<ISkinArtworkItem>(
						names.length);
				ISkinArtworkItem item;
				for (int i = 0; i < names.length; ++i) {
					// Definitions use ':' between package and name. Replacing it gives a dotted
					// name, for example "a.b:C" becomes "a.b.C", which the mx filter below then
					// checks.
					String name = names[i].replace(':', '.');
					// Definitions in the "mx." package are skipped, so an SWC holding only those
					// yields an empty array.
					if (!name.startsWith(MX_PREFIX)) {
						item = new ClassReferenceSkinArtworkItem(swcFile, name);
						skinItems.add(item);
					}
				}
				
				// Convert to a list of items
				ISkinArtworkItem[] items = skinItems
						.toArray(new ISkinArtworkItem[] {});

				// Order the symbols in the SWC by name
				Arrays.sort(items, new SkinItemComparator());
				return items;
			}
		}
		return null;
	}

	/**
	 * Returns the DEFINITIONS (classes/symbols) inside the SWC.
	 * 
	 * @param swcFile
	 *            The SWC to parse
	 * @return The classes/symbols found
	 */
	private String[] getDefinitions(File swcFile) {
		ArrayList<String> definitions = new ArrayList<String>();
		SWCReader swcReader = new SWCReader(swcFile);
		ISWC swc = swcReader.getSWC();
		Collection<ISWCLibrary> libraries = swc.getLibraries();
		for (ISWCLibrary swcLibrary : libraries) {
			List<ISWCScript> scripts = swcLibrary.getScripts();
			for (ISWCScript swcScript : scripts) {
				definitions.addAll(swcScript.getDefinitions());
			}
		}
		// The created status is neither returned nor logged. Definitions read before the problems
		// are still returned.
		if (swc.getProblems().size() > 0) {
			ImportArtworkPlugin.createStatus("Unable to read SWC file " //$NON-NLS-1$
					+ swc.getSWCFile().getAbsolutePath(), IStatus.ERROR);
		}
		return definitions.toArray(new String[] {});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile#getVersion()
	 */
	public int getVersion() {
		return -1;
	}
	
	/**
	 * Compares two skin items by name
	 */
	private class SkinItemComparator implements Comparator<ISkinArtworkItem> {

		public int compare(ISkinArtworkItem o1, ISkinArtworkItem o2) {
			return o1.getName().compareTo(o2.getName());
		}

	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile#getPath()
	 */
	public IPath getPath() {
		if (swcFile != null) {
			return new Path(swcFile.getAbsolutePath());
		} else {
			return null;
		}
	}

}
