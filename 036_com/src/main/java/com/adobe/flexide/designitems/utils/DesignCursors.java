/*
 * Gives the design view its mouse cursors by name, creating each one only when it is first
 * requested. setCursor first looks in a static map shared by every control. On a miss it calls
 * loadCursor, which matches the name against the constants one by one. IDC_ARROW becomes the SWT
 * system arrow, and each other name loads an image through EditorUtility together with two
 * numbers. PNG images go through the alpha-aware loader and GIF images through the plain one. Only
 * cursors that were created are stored, and all of them stay shared until disposeAllCursors
 * releases their native resources and empties the map, after which the next request creates a
 * cursor again.
 */
package com.adobe.flexide.designitems.utils;

import com.adobe.flexide.editorcore.EditorUtility;

import java.util.Collection;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * DesignCursors is used to load and cache the cursors used by the design view.
 */
public class DesignCursors 
{
	
	// Public constants - the names of the different types of Cursors
	public static final String IDC_ARROW            = "IDC_ARROW";
	/**
	 * Each constant is both a key in the cache and a branch in loadCursor. A name with no branch
	 * there yields no cursor, so setCursor leaves the control's cursor unchanged.
	 */
	public static final String IDC_SIZENWSE         = "IDC_SIZENWSE";
	public static final String IDC_SIZEWE           = "IDC_SIZEWE";
	public static final String IDC_SIZENESW         = "IDC_SIZENESW";
	public static final String IDC_SIZENS           = "IDC_SIZENS";
	public static final String IDC_NO               = "IDC_NO";
	public static final String IDC_CROSS            = "IDC_CROSS";
	public static final String IDC_WHITEARROW       = "IDC_WHITEARROW";
	public static final String IDC_BLACKARROW       = "IDC_BLACKARROW";
	public static final String IDC_HAND             = "IDC_HAND";
	public static final String IDC_HAND_GRAB        = "IDC_HAND_GRAB";
	public static final String IDC_ZOOM             = "IDC_ZOOM";
	public static final String IDC_ZOOMOUT          = "IDC_ZOOMOUT";
	public static final String IDC_ZOOMDISABLED     = "IDC_ZOOMDISABLED";
	public static final String IDC_SIZEALL          = "IDC_SIZEALL";
	public static final String IDC_IBEAM            = "IDC_IBEAM";
	public static final String IDC_IBEAM_ARROW      = "IDC_IBEAM_ARROW";
	public static final String IDC_ROTATE           = "IDC_ROTATE"; 
	public static final String IDC_EYEDROPPER       = "IDC_EYEDROPPER";
	
	
	/**
	 * Sets the cursor on the given control
	 * @param inCursorName   the name of the cursor
	 * @param inControl      the control on which to set the cursor
	 */
	public static void setCursor(String inCursorName, Control inControl)
	{
		// A null control returns at once, before any lookup, so nothing is loaded or cached.
		if (inControl == null)
			return;
		
		// The name must not be null: a cache miss passes it to loadCursor, which calls equals on
		// it.
		Cursor theCursor = ourCursors.get(inCursorName);
		
		// A cursor made on the first control's display is reused for every later control that asks
		// for the same name.
		if (theCursor == null)
			theCursor = loadCursor(inCursorName, inControl);
		
		if (theCursor != null)
			inControl.setCursor(theCursor);
	}
	
	
	/**
	 * Disposes all the cached cursors
	 */
	public static void disposeAllCursors()
	{
		// SWT cursors hold native resources, so each one is disposed before the map is cleared.
		// Controls still showing one of them must get a new cursor afterwards.
		Collection<Cursor> cursors = ourCursors.values();
		for (Cursor c: cursors)
			c.dispose();
		
		ourCursors.clear();
	}

	
	/**
	 * Loads a cursor based on the inCursorName and caches the created cursors in a static Map
	 * @param inCursorName   the name of the cursor to load
	 * @param inControl      the control whose display is used
	 * @return the loaded cursor
	 */
	private static Cursor loadCursor(String inCursorName, Control inControl)
	{
		Cursor theCursor = null;
		
		Display theDisplay = inControl.getDisplay();
		
		// Unmatched names fall through with theCursor still null and are not cached, so each later
		// request runs this chain again.
		if (inCursorName.equals(IDC_ARROW))
			theCursor = new Cursor(theDisplay, SWT.CURSOR_ARROW);
		else if (inCursorName.equals(IDC_SIZENWSE))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/SizeNWSE.png", 8, 8);
		else if (inCursorName.equals(IDC_SIZEWE))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/SizeWE.png", 9, 4);
		else if (inCursorName.equals(IDC_SIZENESW))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/SizeNESW.png", 8, 8);
		else if (inCursorName.equals(IDC_SIZENS))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/SizeNS.png", 4, 9);
		else if (inCursorName.equals(IDC_NO))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/NoDrop.png", 8, 8);
		else if (inCursorName.equals(IDC_CROSS))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/CrossHair.png", 10, 10);
		else if (inCursorName.equals(IDC_WHITEARROW))
			theCursor = EditorUtility.loadCursor(theDisplay, "icons/cursors/WhiteArrow.gif", 1, 2);
		else if (inCursorName.equals(IDC_BLACKARROW))
			theCursor = EditorUtility.loadCursor(theDisplay, "icons/cursors/BlackArrow.gif", 1, 2);
		else if (inCursorName.equals(IDC_HAND))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/Hand.png", 9, 9);
		else if (inCursorName.equals(IDC_HAND_GRAB))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/HandGrab.png", 8, 8);
		else if (inCursorName.equals(IDC_ZOOM))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/ZoomIn.png", 9, 9);
		else if (inCursorName.equals(IDC_ZOOMOUT))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/ZoomOut.png", 9, 9);
		else if (inCursorName.equals(IDC_ZOOMDISABLED))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/ZoomDisabled.png", 9, 9);
		else if (inCursorName.equals(IDC_SIZEALL))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/Move.png", 1, 2);
		else if (inCursorName.equals(IDC_IBEAM))
			theCursor = EditorUtility.loadCursor(theDisplay, "icons/cursors/Text.gif", 4, 8);
		else if (inCursorName.equals(IDC_IBEAM_ARROW))
			theCursor = EditorUtility.loadCursor(theDisplay, "icons/cursors/TextArrow.gif", 1, 1);
		else if (inCursorName.equals(IDC_ROTATE))
			theCursor = EditorUtility.loadCursorWithAlpha(theDisplay, "icons/cursors/Rotate.png", 2, 2);		
		else if (inCursorName.equals(IDC_EYEDROPPER))
			theCursor = EditorUtility.loadCursor(theDisplay, "icons/cursors/Eyedropper.gif", 2, 16);
		
		// Only cursors that were created go into the map, so a failed or unknown name is never
		// stored as null.
		if (theCursor != null)
			ourCursors.put(inCursorName, theCursor);
		
		return theCursor;
	}
	
	
	private static HashMap<String, Cursor> ourCursors = new HashMap<String, Cursor>();
}
