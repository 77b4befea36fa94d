package com.adobe.flashbuilder.project.multiplatform.ui;

import com.adobe.flashbuilder.project.multiplatform.ui.properties.MultiPlatformProjectBuildPackagingUI;
import com.adobe.flashbuilder.project.multiplatform.ui.wizards.IPlatformPermissionsUI;
import com.adobe.flashbuilder.project.multiplatform.ui.wizards.IPlatformSpecificSettingsUI;
import com.adobe.flashbuilder.project.multiplatform.ui.wizards.PlatformPermissionsUI;
import com.adobe.flashbuilder.project.multiplatform.ui.wizards.PlatformSpecificSettingsUI;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.utils.IProjectBuildPackagingUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MultiPlatformProjectUI extends AbstractUIPlugin 
{
    public static final String PLUGIN_ID = "com.adobe.flashbuilder.project.multiplatform.ui";
    
    private static MultiPlatformProjectUI plugin;
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception 
    {
        super.start(context);
        // The static instance is set only after super.start succeeds, so getDefault() stays null
        // if startup throws.
        plugin = this;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception 
    {
        // Cleared before super.stop so nothing reaches the instance while it shuts down.
        plugin = null;
        super.stop(context);
    }
    
    /**
     * Returns the plugin instance.
     */
    public static MultiPlatformProjectUI getDefault() 
    {            
        return plugin;
    }                
    
    public static void log(String message, Exception e)
    {
        GlobalLog.log(message, e);
    }

    /**
     * Create a project build packaging UI for the passed in multi platform project and platform.
     */
    public static IProjectBuildPackagingUI getMultiPlatformProjectBuildPackagingUI(IMultiPlatformActionScriptProject multiPlatformProject, String platformID)
    {
        // Load the extension point
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = reg.getConfigurationElementsFor("com.adobe.flashbuilder.project.multiplatform.ui.buildPackagingUI");
        
        // Loop over the extensions and locate the one that matches the passed in platformID; then create it
        // using the class attribute and set the project.
        for (IConfigurationElement element : elements)
        {
            try
            {
                String elementID = element.getAttribute("platformID");
                // If the platformID we are looking for doesn't match, just skip it and look for the next one
                if(elementID == null || !elementID.equals(platformID))
                {
                    continue;
                }
                
                // The first matching extension wins; if creating it throws, the loop goes on to
                // later matches and falls back to the default UI when none works.
                IProjectBuildPackagingUI buildUI = (IProjectBuildPackagingUI) element.createExecutableExtension("class");
                buildUI.setProject(multiPlatformProject);
                buildUI.setBuildTarget(platformID);
                return buildUI;
            }
            catch (CoreException e)
            {
                FlexBuilderProjectUI.log("Failed to get build packaging UI from extension", e);
            }
        }

        // Reached when no extension matches or every matching one failed to load.
        return new MultiPlatformProjectBuildPackagingUI(multiPlatformProject, platformID);
    }

    /**
     * Create a platform permissions UI for the passed in platform.
     */
    public static IPlatformPermissionsUI getMultiPlatformProjectPermissionsUI(String platformID)
    {
        IPlatformPermissionsUI permissionsUI = null;
        
        // Load the extension point
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = reg.getConfigurationElementsFor("com.adobe.flashbuilder.project.multiplatform.ui.platformPermissionsUI");
        
        // Loop over the extensions and locate the one that matches the passed in platformID; then create it
        // using the class attribute.
        for (IConfigurationElement element : elements)
        {
            try
            {
                String elementID = element.getAttribute("platformID");
                if(elementID == null)
                {
                    FlexBuilderProjectUI.log("Platform permission UI extension in " + element.getContributor().getName() + " is missing platformID attribute.", null);
                }
                // If the platformID we are looking for doesn't match, just skip it and look for the next one
                else if(elementID.equals(platformID))
                {
                    // No break follows, so when several extensions match, the last one that loads
                    // wins and earlier instances are thrown away.
                    permissionsUI = (IPlatformPermissionsUI) element.createExecutableExtension("class");
                }
            }
            catch (CoreException e)
            {
                FlexBuilderProjectUI.log("Failed to get platform permissions UI from extension", e);
            }
        }

        if(permissionsUI == null)
        {
            // The default UI is used when no extension matches or every match failed with a
            // CoreException.
            permissionsUI = new PlatformPermissionsUI();
        }
            
        return permissionsUI;
    }

    /**
     * Create the platform specific settings UI for the passed in platform.
     */
    public static IPlatformSpecificSettingsUI getMultiPlatformProjectPlatformSettingsUI(String platformID)
    {
        IPlatformSpecificSettingsUI platformSettingsUI = null;
        
        // Load the extension point
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = reg.getConfigurationElementsFor("com.adobe.flashbuilder.project.multiplatform.ui.platformSpecificSettingsUI");
        
        // Loop over the extensions and locate the one that matches the passed in platformID; then create it
        // using the class attribute.
        for (IConfigurationElement element : elements)
        {
            try
            {
                String elementID = element.getAttribute("platformID");
                if(elementID == null)
                {
                    FlexBuilderProjectUI.log("Platform specific settings UI extension in " + element.getContributor().getName() + " is missing platformID attribute.", null);
                }
                // If the platformID we are looking for doesn't match, just skip it and look for the next one
                else if(elementID.equals(platformID))
                {
                    // As with permissions, the last matching extension wins because the loop does
                    // not stop at the first match.
                    platformSettingsUI = (IPlatformSpecificSettingsUI) element.createExecutableExtension("class");
                }
            }
            catch (CoreException e)
            {
                FlexBuilderProjectUI.log("Failed to get platform specific settings UI from extension", e);
            }
        }

        if(platformSettingsUI == null)
        {
            platformSettingsUI = new PlatformSpecificSettingsUI();
        }
            
        return platformSettingsUI;
    }

    /**
     * Needs the plugin to be started, since getDefault() returns null outside start and stop; the
     * status code is always 1.
     */
    public static Status createErrorStatus(String msg, Exception e)
    {
        return new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(),
                1, msg, e);
    }
    
    public static CoreException createCoreException(String msg, Exception e)
    {
        return new CoreException(createErrorStatus(msg, e));
    }
    
}
