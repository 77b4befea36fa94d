package com.adobe.flexide.launching;

import flash.tools.debugger.Player;

/**
 * Information about a launch whose player is not an AS3 debugger.
 */
public class PlayerIsNotAS3DebuggerInfo {

    /**
     * Public fields that hold the same values the getters return.
     */
    public String fLaunchURL;
    public Player fPlayer;
    
    /**
     * The player may be any Player instance; null is not checked.
     */
    public PlayerIsNotAS3DebuggerInfo(String launchURL, Player player) {
        fLaunchURL = launchURL;
        fPlayer = player;
    }

    public String getLaunchURL() {
        return fLaunchURL;
    }
    
    public Player getPlayer() {
        return fPlayer;
    }
    
    
}
