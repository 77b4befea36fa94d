/* Stand-in for the Carbon SWT internals (Carbon SWT is long gone and not on Maven Central): plain
 * stand-in that lets the mac native helpers compile and run on Linux/GTK; every call does nothing. */
package org.eclipse.swt.internal.carbon;

public class AlertStdCFStringAlertParamRec {
	public int version;
	public boolean movable;
	public boolean helpButton;
	public int defaultText;
	public int cancelText;
	public int otherText;
	public short defaultButton;
	public short cancelButton;
	public short position;
	public int flags;
}
