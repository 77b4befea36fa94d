/*
 * Combines the editable IApollo project settings with both the read-only and the editable
 * multi-platform settings in one type.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IMutableApolloProjectSettings;

public interface IMutableMultiPlatformProjectSettings extends
        IMutableApolloProjectSettings, IMultiPlatformProjectSettings,
        IMutableMultiPlatformActionScriptProjectSettings
{
}
