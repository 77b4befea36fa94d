/*
 * Lazily created singleton that registers itself as a BridgeTalk listener when created. It turns
 * each incoming BridgeTalk message into an FBFCMessage and passes it to every registered
 * FBFCMessageListener in registration order. Messages that do not parse are dropped without
 * notifying anyone.
 */
package com.adobe.flexide.nativelibs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FBFCMessagePublisher implements IBridgeTalkMessageListener
{

    public interface FBFCMessageListener
    {
        public void handleMessage(FBFCMessage message);
    }
    
    private List<FBFCMessageListener> listeners = new ArrayList<FBFCMessageListener>();
    private static FBFCMessagePublisher singleInstance = null;
    
    private FBFCMessagePublisher()
    {
        initImpl();
    }
    
    /**
     * Creating the instance registers it with BridgeTalkInterface, so FBFCMessages reach listeners
     * only after get() or init() has run once.
     */
    public static FBFCMessagePublisher get()
    {
        if( singleInstance == null)
        {
            singleInstance = new FBFCMessagePublisher();
        }
        return singleInstance;
    }
    

    public static FBFCMessagePublisher init()
    {
        return FBFCMessagePublisher.get();
    }
    
    private void initImpl()
    {
        BridgeTalkInterface.registerMessageListener(this);        
    }
    
    public void addListener(FBFCMessageListener listener)
    {
        listeners.add(listener);
    }
    
    public boolean removeListener(FBFCMessageListener listener)
    {
        return listeners.remove(listener);
    }
    
    public void handleBridgeTalkMessage(String sender, String message)
    {   
        FBFCMessage fbFcMessage = FBFCMessage.parseIfFBFCMessage(message);
        if( fbFcMessage == null) return; 
        
        // Iterate over a copy so listeners may remove themselves while handling.
        List<FBFCMessageListener> copy = new ArrayList<FBFCMessagePublisher.FBFCMessageListener>(listeners);
        Iterator<FBFCMessageListener> itr = copy.iterator();
        while(itr.hasNext())
        {
            FBFCMessageListener listener = itr.next();
            // Because dispatch walks a copy, a listener added during dispatch misses the current
            // message, and a listener removed during dispatch still receives it.
            listener.handleMessage(fbFcMessage);
        }
    }
}
