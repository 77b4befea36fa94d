package com.adobe.flexide.multiplatform.android;

/**
 * The Android SDK set in the preferences cannot be used (missing folder, no adb, ...).
 */
public class AndroidSDKException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; no cause is chained.
	 */
	public AndroidSDKException(String message)
	{
		super(message);
	}
}
