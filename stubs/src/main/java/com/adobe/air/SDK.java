/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central). */
package com.adobe.air;

/** The runtime SDK the packager belongs to. */
public class SDK
{
	/** The AIR version of the runtime SDK this packager stands for (the AIR of a Flex 4.6 SDK). */
	private static final String VERSION = "3.1.0.4880"; //$NON-NLS-1$

	/** @return the SDK version */
	public static String getVersion()
	{
		return VERSION;
	}
}
