/*
 * Public wrapper over the package-private BridgeTalk natives. Loading the class loads the
 * BridgeTalk native library. Initialize registers this application under an id chosen from the
 * running Eclipse product and starts a background thread that sits in WaitForMessages. Shutdown
 * asks that wait to stop on another thread and, when listening was active, then shuts the native
 * side down. Two static flags hold the state: initBT records whether native initialization
 * succeeded, and bListeningForBTMessages records whether a waiting thread is active. The remaining
 * public methods forward one-to-one to the natives.
 */
package com.adobe.flexide.nativelibs;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Public entry point for BridgeTalk that calls down into the native
 * BridgeTalk functions.
 */

public class BridgeTalkInterface
{
    static
    {
        // Not caught here: if the library cannot be loaded, initialization of this class fails
        // with UnsatisfiedLinkError, and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("BridgeTalk");
    }
    
    public static final int resultSuccess = 0;
    public static final int resultErrorAppNotRunning = 1;
    public static final int resultErrorAppNotInstalled = 2;
    public static final int resultErrorMemory = 3;
    public static final int resultErrorParam = 4;
    public static final int resultErrorBTLoadError = 5;
    public static final int resultErrorUnsupportedFile = 6;
    public static final int resultErrorTimeout = 7;
    public static final int resultErrorUnknown = 8;
    
    private static boolean bListeningForBTMessages = false;
    private static boolean initBT = false;
    
    public static void Initialize()
    {
        // generate string for BT ID.
        if(!initBT)
        {
            try
            {
                String libsPath = NativeLibsPlugin.getNativeLibsFolderPath();
                initBT = Initialize(getMyBridgeTalkId(), libsPath);
                startListeningForMessages();
            } catch(Exception e)
            {
                BridgeTalkInterface.log("Failed to initialize BridgeTalk", e);
            }
        }
    }
    
    public static boolean isBridgeTalkInited()
    {
        return initBT ;
    }
    
    public static void log(String s, Throwable t)
    {
        NativeLibsPlugin inst = NativeLibsPlugin.getDefault();
        // Logged with ERROR severity and code 1, under this plugin's bundle symbolic name.
        inst.getLog().log(new Status(IStatus.ERROR, inst.getBundle().getSymbolicName(),1, s, t));
    }
    
    public static NativeLibsPlugin getDefault()
    {
        return NativeLibsPlugin.getDefault();
    }

    public static void Shutdown()
    {
        if(initBT)
        {
	        try 
	        {
	            // Any exception from the stop request is swallowed, so Shutdown still reaches the
	            // final stop call.
	            stopListeningForMessages();
	        }
	        catch(Exception e)
	        {
	        }
        }
        
        // Shut down regardless of whether we were initialized or not.
        stopListeningForMessages(true);
    }
    
    /**
     * Register for bridgetalk listener.
     * @param listener
     */
    public static final void registerMessageListener(IBridgeTalkMessageListener listener)
    {
        BridgeTalk.registerMessageListener(listener);
    }
    
    /**
     * Remove bridgetalk listener.
     * @param listener
     */
    public static final void removeMessageListener(IBridgeTalkMessageListener listener)
    {
        BridgeTalk.removeMessageListener(listener);
    }
    
    public static final boolean isListeningForMessages()
    {
        return bListeningForBTMessages;
    }
    
    /**
     * The thread ends when the native WaitForMessages call returns.
     */
    private static class BridgeTalkMessageHandlerThread extends Thread
    {
        @Override
        public void run()
        {
            BridgeTalk.WaitForMessages();
        }
    }
    
    /**
     * While the flag is set a call starts nothing, so repeated calls do not start extra waiting
     * threads.
     */
    public static synchronized void startListeningForMessages()
    {
        // Don't care if we're already in progress.
        if (!bListeningForBTMessages)
        {
            bListeningForBTMessages = true;
            listenerJob = new BridgeTalkMessageHandlerThread();
            listenerJob.start();
        }
    }
    
    public static void stopListeningForMessages()
    {
        stopListeningForMessages(false);
    }
    
    /**
     * The caller returns at once. On a new thread, StopWaitingForMessages runs, then the flag is
     * reset, then ShutdownInternal runs when shutdown is true. When no listening is active,
     * nothing is called, ShutdownInternal included.
     */
    private static synchronized void stopListeningForMessages(final boolean shutdown)
    {
        if (bListeningForBTMessages)
        {
            Runnable waitjob = new Runnable()
            { 
                public void run()
                {                    
                    BridgeTalk.StopWaitingForMessages();
                    // Cleared only after the native wait has been told to stop, so a start call
                    // made before this point is still ignored.
                    bListeningForBTMessages = false;
                    if(shutdown)
                    	BridgeTalk.ShutdownInternal();
                }
            };
            
            Thread th = new Thread(waitjob);
            th.start();
        }
    }
    
    private static BridgeTalkMessageHandlerThread listenerJob;

    private static final String FLEX_BUILDER_BT_ID = "flashbuilder-4.5";
	public static final String THERMO_BT_APPNAME = "flashcatalyst";
	public static final String THERMO_BT_VERSION = "1.5";
    /**
     * Ids take the form name-version, here "flashcatalyst-1.5"; FBFCMessage.send builds its
     * targets the same way.
     */
    public static final String THERMO_BT_ID = THERMO_BT_APPNAME+"-"+THERMO_BT_VERSION;
    
    
    private static final String FLEX_BUILDER_PRODUCT_ID = "com.adobe.flexbuilder.standalone.product";
    private static final String THERMO_PRODUCT_ID = "com.adobe.thermo.core.product";
    
    /**
     * Example: no product, or any product id other than THERMO_PRODUCT_ID, gives
     * "flashbuilder-4.5"; THERMO_PRODUCT_ID gives "flashcatalyst-1.5".
     */
    public static String getMyBridgeTalkId()
    {
        // Check if this application is Flash Builder or Flash Catalyst
        IProduct product = Platform.getProduct();
        String bt_id = FLEX_BUILDER_BT_ID;
        if( product == null)
        {
            return bt_id;
        }
        
        String id = product.getId();
        
        if( id.equals(THERMO_PRODUCT_ID)) 
        {
            bt_id = THERMO_BT_ID;
        }
        else if( id.equals(FLEX_BUILDER_PRODUCT_ID))
        {
            bt_id = FLEX_BUILDER_BT_ID;
        }
        return bt_id;
    }

    // Imported main functions
    
    public static boolean Initialize(String sender, String libsFolderPath)
    {
        // Unlike the no-argument Initialize, this neither sets initBT nor starts listening; it
        // only returns the native result.
        return BridgeTalk.Initialize(sender, libsFolderPath);
    }
    
    public static int SendScript(String target, String script)
    {
        return BridgeTalk.SendScript(target, script);
    }

    public static int SendMessage(String target, String body, String type)
    {
        // FBFCMessage.send calls this with a name-version target and FBFCMessage.TYPE as the type;
        // the int comes straight from native code.
        return BridgeTalk.SendMessage(target, body, type);
    }
    
    public static String GetInstalledApps()
    {
        return BridgeTalk.GetInstalledApps();
    }
    
    public static String GetRunningApps()
    {
        return BridgeTalk.GetRunningApps();
    }
    
    public static String GetInstalledAppLatestVersion(String bare_specifier)
    {
        return BridgeTalk.GetInstalledAppLatestVersion(bare_specifier);
    }
    
    public static void BringToFront(String app_specifier)
    {
        BridgeTalk.BringToFront(app_specifier);
    }
    
    public static String GetDiagnostics()
    {
        return BridgeTalk.GetDiagnostics();
    }
}
