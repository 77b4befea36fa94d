package com.adobe.flexbuilder.utils.osnative;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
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
	public static PlayerControl create(final Composite inParent, final int inStyle, long inHandle)
	{
		return new PlayerControl(inParent, inStyle, inHandle);
	}

	public void register(final long inNativeHandle, final IPlayerControl inControl)
	{
		final PlayerControl c = (PlayerControl) inControl;

		ourControls.put(inNativeHandle, c);
		// The long handle is cast to int, so only handles that fit in 32 bits keep their value.
		c.myHWND = (int) inNativeHandle;

	}
	/**
	 * Removes every listener added in the constructor, including the display-wide wheel filter,
	 * which would otherwise outlive this control. Each one is removed only once, since its field
	 * is set to null.
	 */
	public void unregister(final long inNativeHandle)
	{
		if(wheelListener != null)
		{
			Display.getCurrent().removeFilter(SWT.MouseWheel, wheelListener);
			wheelListener = null;
		}

		if(focusInListener != null)
		{
			this.removeListener(SWT.FocusIn, focusInListener);
			focusInListener = null;
		}

		if(controlListener != null)
		{
			removeControlListener(controlListener);
			controlListener = null;
		}

		if( mouseTrackListener !=null)
		{
			removeMouseTrackListener(mouseTrackListener);
			mouseTrackListener = null;
		}

		ourControls.remove(inNativeHandle);
	}

	static public int handleWindowsEvent(final long inHandle, final int inMessage, final int inWParam, final int inLParam)
	{
		Control theControl = ourControls.get(inHandle);
		// Handles not in the registry, or whose control is disposed, get 0 and are never forwarded
		// to SWT.
		if( !(theControl instanceof PlayerControl) || theControl.isDisposed())
			return 0;

		final PlayerControl pControl = (PlayerControl)theControl;

		// Position, size, colour and input-language messages for the player's own window are
		// answered with 0 and never reach SWT.
		if(inMessage == OS.WM_WINDOWPOSCHANGED && inHandle == pControl.myHWND )
		{
			return 0;
		}
		else if(inMessage == OS.WM_SIZE && inHandle == pControl.myHWND)
		{
			if(doSizeLogging)
			{
				OSNativePlugin.log("[" + pControl + ", H " + pControl.myHWND +"] "
								+ "Short-circuiting a WM_SIZE", null);
			}
			return 0;
		}
		else if(inMessage == OS.WM_SYSCOLORCHANGE && inHandle == pControl.myHWND )
		{
			return 0;
		}
		else if(inMessage == WM_INPUTLANGCHANGEREQUEST && inHandle == pControl.myHWND )
		{
			// Swallow input language change requests aimed at the player window.
			return 0;
		}
		else if( inMessage == OS.WM_SETCURSOR && inWParam == pControl.myHWND )
		{
			// When Flash cursors are in use the player sets the cursor itself; otherwise
			// forward the message to SWT on behalf of our own window.
			if(pControl.myUseFlashCursors)
			{
				return 0;
			}
			// The cursor message is re-sent with our own SWT handle as wParam, so SWT treats the
			// request as aimed at this control.
			pControl.callSWTWindowProc(inMessage, (int) pControl.handle, inLParam);
			return 1;
		}
		else if( (inMessage == OS.WM_RBUTTONDOWN || inMessage == OS.WM_MBUTTONDOWN || inMessage == OS.WM_RBUTTONUP) && (inHandle == pControl.myHWND )  && (OS.GetCapture() == pControl.myHWND ))
		{
			// Suppress these mouse events while the player window holds the capture
			return 0;
		}
		else if(inMessage == OS.WM_SYSKEYDOWN && inWParam == OS.VK_MENU)
		{
			// Hand the ALT key-down to SWT and report it as handled to the player
			pControl.callSWTWindowProc(inMessage, inWParam, inLParam);
			return 1;			
		}
		else if(inMessage == OS.WM_MOUSEACTIVATE && pControl.myWindowNoActivate)
		{
			// Clicks on the player window do not activate its top-level window while this flag is
			// set.
			return OS.MA_NOACTIVATE;
		}
		else // Let SWT handle it
		{
			return pControl.callSWTWindowProc(inMessage, inWParam, inLParam);
		}
	}

	private PlayerControl(final Composite parent, final int style, long inHandle)
	{
		super(parent, style);

		myHWND = inHandle;

		wheelListener = new Listener()
		{
			public void handleEvent(Event e)
			{
				switch(e.type)
				{
				case SWT.MouseWheel:
					// Only handle wheel events that were delivered to this control.
					if (e.widget != PlayerControl.this) break;

					// If the mouse is over the player window, or over no control, leave the event
					// alone.  Otherwise forward it to the window under the mouse cursor.
					Control mouseControl = Display.getCurrent().getCursorControl();
					if(mouseControl == PlayerControl.this)
						break; // It is the Player window and the OS will do the right thing
					else if (mouseControl == null)
						break; // Assume it's the player
					else
					{
						// Check the HWND currently under the mouse cursor.
						POINT pt = new POINT();
						if(!OS.GetCursorPos(pt))
							break;
						int eventHWND = OS.WindowFromPoint(pt);
						// WindowFromPoint returns 0 when no window is under the point; the event
						// is then left to SWT as is.
						if(eventHWND == 0 || PlayerControl.this.myHWND == eventHWND)
							break; // Mouse is directly over player, or there is no control under the mouse

						// Past this point the event is cancelled for SWT and sent straight to the
						// window under the cursor, so it is handled once, not twice.
						e.doit = false;

						// Forward the scroll event to the window under the mouse.
						int swtDelta = e.count; 						// Read from event
						// e.count is SWT's wheel step count; multiplying by WHEEL_DELTA (120)
						// gives the Win32 delta, so a count of 3 becomes 360.
						int win32Delta = swtDelta * OS.WHEEL_DELTA; 	// Convert to Win32 range by multiplying by wheel delta of 120
						int [] linesToScroll = new int[1];
						OS.SystemParametersInfo(OS.SPI_GETWHEELSCROLLLINES, 0, linesToScroll, 0);
						// When the user setting is page scrolling the delta is left unscaled;
						// otherwise 360 with 3 lines per notch becomes 120. A setting of 0 lines
						// would divide by zero here.
						if(linesToScroll[0] != OS.WHEEL_PAGESCROLL) 	// Scrolling by pages is not supported
							win32Delta /= linesToScroll[0]; 			// Convert to number of events based on user settings
						int wParam = OS.MAKEWPARAM(0, win32Delta);		// Pack the mouse button info and the delta into wParam
						int lParam = OS.MAKELPARAM(pt.x, pt.y);			// Pack the current mouse pointer position in lParam
						OS.SendMessage(eventHWND, OS.WM_MOUSEWHEEL, wParam, lParam);
					}

					break;

				default:
					break;
				}
			};
		};

		// The filter is display-wide, so it sees wheel events for all widgets; the handler itself
		// skips events for other widgets.
		Display.getCurrent().addFilter(SWT.MouseWheel, wheelListener);

		focusInListener = new Listener()
		{
			public void handleEvent(Event e)
			{
				switch(e.type)
				{
				case SWT.FocusIn:
					int focusedHWND = OS.GetFocus();
					// Focus is moved only when the player window does not already hold it, so the
					// FocusIn handler does not re-issue SetFocus needlessly.
					if(focusedHWND == myHWND)
						break;
					OS.SetFocus((int) myHWND);

					break;

				default:
					break;
				}
			}
		};

		this.addListener(SWT.FocusIn, focusInListener);

		controlListener = new ControlAdapter()
		{
			public void controlResized(ControlEvent e)
			{
				// Until a native handle is registered there is no window to resize, so the event
				// is ignored.
				if(myHWND == 0)
				{
					if( doSizeLogging)
					{
						OSNativePlugin.log("[" + PlayerControl.this + ", H " + myHWND +"] "
										+ "IGNORING a controlResized: " + e.getSource(), null);
					}
					return;
				}

				// Clear the BG of the old window area, since we don't draw anything but handle the
				// repainting request from flash.  This fixes resize flicker.
				if(!skipResizeFlickerFix)
				{
					int flags = OS.RDW_ERASE | OS.RDW_INVALIDATE | OS.RDW_FRAME;

					OS.RedrawWindow((int) myHWND, null, 0, flags);
				}

				Control c = (Control) e.getSource();
				Point controlSize = c.getSize();

				if(doSizeLogging)
				{
					OSNativePlugin.log("[" + PlayerControl.this + ", H " + myHWND +"] "
									+ "controlResized -> " + controlSize, null);
				}

				// Only the size changes; NOMOVE and NOZORDER keep position and stacking, and
				// NOACTIVATE avoids stealing activation.
				OS.SetWindowPos((int) myHWND, 0, 0, 0, controlSize.x, controlSize.y, OS.SWP_NOMOVE | OS.SWP_NOZORDER | OS.SWP_NOACTIVATE | OS.SWP_FRAMECHANGED);
			}
		};
		this.addControlListener(controlListener);

		mouseTrackListener = new MouseTrackAdapter()
		{
			public void mouseEnter(final MouseEvent e)
			{
				// If Flash asked for us to use Flash cursors, we should too...
				if(myUseFlashCursors)
				{
					OS.SetCursor(OS.LoadCursor(0, OS.IDC_ARROW));
				}
			}
		};
		this.addMouseTrackListener(mouseTrackListener);
	}

	public void setCursor(Cursor c)
	{
		// If the cursor is not over the player, release the capture while changing the cursor
		if(Display.getCurrent().getCursorControl() != PlayerControl.this)
		{
			// Temporarily release the mouse capture so the cursor change takes effect,
			// then restore the previous capture.
			int currCapture = OS.GetCapture();
			// Capture is dropped for the cursor change and then given back to whichever window
			// held it before.
			OS.SetCapture(0);
			super.setCursor(c);
			OS.SetCapture(currCapture);
		}
		else
		{
			super.setCursor(c);
		}
	}

	public static void restoreLastCursor()
	{
	}


	/**
	 * Returns 0 when the SWT handle is 0 or the send throws; the exception is logged, not
	 * rethrown.
	 */
	private int callSWTWindowProc(int inMessage, int inWParam, int inLParam)
	{
		int result = 0;

		// Only forward when we have a valid handle.
		if(this.handle != 0)
		{
			try
			{
				result = OS.SendMessage(this.handle, inMessage, inWParam, inLParam);
			}
			catch(Exception ex)
			{
				OSNativePlugin.log("Unhandled exception during Player->SWT event processing", ex);
			}
		}

		return result;
	}

    public void focusStage()
    {
        OS.SetFocus((int) myHWND);
    }

    public void focusKeyboard()
    {
        return;
    }

    public void focusAPE()
    {
        return;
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
		// Sent before a native popup opens, so the player window gets a mouse-leave notice before
		// the popup takes the mouse.
		OS.SendMessage((int) myHWND, OS.WM_MOUSELEAVE, 0, 0);
	}

	public String toString()
	{
		return "PlayerControl {" + this.myHWND + "}";
	}

	long myHWND = 0;
	private boolean myWindowNoActivate = false;
	private boolean myUseFlashCursors = false;
	
	// Win32 WM_INPUTLANGCHANGEREQUEST message id.
	public static final int WM_INPUTLANGCHANGEREQUEST = 0x0050;

	private Listener wheelListener;
	private Listener focusInListener;
	private ControlListener controlListener;
	private MouseTrackAdapter mouseTrackListener;

	/**
	 * Presence of the system property alone turns logging on; its value is not read.
	 */
	public static final boolean doSizeLogging = (System.getProperty("THERMO_LOG_PANEL_SIZING") != null);
	private static final boolean skipResizeFlickerFix = System.getProperty("THERMO_SKIP_RESIZE_FLICKER_FIX") != null;

	/**
	 * Keyed by native handle; shared by all instances and accessed without synchronisation.
	 */
	private static Map<Long, Control> ourControls = new HashMap<Long, Control>();
}
