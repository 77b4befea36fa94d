/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): plain; it reports instead of packaging. */
package com.adobe.air.nai;

/** Packages a Mac OS captive-runtime bundle. */
public class AppBundlePackager extends NativePackager
{
	protected String getKind()
	{
		return "Mac OS captive-runtime bundle"; //$NON-NLS-1$
	}
}
