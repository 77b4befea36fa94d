/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): plain; it reports instead of packaging. */
package com.adobe.air.nai;

/** Packages a Mac OS native installer (DMG). */
public class DMGPackager extends NativePackager
{
	protected String getKind()
	{
		return "Mac OS native installer (DMG)"; //$NON-NLS-1$
	}
}
