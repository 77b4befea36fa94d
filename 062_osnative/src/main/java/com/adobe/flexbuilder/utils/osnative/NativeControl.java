package com.adobe.flexbuilder.utils.osnative;

import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.internal.win32.BITMAPINFOHEADER;
import org.eclipse.swt.internal.win32.ICONINFO;
import org.eclipse.swt.internal.win32.MSG;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.SHELLEXECUTEINFO;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * This class is the Windows portion of a static class containing platform-specific
 * methods.
 */
public class NativeControl
{	
    /**
     * Shield-icon message sent to push buttons by displayShieldIconOnButton; the value is the
     * button message base plus 12.
     */
    private static final int BCM_SETSHIELD = 0x1600 + 12;	// BCM_FIRST + 0xC
	
	// Constant values which aid code readability with booleans below.
	public static final boolean isMacOSX()	{return false;}
    public static final boolean isWin32()	{return true;}

    // On Windows, it is a no-op.
    public static final void setSmallControlSize(Control inControl)
    {
    }

    // On Windows, it is a no-op.
    public static final void setMiniControlSize(Control inControl)
    {
    }

    // On Windows, it is a no-op that returns zero.
    public static int getCurrentEventKeyModifiers()
    {
    	return 0;
	}

    /**
     * Spins until one non-input message is dispatched or 3 seconds pass, so at most one message is
     * handled per call and the loop busy-waits when the queue holds only input.
     */
    static void yieldTimeToPlayer()
    {
    	// Give the Flash Plugin time to process pending events, giving up after 3 seconds.
    	long t0 = System.currentTimeMillis();
    	
        // process the messages, except for anything that relates to user input --- we don't
		// want to interfere with polling the keyboard state.
        MSG msg = new MSG ();
        boolean done = false;
        while (!done)
        {
        	// PM_REMOVE | PM_QS_POSTMESSAGE | PM_QS_PAINT | PM_QS_SENDMESSAGE
        	boolean isMessage = OS.PeekMessage(msg, 0, 0, 0, 0xF80001);
        	
        	// Input messages pulled off by PeekMessage are dropped, not requeued, because the
        	// flags include PM_REMOVE.
        	if (isMessage && !isUserInputMessage(msg))
        	{
        		OS.TranslateMessage(msg);
        		OS.DispatchMessage(msg);
            	done = true;
        	}
        	else
        	{
        		long t1 = System.currentTimeMillis();
        		long elapsedMS = t1 - t0;

        		// Timeout is measured from entry, so a caller blocks for at most about 3 seconds
        		// before getting control back.
        		if (elapsedMS > 3000)
        		{
        			System.out.println("***** timeout in yieldTimeToPlayer *****");
                	done = true;
        		}
        	}
        }
    }
    
    /**
     * Ranges are inclusive on both ends; any message outside them counts as non-input, including
     * message 0.
     */
    private static boolean isUserInputMessage(MSG inMsg)
    {
    	// keyboard messages (0x100..0x108) and mouse messages (0x200..0x20D)
    	if (	(inMsg.message >= 0x100 && inMsg.message <= 0x108)		||
    			(inMsg.message >= 0x200 && inMsg.message <= 0x20D)	)
    	{
    		return true;
    	}
    	
    	return false;
    }

    public static IPlayerRunner createPlayerRunner(Runnable inTaskMaster)
    {
    	return new PlayerRunner(inTaskMaster);
    }

    public static boolean isMouseButtonDown()
    {
        return false;
    }
    
    /**
     * Path is built with forward slashes appended to the roaming application data folder; a null
     * folder yields a path starting with "null".
     */
    public static String getFlashPlayerTrustDirectory()
    {
        String userAppData = OSNative.getSpecialFolderPath(CSIDL.CSIDL_APPDATA, false);
        return userAppData + "/Macromedia/Flash Player/#Security/FlashPlayerTrust";
    }

    public static void fixDebugLastTrigger()
    {
        // no-op on Windows
    }
    
    public static Cursor createCursor(Display inDisplay, int inCursorID)
    {
    	return new Cursor(inDisplay, inCursorID);		
    }
    
    // Create a cursor that knows about the alpha channel.
    public static Cursor createCursorWithAlpha(final Display display, final ImageData imageSrc, final int hotX, final int hotY)
    {
		/*
		 * Create a 32-bit top-down DIB section with ARGB bitfield masks.
		 */
	    final BITMAPINFOHEADER bmiHeader = new BITMAPINFOHEADER();
	    bmiHeader.biSize = BITMAPINFOHEADER.sizeof;
	    bmiHeader.biWidth = imageSrc.width;
	    // Negative height makes the DIB top-down, so row 0 of imageSrc lands at the top of the
	    // cursor and the copy loop can walk rows in order.
	    bmiHeader.biHeight = -imageSrc.height;
	    bmiHeader.biPlanes = 1;
	    bmiHeader.biBitCount = 32; 
	    bmiHeader.biCompression = OS.BI_BITFIELDS;
	    // Sixteen extra bytes hold four 32-bit bitfield masks after the header, in red, green,
	    // blue, alpha order.
	    byte[] bmi = new byte[BITMAPINFOHEADER.sizeof+16];
	    OS.MoveMemory(bmi, bmiHeader, BITMAPINFOHEADER.sizeof);
	
	    final int aMask = 0xFF000000;
	    final int rMask = 0x00FF0000;
	    final int gMask = 0x0000FF00;
	    final int bMask = 0x000000FF;
		final int redOffset = BITMAPINFOHEADER.sizeof+0;
		final int greenOffset = BITMAPINFOHEADER.sizeof+4;
		final int blueOffset = BITMAPINFOHEADER.sizeof+8;
		final int alphaOffset = BITMAPINFOHEADER.sizeof+12;
	    // Each mask is written little-endian; for rMask 0x00FF0000 the bytes at redOffset are 00,
	    // 00, FF, 00.
	    bmi[redOffset+3] = (byte)((rMask & 0xFF000000) >> 24);
	    bmi[redOffset+2] = (byte)((rMask & 0x00FF0000) >> 16);
	    bmi[redOffset+1] = (byte)((rMask & 0x0000FF00) >> 8);
	    bmi[redOffset+0] = (byte)((rMask & 0x000000FF) >> 0);
	    bmi[greenOffset+3] = (byte)((gMask & 0xFF000000) >> 24);
	    bmi[greenOffset+2] = (byte)((gMask & 0x00FF0000) >> 16);
	    bmi[greenOffset+1] = (byte)((gMask & 0x0000FF00) >> 8);
	    bmi[greenOffset+0] = (byte)((gMask & 0x000000FF) >> 0);
	    bmi[blueOffset+3] = (byte)((bMask & 0xFF000000) >> 24);
	    bmi[blueOffset+2] = (byte)((bMask & 0x00FF0000) >> 16);
	    bmi[blueOffset+1] = (byte)((bMask & 0x0000FF00) >> 8);
	    bmi[blueOffset+0] = (byte)((bMask & 0x000000FF) >> 0);
	    bmi[alphaOffset+3]  = (byte)((aMask & 0xFF000000) >> 24);
	    bmi[alphaOffset+2]  = (byte)((aMask & 0x00FF0000) >> 16);
	    bmi[alphaOffset+1]  = (byte)((aMask & 0x0000FF00) >> 8);
	    bmi[alphaOffset+0]  = (byte)((aMask & 0x000000FF) >> 0);
	    int[] pBits = new int[1];
	    int hBitmap = OS.CreateDIBSection(0, bmi, 0, pBits, 0, 0);	
	    PaletteData p = imageSrc.palette;
	    // Four bytes per pixel with no row padding; 32-bit rows are always DWORD aligned, so a
	    // 32x32 image needs 4096 bytes.
	    byte[] imageData = new byte[imageSrc.width*imageSrc.height*4];
	    for (int y = 0, i = 0; y < imageSrc.height; y++) {
			for (int x=0; x<imageSrc.width; x++, i += 4) {
			    int pixel = imageSrc.getPixel (x, y);
			    int alpha = imageSrc.getAlpha (x, y);
			    // Palette shifts are negative for right shifts, so negating them gives the
			    // unsigned right-shift distance; output byte order is B, G, R, A to match the
			    // masks.
			    imageData[i+0] = (byte) ((pixel & p.blueMask) >>> -p.blueShift);
			    imageData[i+1] = (byte) ((pixel & p.greenMask) >>> -p.greenShift);
			    imageData[i+2] = (byte) ((pixel & p.redMask) >>> -p.redShift);
			    // Alpha comes from getAlpha, so an image without alpha data yields fully opaque
			    // pixels.
			    imageData[i+3] = (byte) alpha;
			}
	    }
	    OS.MoveMemory(pBits[0], imageData, imageData.length);
		
		/*
		 * Create the mask bitmap for cursor icon. This is needed even if the image
		 * data has an alpha channel.
		 */
	    int hMonoBitmap = OS.CreateBitmap(imageSrc.width, imageSrc.height, 1, 1, null);
	
	    ICONINFO ii = new ICONINFO();
	    ii.fIcon = false;
	    ii.xHotspot = hotX;
	    ii.yHotspot = hotY;
	    ii.hbmMask = hMonoBitmap;
	    ii.hbmColor = hBitmap;
		
		// The icon copies both bitmaps, which is why they can be deleted right after, whether or
		// not creation succeeded.
		int hCursor = OS.CreateIconIndirect(ii);
	    OS.DeleteObject(hBitmap);
	    OS.DeleteObject(hMonoBitmap);
    
    	// Wrap the native handle in an SWT Cursor that is flagged as an icon
    	Cursor c = new Cursor(display, 0);
	    // When CreateIconIndirect fails, the returned Cursor keeps whatever handle the constructor
	    // produced instead of a null.
	    if (hCursor != 0) {
	    	c.handle = hCursor;
	    	try {
				// Reflection marks the handle as an icon so the Cursor's dispose releases it as an
				// icon rather than a cursor resource; failure only prints a trace.
				Field isIcon = Cursor.class.getDeclaredField("isIcon");
				isIcon.setAccessible(true);
				isIcon.setBoolean(c, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}	
	    }	
		return c;
    }

    public static String getApplicationPathForExtension(String extension)
    {
    	// this remains unimplemented
    	return null;
    }
    
    public static void hideWindowDropShadow(Shell shell)
    {
    	// this remains unimplemented.
    } 
    
	public static void givePaletteBehavior(Shell shell)
    {
    }

	public static void fixAntialiasing(GC gc, TextLayout layout)
    {
    }
	
    public static int confirmSave(String messageString, String explanationString, String saveString, String dontSaveString, String cancelString)
    {
    	// The button texts are unused; the return value is SWT.YES, SWT.NO or SWT.CANCEL. Needs an
    	// active workbench window.
    	MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO | SWT.CANCEL);
    	messageBox.setMessage(messageString + "\n\n" + explanationString);
        
        return messageBox.open();
    }
    
    public static void clearRectangle(GC inGC, Rectangle inClearRect)
    {
    }

    public static void fireEditItemCommand(String itemID, PlayerControl inAPEControl)
    {                
        // Zero means no message is sent, which covers SELECT_ALL and any unknown id.
        int command = 0;
        if (itemID.equals(ActionFactory.CUT.getId()))
        {
            command = OS.WM_CUT;
        }
        else if (itemID.equals(ActionFactory.COPY.getId()))
        {
            command = OS.WM_COPY;
        }
        else if (itemID.equals(ActionFactory.PASTE.getId()))
        {
            command = OS.WM_PASTE;
        }
        else if (itemID.equals(ActionFactory.DELETE.getId()))
        {
            command = OS.WM_CLEAR;
        }
        else if (itemID.equals(ActionFactory.SELECT_ALL.getId()))
        {
            // TODO: not supported yet.
        }
        
        // Send the native Windows version of the "Cut," "Copy," etc.
        // messages to the Player window.
        if (command != 0)
        {
            OS.SendMessage((int)inAPEControl.myHWND, command, 0, 0);
        }
    }

    public static int borderedMinimumWindowHeight()
    {
    	return OS.GetSystemMetrics(OS.SM_CYMINTRACK);
    }
    
    public static long getOSHandle(Control inControl)
    {
        return inControl.handle;
    }

    public static long getOSShellHandle(Shell inShell)
    {
        return inShell.handle;
    }

    public static boolean launchElevated(String fileName, String args)
    {
    	/*
    	 * Launches the given file through ShellExecuteEx, using the "runas" verb
    	 * (Administrator rights) on Vista and later.
    	 * @param fileName		The name of the file which is to be launched.
    	 * @param args			The arguments for the application to be launched.
    	 * @return true if ShellExecuteEx succeeded.
    	 */ 
   
    	if (fileName == null) SWT.error (SWT.ERROR_NULL_ARGUMENT);
    	int hHeap = OS.GetProcessHeap ();

    	// Strings are copied into zero-filled process heap blocks because SHELLEXECUTEINFO holds
    	// native pointers; the terminating null is included in the TCHAR length.
    	TCHAR buffer = new TCHAR (0, fileName, true);
    	int byteCount = buffer.length () * TCHAR.sizeof;
    	int lpFile = OS.HeapAlloc (hHeap, OS.HEAP_ZERO_MEMORY, byteCount);
    	OS.MoveMemory (lpFile, buffer, byteCount);

    	int lpVerb = 0, bufferCount;
    	buffer = null;
    	// "runas" is only set from Windows 6.0 on; older systems launch with the default verb.
    	boolean IS_WIN_XP = (OS.WIN32_VERSION < OS.VERSION (6, 0));		
    	if (!IS_WIN_XP)
    	{
    		buffer = new TCHAR (0, "runas", true);
    		bufferCount = buffer.length () * TCHAR.sizeof;
    		lpVerb = OS.HeapAlloc (hHeap, OS.HEAP_ZERO_MEMORY, bufferCount);
    		OS.MoveMemory (lpVerb, buffer, bufferCount);
    	}
    	
    	// args must not be null, unlike fileName it is not checked.
    	buffer = new TCHAR (0, args, true);
    	bufferCount = buffer.length () * TCHAR.sizeof;
    	int lpParameters = OS.HeapAlloc (hHeap, OS.HEAP_ZERO_MEMORY, bufferCount);
    	OS.MoveMemory (lpParameters, buffer, bufferCount);
    	
    	SHELLEXECUTEINFO info = new SHELLEXECUTEINFO();
    	info.cbSize = SHELLEXECUTEINFO.sizeof;
    	info.lpFile = lpFile;
    	if(!IS_WIN_XP)
    		info.lpVerb = lpVerb;
    	// Launched process is asked to start hidden.
    	info.nShow = OS.SW_HIDE;
    	info.lpParameters = lpParameters;
    	boolean result = OS.ShellExecuteEx (info);
    	
    	//cleanup memory for the buffers.
    	if (lpFile != 0 ) OS.HeapFree (hHeap, 0, lpFile);
    	if (lpVerb != 0 ) OS.HeapFree (hHeap, 0, lpVerb);
    	if (lpParameters != 0 ) OS.HeapFree (hHeap, 0, lpParameters);
    	return result;
    }

    
    public static void displayShieldIconOnButton(Button okButton)
    {
		// Show the UAC shield icon on the push button.
    	OS.SendMessageW (okButton.handle, BCM_SETSHIELD, 0, 1);
    }

	public static void showNoDropCursor()
	{
	}
}
