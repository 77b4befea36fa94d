/*
 * Callback run when a Flex project's server settings change, with the new settings.
 */
package com.adobe.flexbuilder.project;

public interface IServerPropertyListener
{
    public void serverSettingsChanged(IFlexProject project, IFlexProjectSettings newSettings);
}
