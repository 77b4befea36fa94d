/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): plain; it reports instead of packaging. */
package com.adobe.air.nai;

/** Packages a Windows captive-runtime bundle. */
public class WinBundlePackager extends NativePackager
{
	protected String getKind()
	{
		return "Windows captive-runtime bundle"; //$NON-NLS-1$
	}
}
