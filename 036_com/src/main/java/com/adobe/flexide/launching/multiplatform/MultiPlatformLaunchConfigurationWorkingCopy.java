package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy;
import com.adobe.flexide.project.multiplatform.IPlatform;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * A concrete implementation of IMultiPlatformLaunchConfigurationWorkingCopy for the Mulit Platform Builder project
 */
public class MultiPlatformLaunchConfigurationWorkingCopy extends MultiPlatformLaunchConfiguration implements
        IMultiPlatformLaunchConfigurationWorkingCopy
{
    /**
     * AIR-specific settings go through this delegate, built on the same underlying working copy,
     * so they land in the same attributes as this class's own setters.
     */
    ApolloLaunchConfigurationWorkingCopy apolloConfigurationWorkingCopy;
    /**
     * Never assigned or read in this class; the selected child name is kept only in the attribute.
     */
    String selectedChildLaunchHandlerID;

    /**
     * Constructor
     *
     * @param configuration Underlying launch configuration
     */
    public MultiPlatformLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy configuration)
    {
        // The superclass keeps the same configuration, which getWorkingCopy casts back to a
        // working copy.
        super(configuration);
        apolloConfigurationWorkingCopy = new ApolloLaunchConfigurationWorkingCopy(configuration);
    }

    /**
     * Get the working copy of the launch configuration
     *
     * @return The working copy of the launch configuration
     */
    protected ILaunchConfigurationWorkingCopy getWorkingCopy()
    {
        // The cast holds because the constructor only accepts a working copy.
        return (ILaunchConfigurationWorkingCopy) getLaunchConfiguration();
    }

    /*
     * @see com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfigurationWorkingCopy#setLaunchHandler(com.adobe.flexide.launching.ILaunchHandler)
     *
     * @param launchHandler The launchHandler
     */
    public void setLaunchHandler(ILaunchHandler launchHandler)
    {
        // Stores only the handler ID; null stores a null attribute, which later reads back as ""
        // so getLaunchHandler returns null.
        getWorkingCopy().setAttribute(ATTR_LAUNCH_HANDLER, launchHandler != null ? launchHandler.getId() : null);
    }

    /*
     * @see com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfigurationWorkingCopy#setPlatform(com.adobe.flexide.project.multiplatform.IPlatform) Set
     * the platform
     *
     * @param platform
     */
    public void setPlatform(IPlatform platform)
    {
        // Stores only the platform ID; the platform object is looked up again on every read.
        getWorkingCopy().setAttribute(ATTR_PLATFORM, platform != null ? platform.getPlatformId() : null);
    }

    /**
     * Set the Device Name
     *
     * @param name The device name
     */
    public void setDeviceName(String name)
    {
        // A null name reads back as the "" default on the next read, which matches no device.
        getWorkingCopy().setAttribute(ATTR_DEVICE_NAME, name);
    }

    /**
     * Set the flag for whether the launcher should clear application data
     *
     * @param shouldClearAppData boolean
     */
    public void setClearApplicationData(boolean shouldClearAppData)
    {
        getWorkingCopy().setAttribute(ATTR_CLEAR_APP_DATA, shouldClearAppData);
    }

    /**
     * @see com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy#setAIRPublisherID(java.lang.String)
     *
     * @param pubid
     */
    public void setAIRPublisherID(String pubid)
    {
        // Forwarded to the delegate so AIR attributes are written exactly as the AIR working copy
        // writes them.
        apolloConfigurationWorkingCopy.setAIRPublisherID(pubid);
    }

    /**
     * @see com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy#setAIRProfile(java.lang.String)
     *
     * @param profile
     */
    public void setAIRProfile(String profile)
    {
        apolloConfigurationWorkingCopy.setAIRProfile(profile);
    }

    /**
     * @see com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy#setAIRScreenSize(java.lang.String)
     *
     * @param screenSize
     */
    public void setAIRScreenSize(String screenSize)
    {
        apolloConfigurationWorkingCopy.setAIRScreenSize(screenSize);
    }

    /**
     * Set the command line arguments passed to the AIR application
     *
     * @param arguments
     */
    public void setApolloCommandLineArguments(String arguments)
    {
        // Written straight to the attribute instead of going through the delegate; this key must
        // match what the AIR launcher reads.
        getWorkingCopy().setAttribute("com.adobe.flexbuilder.debug.ATTR_AIR_COMMAND_LINE_ARGUMENTS", arguments); //$NON-NLS-1$
    }

    /**
     * @see com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy#setApolloSecurityPolicy(org.eclipse.core.runtime.IPath)
     *
     * @param securityPolicyFile
     */
    public void setApolloSecurityPolicy(IPath securityPolicyFile)
    {
        apolloConfigurationWorkingCopy.setApolloSecurityPolicy(securityPolicyFile);
    }

    /**
     * @see com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy#populateDefaultLaunchConfiguration(com.adobe.flexbuilder.project.actionscript.IActionScriptProject)
     *
     * @param actionScriptProject
     */
    public void populateDefaultLaunchConfiguration(IActionScriptProject actionScriptProject)
    {
        // Defaults are filled in by the AIR delegate; platform, device and handler attributes are
        // not set here.
        apolloConfigurationWorkingCopy.populateDefaultLaunchConfiguration(actionScriptProject);
    }

    /**
     * @see com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy#setApplication(org.eclipse.core.resources.IFile)
     *
     * @param application
     */
    public void setApplication(IFile application)
    {
        apolloConfigurationWorkingCopy.setApplication(application);
    }

    /**
     * @see com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy#setCustomURL(com.adobe.flexbuilder.project.LaunchMode,
     *      java.lang.String)
     *
     * @param launchMode
     * @param url
     */
    public void setCustomURL(LaunchMode launchMode, String url)
    {
        apolloConfigurationWorkingCopy.setCustomURL(launchMode, url);
    }

    /**
     * @see com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy#setProject(com.adobe.flexbuilder.project.actionscript.IActionScriptProject)
     *
     * @param actionScriptProject
     */
    public void setProject(IActionScriptProject actionScriptProject)
    {
        apolloConfigurationWorkingCopy.setProject(actionScriptProject);
    }

    /**
     * @see com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy#setProjectName(java.lang.String)
     *
     * @param projectName
     */
    public void setProjectName(String projectName)
    {
        apolloConfigurationWorkingCopy.setProjectName(projectName);
    }

    /**
     * @see com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy#setUseDefaultURLs(boolean)
     *
     * @param useDefaults
     */
    public void setUseDefaultURLs(boolean useDefaults)
    {
        apolloConfigurationWorkingCopy.setUseDefaultURLs(useDefaults);
    }

    /**
     * Set the selected child launch handler name of a complex launch handler
     *
     * @param launchHandlerName the selected child launch handler name
     */
    public void setSelectedChildLaunchHandlerName(String launchHandlerName)
    {
        // Stored under the same attribute that getSelectedChildLaunchHandlerName reads; a null
        // value reads back as "".
        getWorkingCopy().setAttribute(ATTR_SELECTED_CHILD, launchHandlerName);
    }
}
