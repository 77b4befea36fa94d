/* Stand-in for the Win32 SWT internals used by the Windows native helpers (this program is built for
 * Linux/GTK, where the Win32 SWT jar cannot share the classpath): plain stand-in; every call does nothing. */
package org.eclipse.swt.internal.win32;

public class POINT {
	public int x;
	public int y;
}
