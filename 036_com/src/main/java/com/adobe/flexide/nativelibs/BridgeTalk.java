/*
 * Bridges native BridgeTalk code and Java. Native code delivers incoming messages through
 * handleMessage to a static listener list. The native methods cover setup, sending scripts and
 * messages, waiting for messages and querying apps. The class is package-private, so other code
 * reaches it through BridgeTalkInterface, which forwards to each native call and runs
 * WaitForMessages on its own thread.
 */
package com.adobe.flexide.nativelibs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*package*/ class BridgeTalk 
{
    /**
     * Created lazily by the first registration and null until then; handleMessage and
     * removeMessageListener treat null as having no listeners.
     */
    private static List<IBridgeTalkMessageListener> s_listeners = null;
    
    /**
     * Register for bridgetalk listener.
     * @param listener
     */
    static final void registerMessageListener(IBridgeTalkMessageListener listener)
    {
        if(s_listeners == null)   s_listeners = new ArrayList<IBridgeTalkMessageListener>();
        // Duplicates are kept, so a listener registered twice is called twice per message.
        s_listeners.add(listener);
    }
    
    /**
     * Remove bridgetalk listener.
     * @param listener
     */
    static final void removeMessageListener(IBridgeTalkMessageListener listener)
    {
        // Removes only the first matching entry.
        if(s_listeners != null)   s_listeners.remove(listener);
    }
    
    // Called from native code with incoming messages.
    private static void handleMessage(String sender, String message)
    {
        if (s_listeners != null)
        {
            Iterator<IBridgeTalkMessageListener> itr = s_listeners.iterator();
    
            while (itr.hasNext())
            {
                IBridgeTalkMessageListener listener = itr.next();
                // Listeners run in registration order, on the thread that native code calls in on.
                listener.handleBridgeTalkMessage(sender, message);
            }
        }
    }

    static final native boolean Initialize(String sender, String libsFolderPath);
    
    static final native void ShutdownInternal();
    
    static final native int SendScript(String target, String script);
    
    static final native int SendMessage(String target, String body, String type);
    
    static final native void WaitForMessages();
    
    static final native void StopWaitingForMessages();
    
    static final native String GetInstalledApps();
    
    static final native String GetRunningApps();
    
    static final native String GetInstalledAppLatestVersion(String bareSpecifier);
    
    static final native void BringToFront(String app_name);
    
    static final native String GetDiagnostics();
}
