package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;

import java.net.URL;

import org.eclipse.core.runtime.IPath;

/**
 * Mutable Flex project settings, which add server, deployment and service options to the
 * ActionScript settings.
 */
public interface IMutableFlexProjectSettings extends IFlexProjectSettings, IMutableActionScriptProjectSettings {
    
    public void setFlexServerType(FlexServerType value);

    /**
     * Set the location to which to copy the project artifacts.  This must be a full, absolute, disk location
     * (so no "~/file.swf" for instance).
     */
    public void setServerRoot(IPath srcPath) throws IllegalArgumentException;

    /**
     * Set the URL from which these files will be available.  This must be a 
     * reasonably full URL (so no naked hostnames).
     */
    public void setServerRootURL(URL srcURL) throws IllegalArgumentException;

    /**
     * Rejects context roots it cannot accept by throwing IllegalArgumentException.
     */
    public void setServerContextRoot(String servletContext) throws IllegalArgumentException;
    
    public void setFlexWarLocation(String warLocation);
    public void setCFRootFolder(String warLocation);
    public void setAspProjectType(boolean aspProjectType);
    
    /**
     * Recomputes the library path and compiler arguments, for example after the web content
     * location has changed.
     */
    public void updateLibraryPathAndCompileArgs(boolean webContentChanged);
    
    /**
     * The features are passed as a bit mask, so several can be set at once.
     */
    public void setServerFeatures(int featureMask);
    
    public void setDataModelLocation(String folderName);
    
    public void setUIAuthoringChoice(String choice);
    
    /**
     * Set true to enable the service manager, false to disable it.
     * 
     * @param enable Whether the service manager is enabled
     */
    public void setEnableServiceManager(boolean enable);
    
}
