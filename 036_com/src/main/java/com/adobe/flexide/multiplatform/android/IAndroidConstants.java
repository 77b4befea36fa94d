package com.adobe.flexide.multiplatform.android;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * Holds only static constants; despite the interface-style name it is a class and is never
 * instantiated or implemented.
 */
public class IAndroidConstants {

	// Android platform. This can be used internally by referencing it or in a preference.
	public static final String PLATFORM_SHORTNAME = "Android"; //$NON-NLS-1$

	// Android application extension
	public static final String APPLICATION_FILE_EXTENSION = "apk"; //$NON-NLS-1$
	/**
	 * Activity class name relative to the application package, so it begins with a dot and is
	 * appended to the package id.
	 */
	public static final String APPLICATION_MAIN_ACTIVITY = ".AppEntry"; //$NON-NLS-1$
	
	// Android runtime package name
	public final static String AIR_RUNTIME_APP_ID = "com.adobe.air"; //$NON-NLS-1$
	
	// Class of the runtime that is run to get the version of the runtime on the device.
	public final static String AIR_RUNTIME_VERSION_INTENT = "com.adobe.air.GetVersionCode"; //$NON-NLS-1$
	
	// Android device runtime packaged with this SDK
	public final static String AIR_DEVICE_RUNTIME_PATH_IN_SDK = "/runtimes/air/android/device/Runtime.apk"; //$NON-NLS-1$
	
	// Android emulator runtime packaged with this SDK
	public final static String AIR_EMULATOR_RUNTIME_PATH_IN_SDK = "/runtimes/air/android/emulator/Runtime.apk"; //$NON-NLS-1$
	
	// Minimum supported android OS using this sdk.
	public static final Version MINUMUM_SUPPORTED_ANDROID_OS_VERSION = new Version(2, 2, 0);
	
	// Android market link for downloading AIR runtime
	public static final String ANDROID_MARKET_AIR_URI = "https://market.android.com/details?id=com.adobe.air"; //$NON-NLS-1$
	
	// Amazon app store link for downloading AIR runtime
	public static final String AMAZON_APPSTORE_AIR_URI = "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.air"; //$NON-NLS-1$
	
	// adb path in SDK
	public final static String ADB_PATH = Platform.getOS().equals(Platform.OS_MACOSX) ? 
			"/lib/android/bin/adb" : "/lib/android/bin/adb.exe"; //$NON-NLS-1$ //$NON-NLS-2$
	
	// Key of the Android SDK path
	public final static String SDK_PATH = "com.adobe.flexbuilder.android.android_sdk_path"; //$NON-NLS-1$
	
	// Debug certificate
	public final static String DEBUG_CERTIFICATE_EXTENSION = ".p12";//$NON-NLS-1$
	/**
	 * Name and extension are joined into DEBUG_CERTIFICATE_PATH, so renaming either moves the
	 * expected resource file.
	 */
	public final static String DEBUG_CERTIFICATE_NAME = "debug-certificate-android"; // $NON-NLS-1$
	/**
	 * Password used to open the debug certificate; it has to match the keystore stored at
	 * DEBUG_CERTIFICATE_PATH.
	 */
	public final static String DEBUG_CERTIFICATE_PASS = "debug"; //$NON-NLS-1$
	/**
	 * Resolves to "/resources/debug-certificate-android.p12", relative to a base directory
	 * supplied by the caller.
	 */
	public final static String DEBUG_CERTIFICATE_PATH = "/resources/" + DEBUG_CERTIFICATE_NAME + DEBUG_CERTIFICATE_EXTENSION; // $NON-NLS-1$

	// The identifier of an emulator, typically used at the beginning of
	// their ids
	public final static String EMULATOR = "emulator"; //$NON-NLS-1$	
}
