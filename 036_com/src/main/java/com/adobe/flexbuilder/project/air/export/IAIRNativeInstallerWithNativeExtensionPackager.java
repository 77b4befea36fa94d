package com.adobe.flexbuilder.project.air.export;

import org.eclipse.core.runtime.IPath;

/**
 * Packager for AIR-based installation native files with
 * native extensions support.
 * 
 */
public interface IAIRNativeInstallerWithNativeExtensionPackager extends IAIRNativeInstallerPackager
{

    // Platform ID for extension platform capability
    public final static String AIR_PLATFORM_ID = "com.adobe.flexbuilder.project.air.native";

    // Platform short name used for conditional final extension ID building
    public final static String AIR_PLATFORM_SHORT_NAME = "air-native";
    
    /**
     * Folder that holds the native extensions to include in the native package.
     */
    public  void setNativeExtensionFolder(final IPath nativeExtensionFolder);
}
