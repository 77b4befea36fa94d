package com.adobe.flexbuilder.utils.osnative;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.POINT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class PlayerControl extends Canvas implements IPlayerControl
{
	// Control logging of resize events
	public static final boolean doSizeLogging = System.getProperty("THERMO_LOG_PANEL_SIZING") != null;

	// Control whether or not we perform the RedrawWindow fix below; set the property to skip it.
	private static final boolean skipResizeFlickerFix = System.getProperty("THERMO_SKIP_RESIZE_FLICKER_FIX") != null;
	
	/**
	 * Static map shared by all instances, keyed by native window handle; entries stay until
	 * unregister is called.
	 */
	private static Map<Long, Control> ourControls = new HashMap<Long, Control>();

	long myHWND = 0;
	private boolean myWindowNoActivate = false;

	private boolean myUseFlashCursors = false;

	// WM_INPUTLANGCHANGEREQUEST messages include an HKL param for the input language 
	// that the system wants to use.
	public static final int WM_INPUTLANGCHANGEREQUEST = 0x50;

	public static PlayerControl create(Composite inParent, int inStyle, long inHandle)
	{
		return new PlayerControl(inParent, inStyle, inHandle);
	}

	public void register(long inNativeHandle, IPlayerControl inControl)
	{
		PlayerControl control = (PlayerControl) inControl;
		ourControls.put(Long.valueOf(inNativeHandle), control);
		// Handle is narrowed to int because the OS calls in this class take 32-bit handles.
		control.myHWND = (int) inNativeHandle;
	}

	public void unregister(long inNativeHandle)
	{
		ourControls.remove(Long.valueOf(inNativeHandle));
	}

	public static int handleWindowsEvent(long inHandle, int inMessage, int inWParam, int inLParam)
	{
		// Returning 0 for unknown or disposed controls means the message is treated as handled
		// with no SWT processing.
		Control theControl = ourControls.get(Long.valueOf(inHandle));

		// either the control has not been registered yet, or it went away
		if (theControl == null || theControl instanceof PlayerControl == false
			|| theControl.isDisposed())
		{
			return 0;
		}

		PlayerControl pControl = (PlayerControl) theControl;

		if (inMessage == OS.WM_WINDOWPOSCHANGED && inHandle == pControl.myHWND)
		{
			// short circuit this message for the Player window
			return 0;
		}
		else if (inMessage == OS.WM_SIZE && inHandle == pControl.myHWND)
		{
			// short-circuit this message; the Player window is sized from controlResized below.
			if (doSizeLogging) OSNativePlugin.log ("[" + pControl + ", H " + pControl.myHWND + "] Short-circuiting a WM_SIZE", null);
			return 0;
		}
		else if (inMessage == OS.WM_SYSCOLORCHANGE && inHandle == pControl.myHWND)
		{
			return 0;
		}
		else if (inMessage == WM_INPUTLANGCHANGEREQUEST && inHandle == pControl.myHWND)
		{
			return 0;
		}
		else if (inMessage == OS.WM_SETCURSOR && inWParam == pControl.myHWND)
		{
			// leave the cursor to Flash when it owns the cursors, otherwise let SWT set it
			if (pControl.myUseFlashCursors)
				return 0;
			pControl.callSWTWindowProc(inMessage, pControl.handle, inLParam);
			return 1;
		}
		else if ((inMessage == OS.WM_RBUTTONDOWN
					   || inMessage == OS.WM_MBUTTONDOWN
					   || inMessage == OS.WM_RBUTTONUP)
				   && inHandle == pControl.myHWND
				   && OS.GetCapture() == pControl.myHWND)
		{
			// eat these mouse messages while the Player window has capture
			return 0;
		}
		else if (inMessage == OS.WM_SYSKEYDOWN && inWParam == 18) // VK_MENU "The ALT key is pressed."
		{
			// pass ALT presses to SWT and report them as handled
			pControl.callSWTWindowProc(inMessage, inWParam, inLParam);
			return 1;
		}
		else if (inMessage == OS.WM_MOUSEACTIVATE && pControl.myWindowNoActivate)
		{
			// reject activation of our unactivatable window
			return 3; // MA_NOACTIVATE
		}		

		// Everything else is forwarded to this control's SWT window procedure so SWT listeners
		// still see Player input.
		return pControl.callSWTWindowProc(inMessage, inWParam, inLParam);
	}

	private PlayerControl(Composite parent, int style, long inHandle)
	{
		super(parent, style);

		myHWND = inHandle;

		// Set up a mouse wheel listener for the Player.
		// Wheel events that SWT delivers to this control while the cursor is over
		// another window are redirected to the window under the cursor with SendMessage.
		Listener wheelListener = new Listener() {
			public void handleEvent(Event e)
			{
				switch (e.type)
				{
				case SWT.MouseWheel:
						// only do this for events delivered to this control
						if (e.widget != PlayerControl.this) return;

						Control mouseControl = Display.getCurrent().getCursorControl();

						if (mouseControl == null) return;

						// We're still over the Player
						if (mouseControl == PlayerControl.this) return;

						POINT pt = new POINT ();
						
						if (!OS.GetCursorPos (pt)) 
							return;
						
						// Find the window under the cursor
						int eventHWND = OS.WindowFromPoint(pt);
						
						// Wheel events aimed at the Player window itself are left untouched.
						if (eventHWND != 0 && myHWND != eventHWND) 
						{
							e.doit = false; 

							int swtDelta = e.count;
							// One SWT count is scaled to a Win32 delta of 120; with 3 lines per
							// click, count 3 becomes 360 then 120.
							int win32Delta = (int)swtDelta * OS.WHEEL_DELTA;
					
							// Call SystemParametersInfo(SPI_GETWHEELSCROLLLINES) to find out how many lines to scroll per click:
							int [] linesToScroll = new int[1];
							OS.SystemParametersInfo(OS.SPI_GETWHEELSCROLLLINES, 0, linesToScroll, 0);
				            // A zero lines setting would divide by zero here.
				            if (linesToScroll[0] != -1) // -1=WHEEL_PAGESCROLL
				            	win32Delta /= linesToScroll[0];

							int wParam=OS.MAKEWPARAM(0, win32Delta);
							int lParam=OS.MAKELPARAM(pt.x, pt.y);
							OS.SendMessage(eventHWND, OS.WM_MOUSEWHEEL, wParam, lParam); // send mouse wheel message
						}
					break;
				}
			}
		};

		// Display filter is never removed, so it outlives this control and keeps a reference to
		// it.
		Display.getCurrent().addFilter(SWT.MouseWheel, wheelListener);

		
		Listener listener = new Listener() {
			public void handleEvent(Event e)
			{
				switch (e.type)
				{
				case SWT.FocusIn:
					// when this control gains focus, hand the native focus to the Player window
					int focusedHWND = OS.GetFocus();
					
					// Avoids a redundant SetFocus when the Player window already has native focus.
					if (focusedHWND == myHWND)
						return;
					
					OS.SetFocus((int)myHWND);
					break;
				default:
					break;
				}
			}
		};
		addListener(SWT.FocusIn, listener);

		// This ControlListener triggers a call to Win32's RedrawWindow()
		// in order to avoid flicker on Win32 when the Player control is resized,
		// and sizes the Player window to match the SWT control.
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e)
			{
				// Resizes before the Player handle is known are ignored and not replayed later.
				if (myHWND != 0)
				{
					if (! skipResizeFlickerFix) 
					{
						int flags = (OS.RDW_INVALIDATE | OS.RDW_ERASE | OS.RDW_FRAME);
						OS.RedrawWindow((int)myHWND, null, 0, flags);
					}

                    Control c = (Control) e.getSource();
                    Point controlSize = c.getSize();

					if (doSizeLogging) OSNativePlugin.log ("[" + PlayerControl.this + ", H " + myHWND + "] controlResized -> " + controlSize, null);
					OS.SetWindowPos
					(
						(int)myHWND, 
						0,
						0, 0, (int)controlSize.x, (int)controlSize.y,
						
						  OS.SWP_NOMOVE				// 0x0002
						| OS.SWP_NOZORDER			// 0x0004
						| OS.SWP_NOACTIVATE			// 0x0010
						| 0x0020					// SWP_FRAMECHANGED
					);	
				}
				else
				{
					// The Player window handle is not set yet, so there is nothing to resize.
					if (doSizeLogging) OSNativePlugin.log ("[" + PlayerControl.this + ", H " + myHWND + "] IGNORING a controlResized: " + e.getSource(), null);
				}
			}
		});
		
		// In the event that Flash has changed the cursor we set it back for just
		// our control
		addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e)
			{
				if (myUseFlashCursors)
					OS.SetCursor(OS.LoadCursor(0, OS.IDC_ARROW));
			}
		});
	}

	@Override
	public void setCursor(Cursor c)
	{
		// Releasing capture lets SWT apply the cursor when the pointer is elsewhere; the previous
		// capture is restored afterwards.
		if (Display.getCurrent().getCursorControl() != this)
		{
			// set the cursor with the capture released, then restore the capture.
			int currCapture = OS.GetCapture();
			OS.SetCapture(0);
			super.setCursor(c);
			OS.SetCapture(currCapture);
		}
		else
			super.setCursor(c);	
	}

	public static void restoreLastCursor()
	{		
	}

	private int callSWTWindowProc(int inMessage, int inWParam, int inLParam)
	{
		// A disposed or uncreated control has handle 0; 0 is returned without sending.
		if (handle == 0)
		{
			return 0;
		}

		int result = 0;

		try
		{
			result = OS.SendMessage(handle, inMessage, inWParam, inLParam);
		}
		catch (Exception ex)
		{
			OSNativePlugin.log("Unhandled exception during Player->SWT event processing", ex);
		}
				
		return result;
	}
	
	public void focusAPE()
	{
		// no-op on Windows
	}
	
	public void focusKeyboard()
	{
		// no-op on Windows
	}
	
	public void focusStage()
	{
		OS.SetFocus((int)myHWND);
	}
	
	public void setUseFlashCursors(boolean value)
	{
		myUseFlashCursors = value;
	}
	public void setWindowNoActivate(boolean value)
	{
		myWindowNoActivate = value;
	}

	public void aboutToOpenNativePopup()
	{
		// Tells the Player the mouse left so it drops hover state before a native popup takes
		// input.
		OS.SendMessage((int)myHWND, OS.WM_MOUSELEAVE, 0, 0);
	}
	
	@Override
	public String toString()
	{
		return "PlayerControl {" + myHWND + "}";
	}
}
