package com.adobe.flexbuilder.project.air.export;

/**
 * Packager for AIR captive runtime bundles.
 * 
 */
public interface IAIRCaptiveRuntimeBundlePackager extends IAIRNativeInstallerPackager
{
}
