package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;

/**
 * Per-platform build settings; the ATTR_ constants name the stored attributes for each field
 * below.
 */
public interface IMultiPlatformBuildTargetSettings extends
        IApolloBuildTargetSettings {
	
    /**
     * Attribute key paired with getPlatformID.
     */
    static final String ATTR_PLATFORM_ID = "platformID"; //$NON-NLS-1$
	static final String ATTR_ENABLED = "enabled"; //$NON-NLS-1$
    static final String ATTR_INCLUDE_PLATFORM_LIBS = "includePlatformLibs"; //$NON-NLS-1$
    /**
     * Attribute key paired with getNativeSDKPathString; the key text ends in "String".
     */
    static final String ATTR_NATIVE_SDK_PATH = "nativeSDKPathString"; //$NON-NLS-1$

	/**
	 * Get the corresponding IPlatform object for this build settings.
	 * 
	 * @return the corresponding IPlatform object
	 */
	IPlatform getPlatform();
	
	/**
	 * Get the platform ID string.
	 * 
	 * @return the platform ID string
	 */
	String getPlatformID();

	/**
	 * Whether the settings for this platform is enabled.
	 * 
	 * @return true if this platform settings is enabled
	 */
	boolean getEnabled();

	/**
	 * Whether this setting includes platform specific libraries.
	 * 
	 * @return true if this setting includes platform specific libraries
	 */
	boolean getIncludePlatformLibraries();
	
	/**
	 * Path of the platform specific Native SDK
	 */
	String getNativeSDKPathString();

}
