package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IApolloProject;

/**
 * An IMultiPlatformProject represents a project that has one or more targets (individual
 * build configurations) that produce an AIR application.
 */
public interface IMultiPlatformProject extends IMultiPlatformActionScriptProject, IApolloProject
{
    /**
     * @return a clone of the current project settings with modifications allowed.
     */
    IMutableMultiPlatformProjectSettings getMultiPlatformProjectSettingsClone();
    
    /**
     * @return the current project settings.
     */
    IMultiPlatformProjectSettings getMultiPlatformProjectSettings();
}
