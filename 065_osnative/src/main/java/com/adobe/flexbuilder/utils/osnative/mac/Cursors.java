/*
 * Builds custom SWT cursors for five resize and move cursor IDs, each from a source and mask PNG
 * pair bundled with the plugin plus a hotspot. createCursor picks the image pair and hotspot for
 * the requested ID and hands them to loadCursor, which resolves both images through the plugin
 * bundle to filesystem paths and constructs the Cursor. Unmapped IDs and failed image loads both
 * fall back to the standard arrow cursor. Every call returns a new Cursor, which the caller must
 * dispose.
 */
package com.adobe.flexbuilder.utils.osnative.mac;

import com.adobe.flexbuilder.utils.osnative.OSNativePlugin;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Factory class for Mac cursors that we use.
 */
public class Cursors
{
	// Constants
	// Cursor image files.
	private static final String curs_ns_source = "resources/curs_ns_src.png";
	private static final String curs_ns_mask = "resources/curs_ns_mask.png";
    /**
     * The hotspot is the pixel within the image that marks the pointer position; the four
     * directional cursors all use (7,7).
     */
    private static final short size_ns_hotX = 7;
	private static final short size_ns_hotY = 7;

	private static final String curs_we_source = "resources/curs_we_src.png";
	private static final String curs_we_mask = "resources/curs_we_mask.png";
    private static final short size_we_hotX = 7;
	private static final short size_we_hotY = 7;

    private static final String curs_nwse_source = "resources/curs_nwse_src.png";
	private static final String curs_nwse_mask = "resources/curs_nwse_mask.png";
    private static final short size_nwse_hotX = 7;
	private static final short size_nwse_hotY = 7;

	private static final String curs_nesw_source = "resources/curs_nesw_src.png";
	private static final String curs_nesw_mask = "resources/curs_nesw_mask.png";
    private static final short size_nesw_hotX = 7;
	private static final short size_nesw_hotY = 7;

    private static final String curs_all_source = "resources/curs_all_src.png";
	private static final String curs_all_mask = "resources/curs_all_mask.png";
    /**
     * The move-all cursor puts its hotspot at (1,1), near the top-left corner, rather than at
     * (7,7) like the directional ones.
     */
    private static final short size_all_hotX = 1;
	private static final short size_all_hotY = 1;

	/**
	 * Create an SWT cursor object based on the specified cursor ID.
	 * @param inDisplay the Display to use.
	 * @param inCursorID the SWT cursor ID to use.
	 * @return the mapped Cursor.
	 */
	public static Cursor createCursor(Display inDisplay, int inCursorID)
	{
		// Each case pairs one SWT cursor ID with its own source, mask and hotspot constants.
		switch (inCursorID)
		{
			case SWT.CURSOR_SIZEALL:
				return loadCursor(inDisplay,
								  curs_all_source,
								  curs_all_mask,
								  size_all_hotX,
								  size_all_hotY);

			case SWT.CURSOR_SIZENESW:
			 	return loadCursor(inDisplay,
								  curs_nesw_source,
								  curs_nesw_mask,
								  size_nesw_hotX,
								  size_nesw_hotY);

			case SWT.CURSOR_SIZENS:
				return loadCursor(inDisplay,
								  curs_ns_source,
								  curs_ns_mask,
								  size_ns_hotX,
								  size_ns_hotY);

			case SWT.CURSOR_SIZENWSE:
				return loadCursor(inDisplay,
								  curs_nwse_source,
								  curs_nwse_mask,
								  size_nwse_hotX,
								  size_nwse_hotY);

			case SWT.CURSOR_SIZEWE:
				return loadCursor(inDisplay,
								  curs_we_source,
								  curs_we_mask,
								  size_we_hotX,
								  size_we_hotY);
			default:
				break;
		}

		// Any other ID, such as SWT.CURSOR_HAND, gets the system arrow, so callers never receive
		// null.
		return new Cursor(inDisplay, SWT.CURSOR_ARROW);
	}


	// Private
	private static Cursor loadCursor(Display inDisplay,
									 String inSource,
									 String inMask,
									 int inHotX,
									 int inHotY)
	{
		try
		{
			final Bundle bundle = OSNativePlugin.getDefault().getBundle();

			// Load the source file
			URL urlSrc = FileLocator.find(bundle, new Path(inSource), null);
			// Converts the bundle-relative URL to a file URL, because ImageData is loaded here
			// from a plain filesystem path.
			urlSrc = FileLocator.toFileURL(urlSrc);
			ImageData imageSrc = new ImageData(urlSrc.getFile());

			// Load the mask file
			URL urlMask = FileLocator.find(bundle, new Path(inMask), null);
			urlMask = FileLocator.toFileURL(urlMask);
			ImageData imageMask = new ImageData(urlMask.getFile());


			// The mask image decides which pixels of the source image are shown.
			return new Cursor(inDisplay, imageSrc, imageMask, inHotX, inHotY);
		}
		catch (IOException e)
		{
			// Only IOException is handled here; an I/O failure loading either image yields the
			// arrow cursor.
			return new Cursor(inDisplay, SWT.CURSOR_ARROW);
		}
	}
}
