package com.adobe.flexide.designitems.loaders;

import com.adobe.flexide.designitems.Activator;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.IPlayerListener;
import com.adobe.flexide.playerview.PlayerCaller;
import com.adobe.flexide.playerview.PlayerListenerHost;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Provides methods to manage loading of one SWF into the Embedded Player,
 * and notifies the caller when the load completes or fails.
 */
public class FxgSWFLoader implements ISWFLoader
{
    /**
     * Owned by the caller; nulled by dispose, after which this loader must not be used again.
     */
    private ExternalPlayer   			 myExternalPlayer;
    private PlayerListenerHost          myPlayerListenerHost;
    private ILoaderListener              myListener;
    private FxgSWFLoaderCallbacks       myCallbacks;
    private IPath					        mySWF;

    /**
     * Constructs a new FxgSWFLoader and immediately starts loading the SWF.
     */
    public FxgSWFLoader(ExternalPlayer inPlayer, PlayerListenerHost inHost, ILoaderListener inListener, IPath inSwf)
    {
        myExternalPlayer = inPlayer;
        myPlayerListenerHost = inHost;
        myListener = inListener;
        mySWF = inSwf;
        // Loading starts inside the constructor, so the callbacks are registered before the caller
        // gets this instance back.
        load();
    }

	/**
	 * Cleanup to close the instance.
	 */
	public void dispose()
	{
        // The null check lets dispose run more than once; the second call finds the host already
        // cleared.
        if (myPlayerListenerHost != null)
            myPlayerListenerHost.removePlayerListener(myCallbacks);

        myExternalPlayer = null;
        myPlayerListenerHost = null;
        myCallbacks = null;
        mySWF = null;
	}

    /**
     * Get the SWF being loaded by this loader
     * (ie - the SWF passed to the constructor)
     */
    public String getloadedSWF()
    {
        // This is the IPath string form of the constructor argument, not the form sent to the
        // player.
        return mySWF.toString();
    }

    /**
     * Do the actual loading of the SWF.
     */
	private void load()
	{
        // --------------------------------------- attach the player callbacks

        myCallbacks = new FxgSWFLoaderCallbacks();
        // The listener is attached before the existence check, so it stays registered even when
        // the SWF is missing, until dispose removes it.
        myPlayerListenerHost.addPlayerListener(myCallbacks);


        // --------------------------------------- make sure the SWF exists

        if (mySWF.toFile().exists() == false)
        {
            // A missing file returns without calling the player; the listener is told the load
            // failed.
            if (myListener != null)
                myListener.loadFailed(this, "", "File not found: " + mySWF.toOSString());
            return;
        }


        // --------------------------------------- call the player to load the SWF

        String swfPathString = mySWF.toFile().toString();

        // swfPathString is not used by the call below, which sends the OS-specific path instead.
        if (Platform.getOS().equals("win32"))
            swfPathString = swfPathString.replace("\\", "/");

        // use the os specific format
        PlayerCaller.callFunction(myExternalPlayer, "loadSWF", new Object[] { mySWF.toOSString() });
	}


    /**
     * This is an inner class, so every callback reads the outer loader's current fields, including
     * those nulled by dispose.
     */
    public class FxgSWFLoaderCallbacks implements IPlayerListener
    {
        /**
        * Called when the player reports the SWF has been loaded.
        * If there is an error, the listener is notified and the error is logged.
        */
        public void SWFLoaded(ArrayList<String> inParams)
        {
            // Index 0 holds the error text, where an empty string means success; index 1 holds the
            // loaded SWF path.
            String error = inParams.get(0);
            String loadedSWFPath = inParams.get(1);

            // Reports for any other path are ignored, so several loaders can share one host. The
            // match uses the File string form of the path.
            if (loadedSWFPath.equals(mySWF.toFile().toString()) == false)
            	return;

            if (error.length() > 0)
            {
                // A single SWF has no SWC, so an empty SWC name is passed.
                if (myListener != null)
                    myListener.loadFailed(FxgSWFLoader.this, "", error);

                // The failure is logged even when there is no listener.
                IStatus status = new Status(Status.ERROR, Activator.getDefault().getBundle().getSymbolicName(),
                                                1, "Design view: Failed to load " + mySWF.lastSegment() + ", reason=" + error, null);

                Activator.getDefault().getLog().log(status);
            }
            else
            {
                if (myListener != null)
                    myListener.loadComplete(FxgSWFLoader.this);
            }
        }
    }
}
