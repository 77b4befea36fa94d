package com.adobe.flexide.designitems.loaders;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.Activator;
import com.adobe.flexide.designitems.styles.DesignStylist;
import com.adobe.flexide.designitems.types.DesignTypeRegistry;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.IPlayerListener;
import com.adobe.flexide.playerview.PlayerCaller;
import com.adobe.flexide.playerview.PlayerListenerHost;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Provides methods to manage loading of library SWCs into the Embedded Player,
 * and notifies the caller when the load completes or fails.
 * <p>
 * When all SWFs have been loaded, the instance will automatically clean itself up.
 */
public class LibrarySWCLoader implements ISWFLoader
{
    private ExternalPlayer              myExternalPlayer;
    private PlayerListenerHost          myPlayerListenerHost;
    private ILoaderListener             myListener;
    private DesignStylist               myDesignStylist;
    private DesignTypeRegistry          myDesignTypeRegistry;
    private SwcLoaderCallbacks          myCallbacks;
    /**
     * mySWCPaths and mySWFsToLoad are the caller's lists, used in place and drained from the
     * front, so the caller sees them emptied.
     */
    private ArrayList<IPath>        	mySWCPaths;
    private ArrayList<IPath>        	mySWFsToLoad;
    private IPath                       mySWFBeingLoaded;
    private IPath                       myCurrentSWCPath;

    /**
     * swfLoadedCount counts player reports and swfRequestdForLoadingCount counts loadSWF calls.
     * The timeout check compares the two.
     */
    int swfLoadedCount = 0;
    int swfRequestdForLoadingCount = 0;

    /**
     * Constructs a new SWCLoader and immediately starts loading.
     * <p>
     * inSwcPaths and inSwfsToLoad are assumed to have a one to one relationships, and will
     * be traversed in unison (ie - index 3 in both will correspond).
     */
    public LibrarySWCLoader(ExternalPlayer inPlayer,
    							PlayerListenerHost inHost,
    							ILoaderListener inListener,
    							DesignStylist inDesignStylist,
    							DesignTypeRegistry inDesignTypeRegistry,
    							ArrayList<IPath> inSwcPaths,
    							ArrayList<IPath> inSwfsToLoad)
    {
        myExternalPlayer = inPlayer;
        myPlayerListenerHost = inHost;
        myListener = inListener;
        myDesignStylist = inDesignStylist;
        myDesignTypeRegistry = inDesignTypeRegistry;
        mySWCPaths =inSwcPaths;
        mySWFsToLoad = inSwfsToLoad;
        // The first loadSWF call, or loadComplete plus dispose when the list is empty, happens
        // before the constructor returns.
        loadAll();
    }

    @Override
    /**
     * Cleanup to close the instance.
     */
    public void dispose()
    {
        // The null check makes a second dispose harmless; loadNextSWF disposes on completion, so a
        // caller's later dispose is often the second call.
        if (myPlayerListenerHost != null)
            myPlayerListenerHost.removePlayerListener(myCallbacks);

        myExternalPlayer = null;
        myPlayerListenerHost = null;
        myCallbacks = null;
        mySWCPaths = null;
        mySWFsToLoad = null;
    }

    /**
     * Starts loading the SWFs, will start at the beginning of the array
     * and then load through to the last one. Skips (and logs) SWFs which
     * do not exist and will not attempt to load them.
     */
    private void loadAll()
    {
        // Both counters start at zero so the first request is number 1.
        swfLoadedCount = 0;
        swfRequestdForLoadingCount = 0;

        // --------------------------------------- attach the player callbacks

        myCallbacks = new SwcLoaderCallbacks();
        myPlayerListenerHost.addPlayerListener(myCallbacks);

        // --------------------------------------- start loading immediately

        loadNextSWF();
    }
    
    /**
     * Do the actual loading of the next SWF to be loaded.
     */
    private void loadNextSWF()
    {
        // --------------------------------------- if no more SWFs, indicate completion

        if (mySWFsToLoad.size() == 0)
        {
            // An empty list at construction reports completion at once, without any player call.
            if (myListener != null)
                myListener.loadComplete(LibrarySWCLoader.this);

            // dispose nulls the lists and the host, so nothing may call loadNextSWF again after
            // this point.
            dispose();

            return;
        }


        // --------------------------------------- load the next SWF

        myCurrentSWCPath = mySWCPaths.remove(0);
        // Both lists shrink together; if mySWCPaths is shorter, remove(0) above throws
        // IndexOutOfBoundsException.
        mySWFBeingLoaded = mySWFsToLoad.remove(0);

        // --------------------------------------- make sure the SWF exists

        if (mySWFBeingLoaded.toFile().exists() == false)
        {
            // A missing SWF is logged and skipped. The listener is not told, and the SWC is not
            // registered.
            GlobalLog.log("Cannot load nonexistent library swf " + mySWFBeingLoaded.toOSString() + 
                          " for swc " + myCurrentSWCPath.toOSString(), null);
            // This recursion goes one level deeper for each missing SWF in a row.
            loadNextSWF();
            return;
        }
        
        // --------------------------------------- call the player to load the SWF

        swfRequestdForLoadingCount++;
        // The player gets the File string form here, which SWFLoaded does not compare against,
        // since it has no path check.
        PlayerCaller.callFunction(myExternalPlayer, "loadSWF", new Object[] { mySWFBeingLoaded.toFile().toString() });
        // The number of this request is passed in. For example, the third request waits until
        // swfLoadedCount reaches 3.
        waitForSWFLoad(swfRequestdForLoadingCount);
    }


    /**
     * Wait for a SWF to be loaded (indicated by the fact that the SWFLoadedCallback has been called.
     * <p>
     * If it takes too long, the listener is told that the load failed and that loading is complete.
     */
    private void waitForSWFLoad(final int requestedCount)
    {
        // --------------------------------- in 1 second check if the SWF has been loaded

        Display display = PlatformUI.getWorkbench().getDisplay();

        // timerExec runs the runnable on the UI thread about 1000 ms later, so this needs a
        // running workbench display.
        display.timerExec(1000, new Runnable()
        {
            private int remainingChecks = 3;

            public void run()
            {
                // ---------------------- if the SWF has been loaded, then do nothing

                if (swfLoadedCount < requestedCount)
                {
                    // ---------------------- still waiting for the SWF to be loaded,
                    // give it up to 3 more seconds

                    if (remainingChecks > 0)
                    {
                        remainingChecks--;

                        Display display = PlatformUI.getWorkbench().getDisplay();

                        display.timerExec(1000, this);
                        return;
                    }

                    // ---------------------- the player still hasn't loaded the
                    // SWF, so who knows what is wrong

                    if (swfLoadedCount < requestedCount)
                    {
                        // ---------------------- tell the listener that the load has failed

                        myListener.loadFailed(LibrarySWCLoader.this, myCurrentSWCPath.toOSString(), "not responding");

                        // ---------------------- report completion, since we can't be sure
                        // further SWFs wouldn't hang the same way as this SWF

                        myListener.loadComplete(LibrarySWCLoader.this);
                    }
                }
            }
        });

    }

	/**
	 * Handles the callbacks from the player when a SWC load has completed,
	 * it will load the next in the list, do cleanup when none are left, and
     * also add a defaults.css found next to the SWF to the stylist
	 */
    public class SwcLoaderCallbacks implements IPlayerListener
    {
    	/**
    	 * Called when the player reports the SWF has been loaded, if
    	 * there is another SWF to load, we'll do it.
    	 */
        public void SWFLoaded(ArrayList<String> inParams)
        {
        	// Every SWFLoaded report on the host counts, success or error, because no path is
        	// checked here.
        	swfLoadedCount++;

            // --------------------------------------- check if an error has occurred, if so,
            // ask the listener whether to continue loading

            boolean nextSWFLoadingNeeded = true;

            // Index 0 is the error text; an empty string means success.
            String error = inParams.get(0);

            if (error.length() > 0)
            {
                // With no listener, loading always continues past errors.
                if (myListener != null)
                    nextSWFLoadingNeeded = myListener.loadFailed(LibrarySWCLoader.this, myCurrentSWCPath.toOSString(), error);

                // The log names both the SWF and the SWC it came from.
                IStatus status = new Status(Status.ERROR, Activator.getDefault().getBundle().getSymbolicName(),
                                                1, "Design view: Failed to load " + 
                                                            mySWFBeingLoaded.lastSegment() + " from " + myCurrentSWCPath.toOSString() + ", reason=" + error, null);

                Activator.getDefault().getLog().log(status);
                
            }
            else
            {
                // ---------------------- tell the type registry we have loaded the entire SWC

                myDesignTypeRegistry.librarySWCLoaded(myCurrentSWCPath);
                
                // ---------------------- if defaults.css existed, add it to the stylist
                
                IPath cssPath = mySWFBeingLoaded.removeLastSegments(1).append("defaults.css");
                File cssFile = cssPath.toFile();
                // Only a CSS file that exists is passed on; its absence is not an error.
                if (cssFile.exists())
                    myDesignStylist.addSWCDefaultsCSS(cssFile, myCurrentSWCPath.toOSString());
            }

            // --------------------------------------- continue to load the next SWF,
            // when the loading is complete, send the callback out
            if (nextSWFLoadingNeeded)
            	loadNextSWF();
            else
            	myListener.loadComplete(LibrarySWCLoader.this);
        }
    }

    /**
     * Not used for library SWC loading, always returns null.
     */
    public String getloadedSWF()
    {
        // Callers must expect null from this loader type.
        return null;
    }
}
