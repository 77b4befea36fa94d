package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;

/**
 * This interface defines the project settings container for a ActionScript
 * based Apollo project.
 * <p>
 * This interface is mutable whereas <code>IApolloActionScriptProjectSettings</code>
 * is exposed only in read mode to other clients.
 */
public interface IMutableApolloActionScriptProjectSettings
        extends IMutableActionScriptProjectSettings,
        IApolloActionScriptProjectSettings
{

}
