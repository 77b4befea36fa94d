package com.adobe.flexbuilder.importartwork.skins.internal;

import com.adobe.flexbuilder.importartwork.ImportArtworkPlugin;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;

import flash.swf.Header;
import flash.swf.Tag;
import flash.swf.TagDecoder;
import flash.swf.TagHandler;
import flash.swf.tags.DefineTag;
import flash.swf.tags.ExportAssets;
import flash.swf.tools.SwfxPrinter;
import flash.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Concrete implementation of a skin artwork file that contains symbols pulled
 * from the SWF export list
 * 
 */
public class SWFArtworkFile extends TagHandler implements ISkinArtworkFile {

	/**
	 * SWF file version supported for import
	 */
	public static final int SWF_FILE_VERSION_SUPPORTED = 8;

	protected File swfFile;

	protected List<ISkinArtworkItem> skinItems;

	private int version = -1;

	/**
	 * Public constructor
	 * 
	 * @param skinableBitmapsSWFPath
	 *            The path of the SWF file
	 */
	public SWFArtworkFile(final IPath skinableBitmapsSWFPath) {
		swfFile = null;

		// Validate is an actual file with an SWF extension
		File swf = skinableBitmapsSWFPath.toFile();
		// The extension is checked only after isFile and exists, and a file without an extension
		// is not treated as a SWF file.
		if (swf.isFile() && swf.exists()
				&& ImportArtworkPlugin.SWF_EXTENSION.equalsIgnoreCase(
						skinableBitmapsSWFPath.getFileExtension())) {

			// Validate is a valid SWF file
			InputStream in = null;
			try {
				URL url = FileUtils.toURL(swf);
				in = new BufferedInputStream(url.openStream());
				// The SWF file is kept only when the stream passes the SWF check. Otherwise
				// swfFile stays null and every method treats the file as invalid.
				if (SwfxPrinter.isSwf(in)) {
					this.swfFile = swf; // Yes it is a valid SWF file
				}
			} catch (MalformedURLException e) {
				ImportArtworkPlugin.log("SWFArtworkFile: internal error", e); //$NON-NLS-1$
			} catch (IOException e) {
				// Not readable, so not treated as a SWF file
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// Nothing, can't recover from this
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile#getSkins ()
	 */
	public ISkinArtworkItem[] getSkins() {
		if (swfFile != null) {
			InputStream in = null;
			try {

				URL url = FileUtils.toURL(swfFile);
				in = url.openStream();

				TagDecoder t = new TagDecoder(in, url);
				t.setKeepOffsets(false); // don't save byte offsets
				// The list is reset before each parse, so repeated calls do not pile up items.
				// exportAssets depends on it being non-null.
				skinItems = new ArrayList<ISkinArtworkItem>();
				// This object is the tag handler, so parsing calls exportAssets once for each
				// export tag.
				t.parse(this);

			} catch (IOException e) {
				ImportArtworkPlugin.log("Couldn't read SWF: " //$NON-NLS-1$
						+ swfFile.getAbsolutePath(), e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// Nothing, can't recover
					}
				}
			}
		}
		// If reading fails, items collected up to that point are still returned. An empty result
		// gives null.
		if (skinItems != null && skinItems.size() > 0) {
			return skinItems.toArray(new ISkinArtworkItem[] {});
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see flash.swf.TagHandler#exportAssets(flash.swf.tags.ExportAssets)
	 */
	public void exportAssets(ExportAssets tag) {
		Iterator<Tag> it = tag.exports.iterator();
		while (it.hasNext()) {
			// Every export is cast to DefineTag, and each export name becomes a symbol item.
			DefineTag ref = (DefineTag) it.next();
			ISkinArtworkItem item = new SymbolSkinArtworkItem(swfFile, ref.name);
			skinItems.add(item);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile#getVersion()
	 */
	public int getVersion() {
		// The version is decoded once and cached. If decoding fails it stays -1, so the next call
		// tries again.
		if (version == -1 && swfFile != null) {
			InputStream in = null;
			try {
				URL url = FileUtils.toURL(swfFile);
				in = url.openStream();
				TagDecoder t = new TagDecoder(in, url);
				t.setKeepOffsets(false); // don't save byte offsets
				Header header = t.decodeHeader();
				version = header.version;
			} catch (IOException e) {
				ImportArtworkPlugin.log("Couldn't read SWF version: " //$NON-NLS-1$
						+ swfFile.getAbsolutePath(), e);
			} catch (TagDecoder.FatalParseException e) {
				ImportArtworkPlugin.log("Couldn't read SWF version: " //$NON-NLS-1$
						+ swfFile.getAbsolutePath(), e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// Nothing, can't recover
					}
				}
			}
		}
		return version;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.importartwork.skins.ISkinArtworkFile#getPath()
	 */
	public IPath getPath() {
		if (swfFile != null) {
			return new Path(swfFile.getAbsolutePath());
		}
		return null;
	}

}
