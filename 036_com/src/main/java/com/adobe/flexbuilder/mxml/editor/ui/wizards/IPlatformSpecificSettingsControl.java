package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexide.project.multiplatform.IPlatform;

/**
 * This interface is implemented by classes that wish to provide UI components for platform-
 * specific application settings.
 */
public interface IPlatformSpecificSettingsControl extends IApplicationSettingsControl
{
    /**
     * Returns the user selected additional settings data.
     *
     * @param platform The platform to get additional settings data for.
     * @return Additional settings data.
     */
    Object getAdditionalSettingsData(IPlatform platform);
}
