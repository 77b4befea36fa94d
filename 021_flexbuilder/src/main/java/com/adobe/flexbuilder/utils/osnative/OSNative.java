package com.adobe.flexbuilder.utils.osnative;

/**
 * This class allows Java code to access native OS functions.
 * The native library is loaded when this class is initialized.
 */
public class OSNative {
    static {
		// Loading here means any use of this class fails at initialization if the native library
		// is missing from the library path.
		System.loadLibrary("JNIToNativeBridge");

		// initialize Field and Method IDs
		initIDs();
    }

	/**
	 * This initializes the native library.
	 */
	private native static void initIDs();

	/**
	 * Version resource access for a file.
	 */
	public native static byte[] GetFileVersionInfo(String filename);
	public native static String VerQueryValue(byte[] pBuffer, String 
											 SubBlock);
	/**
	 * Takes the buffer returned by GetFileVersionInfo and reads its root block.
	 */
	public native static VS_FIXEDFILEINFO VerQueryValue_RootBlock(byte[] pBuffer); 


	/**
	 * The result is a plain Object, so callers must check its runtime type themselves.
	 */
	public native static Object queryWindowsRegistry(String keyname,
                                                  String valueName);
    public native static String getSpecialFolderPath(int nFolder, boolean bCreate);
}
