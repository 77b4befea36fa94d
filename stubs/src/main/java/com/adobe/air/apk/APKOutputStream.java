/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central). */
package com.adobe.air.apk;

/** Writes Android packages. */
public class APKOutputStream
{
	/**
	 * The Android package name of an application: "air." before the application ID, with the
	 * characters Android does not allow in package names replaced by '_'.
	 */
	public static String getPackageName(String applicationID)
	{
		StringBuilder b = new StringBuilder("air."); //$NON-NLS-1$
		for (int i = 0; i < applicationID.length(); i++)
		{
			char c = applicationID.charAt(i);
			b.append(Character.isLetterOrDigit(c) && c < 0x80 || c == '.' || c == '_' ? c : '_');
		}
		return b.toString();
	}
}
