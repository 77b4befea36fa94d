/*
 * Mutable settings for a Flex-based Apollo project that also carry the ActionScript Apollo
 * settings.
 */
package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;

public interface IMutableApolloProjectSettings extends IMutableFlexProjectSettings,
        IApolloProjectSettings,
        IMutableApolloActionScriptProjectSettings
{

}
