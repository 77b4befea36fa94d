/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): plain; it reports instead of packaging. */
package com.adobe.air;

/** The runtime SDK the packager belongs to. */
public class SDK
{
	/** @return the SDK version; null, as no runtime SDK is part of this build */
	public static String getVersion()
	{
		return null;
	}
}
