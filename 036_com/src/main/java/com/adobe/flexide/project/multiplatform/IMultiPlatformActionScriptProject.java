package com.adobe.flexide.project.multiplatform;

/**
 * Project view that exposes multi-platform settings both read-only and as an editable clone.
 */
public interface IMultiPlatformActionScriptProject extends IMultiPlatformBasedProject
{
    /**
     * @return a clone of the current project settings with modifications allowed.
     */
    IMutableMultiPlatformActionScriptProjectSettings getMultiPlatformProjectSettingsClone();

    /**
     * @return the current project settings.
     */
    IMultiPlatformActionScriptProjectSettings getMultiPlatformProjectSettings();
}
