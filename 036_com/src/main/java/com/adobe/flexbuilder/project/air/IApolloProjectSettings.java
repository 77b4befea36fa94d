package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.IFlexProjectSettings;

/**
 * This interface defines the project settings container for a Apollo project.
 * 
 */
public interface IApolloProjectSettings extends IFlexProjectSettings,
        IApolloActionScriptProjectSettings
{

}
