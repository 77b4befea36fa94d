/* Stand-in for the Win32 SWT internals used by the Windows native helpers (this program is built for
 * Linux/GTK, where the Win32 SWT jar cannot share the classpath): plain stand-in; every call does nothing. */
package org.eclipse.swt.internal.win32;

public class OS {
	public static final int WM_SIZE = 0x0005;
	public static final int WM_SETCURSOR = 0x0020;
	public static final int WM_MOUSEACTIVATE = 0x0021;
	public static final int WM_WINDOWPOSCHANGED = 0x0047;
	public static final int WM_SYSCOLORCHANGE = 0x0015;
	public static final int WM_SYSKEYDOWN = 0x0104;
	public static final int WM_RBUTTONDOWN = 0x0204;
	public static final int WM_RBUTTONUP = 0x0205;
	public static final int WM_MBUTTONDOWN = 0x0207;
	public static final int WM_MOUSEWHEEL = 0x020A;
	public static final int WM_MOUSELEAVE = 0x02A3;
	public static final int VK_MENU = 0x12;
	public static final int MA_NOACTIVATE = 3;
	public static final int WHEEL_DELTA = 120;
	public static final int WHEEL_PAGESCROLL = -1;
	public static final int SPI_GETWHEELSCROLLLINES = 104;
	public static final int RDW_INVALIDATE = 0x0001;
	public static final int RDW_ERASE = 0x0004;
	public static final int RDW_FRAME = 0x0400;
	public static final int SWP_NOMOVE = 0x0002;
	public static final int SWP_NOZORDER = 0x0004;
	public static final int SWP_NOACTIVATE = 0x0010;
	public static final int SWP_FRAMECHANGED = 0x0020;
	public static final int IDC_ARROW = 32512;

	public static int GetCapture() { return 0; }
	public static int SetCapture(int hWnd) { return 0; }
	/**
	 * Always false and lpPoint is left unset; the Win32 call fills in the cursor position.
	 */
	public static boolean GetCursorPos(POINT lpPoint) { return false; }
	public static int WindowFromPoint(POINT lpPoint) { return 0; }
	public static boolean SystemParametersInfo(int uiAction, int uiParam, int[] pvParam, int fWinIni) { return false; }
	public static int MAKEWPARAM(int l, int h) { return (l & 0xFFFF) | (h << 16); }
	public static int MAKELPARAM(int l, int h) { return (l & 0xFFFF) | (h << 16); }
	public static int SendMessage(long hWnd, int Msg, int wParam, int lParam) { return 0; }
	public static int GetFocus() { return 0; }
	public static int SetFocus(int hWnd) { return 0; }
	public static boolean RedrawWindow(int hWnd, Object lprcUpdate, int hrgnUpdate, int flags) { return false; }
	public static boolean SetWindowPos(int hWnd, int hWndInsertAfter, int X, int Y, int cx, int cy, int uFlags) { return false; }
	public static int SetCursor(int hCursor) { return 0; }
	public static int LoadCursor(int hInstance, int lpCursorName) { return 0; }
}
