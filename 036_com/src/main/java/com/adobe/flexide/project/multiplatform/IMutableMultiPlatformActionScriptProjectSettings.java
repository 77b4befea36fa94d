/*
 * Editable multi-platform ActionScript settings that add the mutable IApollo setters and the
 * removal of a platform given as a string.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;

public interface IMutableMultiPlatformActionScriptProjectSettings extends
        IMutableApolloActionScriptProjectSettings,
        IMultiPlatformActionScriptProjectSettings
{
    void removePlatform(String platform);
}
