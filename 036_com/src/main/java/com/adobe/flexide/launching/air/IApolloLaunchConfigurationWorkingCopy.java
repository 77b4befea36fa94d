package com.adobe.flexide.launching.air;

import com.adobe.flexide.launching.IFlexLaunchConfigurationWorkingCopy;

import org.eclipse.core.runtime.IPath;

/**
 * @private
 * 
 * Interface describing the format of an Apollo Process working copy.
 */
public interface IApolloLaunchConfigurationWorkingCopy
    extends IApolloLaunchConfiguration, IFlexLaunchConfigurationWorkingCopy
{
    /**
     * @param arguments identifies the desired command line arguments
     */
    public void setApolloCommandLineArguments(String arguments);

    /**
     * @param securityPolicyFile identifies the desired security policy file
     */
    public void setApolloSecurityPolicy(IPath securityPolicyFile);

    /**
     * @param publisherID identifies the desired publisherID
     */
    public void setAIRPublisherID(String publisherID);
    
    /**
     * @param profile identifies the desired profile
     */
    public void setAIRProfile(String profile);
    
    /**
     * @param screensize identifies the desired screensize
     */
    public void setAIRScreenSize(String screensize);
}
