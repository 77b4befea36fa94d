/* Stand-in for the Carbon SWT internals (Carbon SWT is long gone and not on Maven Central): plain
 * stand-in that lets the mac native helpers compile and run on Linux/GTK; every call does nothing. */
package org.eclipse.swt.internal.carbon;

public class ThemeButtonDrawInfo {
	public int state;
	public short value;
	public short adornment;
}
