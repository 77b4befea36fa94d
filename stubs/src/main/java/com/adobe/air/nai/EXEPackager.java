/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): plain; it reports instead of packaging. */
package com.adobe.air.nai;

/** Packages a Windows native installer (EXE). */
public class EXEPackager extends NativePackager
{
	protected String getKind()
	{
		return "Windows native installer (EXE)"; //$NON-NLS-1$
	}
}
