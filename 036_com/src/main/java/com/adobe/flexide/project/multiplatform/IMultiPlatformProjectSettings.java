/*
 * Joins IApolloProjectSettings and the multi-platform ActionScript settings into one read-only
 * settings type.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IApolloProjectSettings;

public interface IMultiPlatformProjectSettings extends
        IApolloProjectSettings, IMultiPlatformActionScriptProjectSettings
{
}
