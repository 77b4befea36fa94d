/*
 * Reports itself as Windows rather than Mac OS X, leaves control sizing, key modifiers and debug
 * triggers inert, and builds cursors and the Flash Player trust folder path.
 */
package com.adobe.flexbuilder.utils.osnative;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class NativeControl 
{
	public static final boolean isMacOSX() { return false; }
	public static final boolean isWin32() { return true; }
	public static final void setSmallControlSize(Control inControl) {}
	public static final void setMiniControlSize(Control inControl) {}

	public static int getCurrentEventKeyModifiers()
	{
		return 0;
	}
	
    public static String getFlashPlayerTrustDirectory()
    {
    	String appDataPath = OSNative.getSpecialFolderPath(CSIDL.CSIDL_APPDATA, false);
    	// The fixed subfolder is appended with forward slashes to the application-data folder
    	// path.
    	return appDataPath + "/Macromedia/Flash Player/#Security/FlashPlayerTrust";
    }
    
	public static void fixDebugLastTrigger() {
		// no-op on this platform
	}
	
	public static Cursor createCursor(Display inDisplay, int inCursorID) 
	{
		// The ID goes straight to SWT, so it must be an SWT cursor constant, and the caller must
		// dispose the returned Cursor.
		return new Cursor(inDisplay, inCursorID);
	}
}
