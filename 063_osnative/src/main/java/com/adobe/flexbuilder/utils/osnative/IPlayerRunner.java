package com.adobe.flexbuilder.utils.osnative;

/** Interface into the extension that can run Flashplayer. */
public interface IPlayerRunner {

    /**
     * Start up the player.
     * 
     * @param startupTimeoutInSeconds how long to wait for the player to start up.  This is measured in seconds.
     * @return true if the player started up, or false if it didn't start up.
     */
    public boolean start(double startupTimeoutInSeconds);

    /** Shutdown the player. */
    public void stop();

    /** Is the player running? */
    public boolean isRunning();
}
