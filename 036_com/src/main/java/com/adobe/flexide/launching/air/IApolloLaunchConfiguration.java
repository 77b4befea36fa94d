package com.adobe.flexide.launching.air;

import com.adobe.flexide.launching.IFlexLaunchConfiguration;

import org.eclipse.core.runtime.IPath;

/**
 * @private
 * 
 * Interface describing the format of an Apollo process.
 */
public interface IApolloLaunchConfiguration
    extends IFlexLaunchConfiguration
{
    /**
     * Launch configuration type id for AIR launches.
     */
    public static final String APOLLO_LAUNCH_CONFIG_TYPE = "com.adobe.flexbuilder.debug.launchConfigurationType.apollo"; //$NON-NLS-1$

    /**
     * @returns  The Apollo arguments to launch with.
     */
    public String getApolloCommandLineArguments();

    /**
     * Get the security policy for the application
     * 
     * @returns The security policy for the application
     */
    public IPath getApolloSecurityPolicy();
    
    /**
     * Get the security policy for the application
     * 
     * @returns The security policy for the application
     */
    public IPath getRawApolloSecurityPolicy();
    
    /**
     * Get the publisher ID for the application
     * 
     * @returns The publisher ID for the application
     */
    public String getAIRPublisherID();
    
    /**
     * Get the profile for the application
     * 
     * @returns The profile for the application
     */
    public String getAIRProfile();
    
    /**
     * Get the screensize for the application
     * 
     * @returns The screensize for the application
     */
    public String getAIRScreenSize();
    
    /**
     * Get the DPI for the application
     * @returns The DPI for the application
     */
    public int getAIRDPI();
}
