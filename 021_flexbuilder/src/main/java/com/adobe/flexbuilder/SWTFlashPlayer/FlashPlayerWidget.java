/*
 * Embeds a native Flash player host window in an SWT canvas and exposes its player operations to
 * Java through JNI. The constructor creates the host window inside this control's native handle,
 * stores the native instance pointer in a static table, and routes dispose, resize and focus
 * events to the native side. The public FPP_ methods forward each call with the stored host window
 * handle. The FPA_ methods, the HandlePlayerWindow methods and widgetSelected take requests from
 * the player and pass them on to IPlayerListener objects or SWT selection listeners. After
 * disposal both native handles are zero, and player calls are asserted to come from the creating
 * thread.
 */
package com.adobe.flexbuilder.SWTFlashPlayer;

import java.util.Hashtable;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

//		FlashPlayerWidget
//------------------------------------------------------------------------------
//
public class FlashPlayerWidget
extends PlayerWidgetBase
{
	//======================================
	// Member Variables
	//======================================
	long m_handlePlayerHostWnd = 0;
	/**
	 * Native instance pointer that GetFPPInstance returns for the host window. It is the key for
	 * this widget in table and is reset to zero on disposal.
	 */
	long m_FPPInstancePtr;

	
	//
	//Maps FPP instance pointers to their widgets
	static Hashtable<Long, Object> table = new Hashtable<Long, Object>();
	String err;
	/**
	 * Registered IPlayerListener objects: created in the constructor, read by notifyChanged and
	 * cleared in widgetDisposed.
	 */
	ListenerList listeners;

	// thread that created the widget; player calls are asserted to come from it
	private Thread m_thread = Thread.currentThread ();

	/**
	 * Computed once when the class loads; the static block loads the native bridge only when this
	 * is true.
	 */
	private static boolean sRunningOnWindows = Platform.getOS ().equals ("win32");

	// static init block
	// this will be executed before the constructor
	static 
	{
		// A failure to load the library or to run initIDs only prints its message, so class
		// initialization itself does not fail.
		try
		{
			// the native bridge is only loaded here on Windows
			if ( sRunningOnWindows )
			{
				System.loadLibrary( "JNIToFlashPlayerBridge" );
				// initialize the native IDs
				initIDs();
			}
		}
		catch(Throwable ex)
		{
			System.out.println( ex.getMessage() );
		}
	}
	
	
	
	//======================================
	// Constructor
	//======================================
	
	public FlashPlayerWidget(Composite parent, int style) 
	{
		super(parent, style & 0xFEFFFFFF); // clear style bit 0x01000000
		// Starting size of 800 by 800, applied below before the host window is created.
		int width = 800;
		int height = 800;
		listeners = new ListenerList(1); 

		createFlashPlayerManager();

		this.setLayout ( new FillLayout () );
		this.setSize ( width, height );

		// Folder holding the native libraries, resolved when the
		// SWTFlashPlayer plugin starts (in the SWTFlashPlayerPlugin.java file)
		String nativeLibsDir = SWTFlashPlayerPlugin.pluginNativeLibsDir;
		
		
		// The host window is created as a child of this control's native handle, so this has to
		// come after super() has made that handle. A zero result ends construction with an
		// SWTError.
		m_handlePlayerHostWnd = createFlashPlayerHostWindow(this.handle, 
				nativeLibsDir);

		if (m_handlePlayerHostWnd == 0)
			SWT.error (SWT.ERROR_NO_HANDLES);

		// Get the FPP instance pointer for the host window
		long	fppInstance =  GetFPPInstance( m_handlePlayerHostWnd );
		// Registering under this pointer lets the static widgetSelected find the widget;
		// widgetDisposed removes the same key.
		this.m_FPPInstancePtr = fppInstance;


		//Add a new entry to hash table
		table.put(new Long(fppInstance), this);
		

		// Each anonymous listener forwards to the public method of the same name on this widget.
		addDisposeListener(new DisposeListener() 
		{
			public void widgetDisposed(DisposeEvent e) 
			{
				FlashPlayerWidget.this.widgetDisposed(e);
			}
		});
		addControlListener(new ControlAdapter() 
		{
			public void controlResized(ControlEvent e) 
			{
				FlashPlayerWidget.this.controlResized(e);
			}
		});
		addFocusListener(new FocusAdapter() 
		{
			public void focusGained(FocusEvent e) 
			{
				FlashPlayerWidget.this.focusGained(e);
			}
			public void focusLost(FocusEvent e) 
			{
				FlashPlayerWidget.this.focusLost(e);
			}
		});
	
	}
	
	
    public void addPlayerListener(IPlayerListener listener)
    {
    	listeners.add(listener);
    }
    
    public void removePlayerListener(IPlayerListener listener)
    {
    	listeners.remove(listener);
    }
	
    
    /**
     * Calls every listener in array order and returns the answer of the last one, so earlier
     * answers are dropped. For example, two listeners answering "a" then "b" give "b"; with no
     * listeners the result is the empty string.
     */
    final String notifyChanged(PlayerEvent playerEvent) 
	{
    	String retValue = "";
    	
        if (listeners.isEmpty()) 
         return retValue;
        
        Object[] listenerArray = listeners.getListeners();
        
        for (int i = 0; i < listenerArray.length; i++) 
        {
        	retValue = ((IPlayerListener)listenerArray[i]).playerChanged(playerEvent);
        }
        return retValue;
     }
    
	
    
	/**
	 * Releases everything the constructor set up. Zeroing both fields afterwards means a second
	 * call skips the destroy, and FPP_StopPlay then returns false.
	 */
	public void widgetDisposed(DisposeEvent e) 
	{
		if(!listeners.isEmpty())
			listeners.clear();
			
		table.remove(new Long(m_FPPInstancePtr));

		if(m_handlePlayerHostWnd != 0)
			destroyFlashPlayerHostWindow (m_handlePlayerHostWnd);
	
		m_handlePlayerHostWnd = 0;
		m_FPPInstancePtr = 0;		
	}

	public void controlResized(ControlEvent e) 
	{
		// The canvas requires a redraw.
		redraw();
		 		
		try
		{
			// The native window always takes the control's full current size. Any exception, such
			// as from the cast, is printed instead of being passed on to SWT.
			Point size = ((Composite) e.widget).getSize();
			// for internal player size, we use (x,y) = (1,1)
			resizeFlashPlayerHostWindow( m_handlePlayerHostWnd, 1 , 1, size.x, size.y );		
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void focusGained(FocusEvent e) 
	{
		// Mirrors the SWT focus state into the native host window.
		setFocus (m_handlePlayerHostWnd, true);
	}

	public void focusLost(FocusEvent e) 
	{
		setFocus (m_handlePlayerHostWnd, false);
	}	

	/**
	 * Takes the native preferred size, lets any hint other than -1 replace its dimension, then
	 * adds the border on both sides. Example: native 400x300, wHint 500, hHint -1 and border 2
	 * give 504x304.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) 
	{
		checkWidget();
	
		int [] result = new int [2];
		
		computeFlashPlayerHostWindowSize (m_handlePlayerHostWnd, result);
	
		if (wHint != -1) result [0] = wHint;
		if (hHint != -1) result [1] = hHint;
		
		int border = getBorderWidth();
		
		return new Point (result [0] + border * 2, result [1] + border * 2);
	}

	
	public void addSelectionListener (SelectionListener listener) 
	{
		// The TypedListener wrapper delivers the SWT.Selection events fired by widgetSelected to
		// the SelectionListener.
		if (listener == null) throw new SWTError (SWT.ERROR_NULL_ARGUMENT);
		addListener (SWT.Selection, new TypedListener (listener));
	}
		

	/**
	 * Static lookup by native instance pointer. An unknown or already removed pointer is ignored;
	 * otherwise a plain SWT.Selection event goes to that widget's listeners.
	 */
	static void widgetSelected(int handle)
	{
		FlashPlayerWidget spinner = (FlashPlayerWidget) FlashPlayerWidget.table.get(new Long (handle));

		if (spinner == null)
			return;

		spinner.notifyListeners (SWT.Selection, new Event());
	}


	
	
	/**
	 * Suppresses or re-enables any flash player painting
	 * @param suppress true to suppress painting; false to enable it again
	 * and redraw the widget.
	 */
    public void suppressPainting( boolean suppress )
    {
    	suppressFlashPlayerHostWindowPainting( m_handlePlayerHostWnd, suppress );
    	if( !suppress )
    		redraw();
    }
	
    //======================================
	// Native Methods
	//======================================
    private static native void initIDs();

    private final native long createFlashPlayerManager();
	private final native long createFlashPlayerHostWindow(long parentHandle, String nativeLibsDir);

	private final native long destroyFlashPlayerHostWindow(long hostWnd);

	private final native void computeFlashPlayerHostWindowSize(long hostWnd,
			int[] size);
	

	private final native void resizeFlashPlayerHostWindow(long hostWnd, int x, int y, int width, int height);

	private final native void suppressFlashPlayerHostWindowPainting(long hostWnd, 
			boolean suppress);
	
	private final native void setFocus(long hostWnd, boolean focus);
	

	
	//======================================
	// Enums
	//======================================
	
	public static final class FPPlayerError 
	{
		public static final int FPPlayerErrorTarget                 = 0;
		public static final int FPPlayerErrorExecLimit              = 1;
		public static final int FPPlayerErrorWith                   = 2;
		public static final int FPPlayerErrorPrototype              = 3;
		public static final int FPPlayerErrorURLOpen                = 4;
	}

	public static final class FPError 
	{
		public static final int FPErrorNone                         = 0;
		public static final int FPErrorGeneric                      = 1;
		public static final int FPErrorInvalidInstance              = 2;
		public static final int FPErrorInvalidPlayer                = 3;
		public static final int FPErrorInvalidAppData               = 4;
		public static final int FPErrorInvalidFuncTable             = 5;
		public static final int FPErrorInvalidEvent                 = 6;
	}
	
	public static final class FPLangCode 
	{
		public static final int FP_LANG_ENGLISH      = 0;
		public static final int FP_LANG_JAPANESE     = 1;
		public static final int FP_LANG_GERMAN       = 2;
		public static final int FP_LANG_FRENCH       = 3;
		public static final int FP_LANG_ITALIAN      = 4;
		public static final int FP_LANG_SWEDISH      = 5;
		public static final int FP_LANG_PORTUGESE    = 6;
		public static final int FP_LANG_SPANISH      = 7;
		public static final int FP_LANG_SIMPCHINESE  = 8;
		public static final int FP_LANG_TRADCHINESE  = 9;
		public static final int FP_LANG_KOREAN       = 10;
	}
	
		public static final class FPMatrix 
	{
		public long	a ,b, c, d;
		public long tx, ty;
	}

	public static final class FPPlayerType 
	{
		public static final int FPNormalPlayer      = 0;
		public static final int FPLivePreviewPlayer = 1;
		public static final int FPCustomUIPlayer    = 2;
		public static final int FPAuthorTracePlayer = 3;
	}
	
	public static final class FPEventType 
	{
		public static final int   FPEventMouseDown = 0;
		public static final int   FPEventMouseUp = 1;
		public static final int   FPEventMouseMove = 2;
		public static final int   FPEventRMouseDown = 3;
		public static final int   FPEventMenuSelect = 4;
		public static final int   FPEventKeyDown  = 5;
		public static final int   FPEventKeyUp  = 6;
		public static final int   FPEventChar  = 7;
		public static final int   FPEventSpecial = 8;
		public static final int   FPEventMouseWheel  = 9;
		public static final int   FPEventIMEComposition  = 10;
		public static final int   FPEventIMEStartComposition = 11;
	}
	
	public static final class FPEvent 
	{
		public int fpEventType; 
		public int param1, param2;
	}
	
	
	//======================================
	// FPP Methods
	//======================================
	
	
	/* FPP_StopPlay */  
	public final boolean FPP_StopPlay()
	{
		// Assertions run only when enabled with -ea, so in normal runs a call from another thread
		// is not stopped here.
		assert( Thread.currentThread() == m_thread );
		boolean bSuccess = false;
		// Only this wrapper checks the handle, so after disposal it returns false without calling
		// native code. The other FPP_ wrappers pass the handle through as it is.
		if ( m_handlePlayerHostWnd != 0 )
			bSuccess = this.FPP_StopPlay(this.m_handlePlayerHostWnd);
		return bSuccess;

	}

	private final native boolean FPP_StopPlay(long hostWnd);

	/* FPP_LoadMovie */
	public final boolean FPP_LoadMovie(int layer, String url, boolean playerPush)
	{
        assert( Thread.currentThread() == m_thread );

		// The layer, url and playerPush values reach native code unchanged, and the result is the
		// native call's result.
		return this.FPP_LoadMovie(this.m_handlePlayerHostWnd, layer, url, playerPush);
	}

	private final native boolean FPP_LoadMovie(long hostWnd, int layer, String url, boolean playerPush);


	/* FPP_KillEdittextFocus */
    public final boolean FPP_KillEdittextFocus()
	{
		assert( Thread.currentThread() == m_thread );
		return FPP_KillEdittextFocus( this.m_handlePlayerHostWnd );
	}
	
	private final native boolean FPP_KillEdittextFocus(long hostWnd);

	/* FPP_SetQuality */
    public final boolean FPP_SetQuality(int quality)
	{
		assert( Thread.currentThread() == m_thread );
		return FPP_SetQuality( this.m_handlePlayerHostWnd, quality );
	}

	private final native boolean FPP_SetQuality(long hostWnd, int quality);

   /* FPP_PushData */
    public final boolean FPP_PushData(boolean restOfMovie,int dataSize)
	{
		boolean retVal = false;
		assert( Thread.currentThread() == m_thread );
		retVal =  FPP_PushData( this.m_handlePlayerHostWnd, restOfMovie, dataSize );
		return retVal;
	}

	private final native boolean FPP_PushData(long hostWnd, boolean restOfMovie,int dataSize);

	
	/* FPP_PushDataBuf */
    public final boolean FPP_PushDataBuf(String buf,int len)
	{
		boolean retVal = false;
		assert( Thread.currentThread() == m_thread );
		retVal =  FPP_PushDataBuf( this.m_handlePlayerHostWnd, buf, len );
		return retVal;
	}

	private final native boolean FPP_PushDataBuf(long hostWnd, String buf,int len);

	/* FPP_HasEdittextFocus */
	public final boolean FPP_HasEdittextFocus()
	{
		assert( Thread.currentThread() == m_thread );
		return FPP_HasEdittextFocus( this.m_handlePlayerHostWnd );
	}

	private final native boolean FPP_HasEdittextFocus(long hostWnd);

	/* FPP_DoPlay  */
	public final boolean FPP_DoPlay()
	{
		assert( Thread.currentThread() == m_thread );
		return FPP_DoPlay( this.m_handlePlayerHostWnd );
	}

	private final native boolean FPP_DoPlay(long hostWnd);

	/* FPP_CancelCapture */
	public final boolean FPP_CancelCapture(boolean outsideWindow)
	{
		assert( Thread.currentThread() == m_thread );
		return FPP_CancelCapture( this.m_handlePlayerHostWnd, outsideWindow );
	}

	private final native boolean FPP_CancelCapture(long hostWnd, boolean outsideWindow);

	/* FPP_UpdateCursor */
	public final boolean FPP_UpdateCursor()
	{
		assert( Thread.currentThread() == m_thread );
		return FPP_UpdateCursor( this.m_handlePlayerHostWnd );
	}

	private final native boolean FPP_UpdateCursor(long hostWnd);
	
	
	/* FPP_SetPlayerType */
	public final boolean FPP_SetPlayerType(int playerType)
	{
		assert( Thread.currentThread() == m_thread );
		return FPP_SetPlayerType( this.m_handlePlayerHostWnd, playerType );
	}

	private final native boolean FPP_SetPlayerType(long hostWnd, int playerType);
	
	
	//Notifies the listeners of a context menu request at the given mouse point
	public final void HandlePlayerWindowContextMenuEvent(int[] mousePt)
	{		
		assert( Thread.currentThread() == m_thread );
		//We need to pass the mousePt object to the listener array
		String pts = new String();
		// Builds "x,y" from the first two entries, so {10, 20} gives "10,20". The exception is
		// caught and notification still happens: a null array leaves "" and a one-entry array
		// leaves just "10".
		try
		{
			pts = Integer.toString(mousePt[0]);
			pts = pts + "," + Integer.toString(mousePt[1]);
		}
		catch (Exception e)
		{
			System.out.println("FlashPlayerWidget.HandlePlayerWindowContextMenuEvent()");
		}
		// CONTEXTMENU events carry an empty command and the point as args; the listeners' answer
		// is not used.
		notifyChanged(new PlayerEvent(PlayerEvent.CONTEXTMENU, "", pts));
	}
	
	//Notifies the listeners of a left double click at the given mouse point
	public final void HandlePlayerWindowDoubleClick(int[] mousePt)
	{
		assert( Thread.currentThread() == m_thread );
		//We need to pass the mousePt object to the listener array
		String pts = new String();
		try
		{
			pts = Integer.toString(mousePt[0]);
			pts = pts + "," + Integer.toString(mousePt[1]);
		}
		catch (Exception e)
		{
			System.out.println("FlashPlayerWidget.HandlePlayerWindowDoubleClick()");
		}
		// Same point format as the context menu, sent as LDBLCLICK.
		notifyChanged(new PlayerEvent(PlayerEvent.LDBLCLICK,"",pts));
	}	
	
	/**
	 * Call a function on the player
	 * @param functionName
	 */
	public final boolean FPP_CallFunction(String functionName)
	{
		assert( Thread.currentThread() == m_thread );
		return FPP_CallFunction(this.m_handlePlayerHostWnd, functionName);
	}
	
	private final native boolean FPP_CallFunction(long hostWnd, String functionName);
	
	public final String FPP_CallFunction2(String requestXML)
	{
		assert( Thread.currentThread() == m_thread );
		// Returns the native answer string as it is; no escaping or unescaping is done here.
		return FPP_CallFunction2(this.m_handlePlayerHostWnd, requestXML);
	}
	
	
	/**
	 * Unescape the given string
	 */
	private static String unescape( String param ) 
	{
	    // replaceAll takes regex patterns, and these contain no regex metacharacters, so each one
	    // matches literally.
	    if (param != null) 
	    {
	        param = param.replaceAll("&#xd;", "\r");
	        param = param.replaceAll("&#xa;", "\n");
	        param = param.replaceAll("&apos;", "'");
	        param = param.replaceAll("&quot;", "\"");
	        param = param.replaceAll("&gt;", ">");
	        param = param.replaceAll("&lt;", "<");
	        param = param.replaceAll("&amp;", "&");
	    }

	    return param;
	}	
	
	
	/**
	 * Escape the given string for use as XML element text
	 */
	private static String escape( String param ) 
	{
	    if (param != null) 
	    {
	        // & is escaped first, because doing it later would turn the &lt; and &gt; just written
	        // into &amp;lt; and &amp;gt;. Example: "a<b&c" becomes "a&lt;b&amp;c". Quote
	        // characters are left unchanged.
	        param = param.replace("&", "&amp;");
	        param = param.replace("<", "&lt;");
	        param = param.replace(">", "&gt;");
	    }

	    return param;
	}

	private final native String FPP_CallFunction2(long hostWnd, String requestXML);
	private final native long GetFPPInstance(long hostWnd);
	
	

	//======================================
	// FPA methods. These methods get called by the player whenever we have
	// a user defined ExternalCall method implemented.
	//======================================

	/**             
	 * Passes the quoted command and the unescaped string argument of the
	 * request to the listeners and returns their answer wrapped in a
	 * string element.
	 */
	public final String FPA_CallFunction(String requestXML)
	{
			String[] quoteParts =  requestXML.split("\"");
			String cmd = "";
			if(quoteParts.length > 1)
				cmd = quoteParts[1];

			// Only the first <string> element is read. For example, <arguments><string>a &amp;lt;
			// b</string></arguments> yields "a &amp;lt; b" before unescaping; without such an
			// element val stays "".
			String[] stringParts = requestXML.split("<string>");
			String val = "";
			if(stringParts.length > 1)
			{
				val = stringParts[1];
				String[] endParts = val.split("</string>");
				if(endParts.length > 0)
					val = endParts[0];
				
				// Unescapes after the text is cut out of the XML; &amp; is replaced last, so
				// "&amp;lt;" becomes "&lt;" and not "<".
				val = unescape(val);
			}

			// With no listeners the answer is "", so the reply is "<string></string>".
			String returnVal = notifyChanged(new PlayerEvent(PlayerEvent.USERCALL, cmd,
					val));

			// The listener answer is escaped before it is wrapped, so XML characters in it stay
			// text.
			returnVal = "<string>" + escape(returnVal) + "</string>";
			return returnVal;
	}

	public final void FPA_Trace(String s)
	{
		// Output depends on the trace flag that SWTFlashPlayerPlugin reads from the plug-in's
		// "/trace" debug option; when the flag is off, s is discarded.
		if(SWTFlashPlayerPlugin.trace)
			System.out.println(s);


	}

	
	/**
	 * Ask the wgt to handle its idle requests
	 */
    public void KickIdle()
	{
		// Forwards to the native idle handler with the stored host window handle.
		assert( Thread.currentThread() == m_thread );
		KickIdle(this.m_handlePlayerHostWnd);
	}
	
	private final native void KickIdle( long hostWnd );
}
