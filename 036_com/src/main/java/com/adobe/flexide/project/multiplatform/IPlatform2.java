package com.adobe.flexide.project.multiplatform;

/**
 * Interface for platform must implement.
 * IPlatform2 added some additional features to IPlatform.
 * <p>
 * Clients may not directly implement this interface. Instead subclass {@link AbstractPlatform} 
 */
public interface IPlatform2 extends IPlatform
{
    // The name of the native extension file to include per platform. 
    public static final String NATIVE_EXTENSION_PLATFORM_NAME_WIN = "Windows-x86"; 
    /**
     * Values returned by getNativeExtensionPlatformName for the desktop platforms.
     */
    public static final String NATIVE_EXTENSION_PLATFORM_NAME_MAC = "MacOS-x86"; 
    
    /**
     * This name should match the platform name of the native extension to include per platform.
     */
    String getNativeExtensionPlatformName();
    
    /**
     * Returning <code>false</code> will disable support of multiple platform names.
     */
    boolean doesSupportMultiplePlatformNames();
    
    /**
     * @return the platform names for native extension, if there are multiple, will be 
     * called if doesSupportMultiplePlatformNames() == true;
     */
    String[] getMultipleNativeExtensionPlatformNames();

}
