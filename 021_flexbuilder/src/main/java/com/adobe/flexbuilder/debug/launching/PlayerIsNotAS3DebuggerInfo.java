/*
 * Carries a launch URL together with the debugger player it belongs to; both values are exposed
 * through getters and also as public fields that can be reassigned.
 */
package com.adobe.flexbuilder.debug.launching;

public class PlayerIsNotAS3DebuggerInfo
{
    public String fLaunchURL;
    public flash.tools.debugger.Player fPlayer;

    public PlayerIsNotAS3DebuggerInfo(String launchURL, flash.tools.debugger.Player player)
    {
        fLaunchURL = launchURL;
        fPlayer = player;
    }

    public String getLaunchURL()
    {
        return this.fLaunchURL;
    }

    public flash.tools.debugger.Player getPlayer()
    {
        return this.fPlayer;
    }
}
