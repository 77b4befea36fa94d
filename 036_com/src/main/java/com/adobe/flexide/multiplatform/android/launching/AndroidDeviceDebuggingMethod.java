package com.adobe.flexide.multiplatform.android.launching;

/**
 * This defines a type-safe description for the ways in which a device can be debugged by the flashbuilder plugin.
 */
public enum AndroidDeviceDebuggingMethod
{
	/**
	 * USB debugging forwards a port through adb; Wi-Fi debugging connects over the network.
	 */
	USB_DEBUGGING, WIFI_DEBUGGING;
}
