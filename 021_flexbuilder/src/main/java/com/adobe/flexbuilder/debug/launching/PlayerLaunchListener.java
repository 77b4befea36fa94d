/*
 * Tracks the Flex debug targets whose player counts as single-instance, so other code can see
 * which ones are live. The constructor registers the listener with the debug plugin, and dispose
 * must be called to unregister it. Create and terminate events add targets to, or remove them
 * from, a list guarded by this object's monitor. notifyAll wakes any thread waiting on that
 * monitor when the list goes from empty to one entry, and again when it becomes empty. Readers
 * take a snapshot array under the same lock.
 */
package com.adobe.flexbuilder.debug.launching;

import com.adobe.flexbuilder.debug.model.FlexDebugTarget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;

public class PlayerLaunchListener implements IDebugEventSetListener
{
    private List m_singleInstanceBrowserDebugTargets = new ArrayList();
    
    public PlayerLaunchListener()
    {
        DebugPlugin.getDefault().addDebugEventListener(this);
    }
    
    public void dispose()
    {
        DebugPlugin.getDefault().removeDebugEventListener(this);
    }
    
    /**
     * On Mac OS X every player counts as single-instance; elsewhere only a player whose browser
     * type code is 4 or 5 counts, and a null player or browser gives false.
     */
    public static boolean isSingleInstancePlayer(flash.tools.debugger.Player player)
    {
        boolean isSingleInstanceBrowser = false;
        
        if ( "macosx".equals( Platform.getOS() ) )
        {
            isSingleInstanceBrowser = true;
        }
        else if ( player != null )
        {
            flash.tools.debugger.Browser browser = player.getBrowser();
            if (browser != null)
            {
                int type = browser.getType();
                if (type == 5 || type == 4)
                    isSingleInstanceBrowser = true;
            }
        }
        
        return isSingleInstanceBrowser;
    }
    
    public void handleDebugEvents(DebugEvent[] events)
    {
        for (int i = 0; i < events.length; i++) 
        {
            DebugEvent event= events[i];
            
            int debugEventKind = event.getKind();
            switch (debugEventKind) 
            {
            case DebugEvent.CREATE:
            case DebugEvent.TERMINATE: 
                Object source= event.getSource();
                if (source instanceof FlexDebugTarget) 
                {
                    FlexDebugTarget flexDebugTarget = (FlexDebugTarget) source;
                    if (isSingleInstancePlayer( flexDebugTarget.getPlayer() ))
                    {
                        synchronized (this)
                        {
                            if (debugEventKind == DebugEvent.CREATE)
                            {
                                m_singleInstanceBrowserDebugTargets.add( flexDebugTarget );
                                if (m_singleInstanceBrowserDebugTargets.size() == 1)
                                    notifyAll();
                            }
                            else
                            {
                                m_singleInstanceBrowserDebugTargets.remove( flexDebugTarget );
                                // A terminate event for a target that was never added removes
                                // nothing, but if the list is already empty, waiters are still
                                // notified.
                                if (m_singleInstanceBrowserDebugTargets.size() == 0)
                                    notifyAll();
                            }
                        }
                    }
                }
                
                break;
            }
        }
    }

    public FlexDebugTarget[] getSingleInstancePlayerDebugTargets()
    {
        FlexDebugTarget[] targets;
        
        synchronized (this)
        {
            // Copying under the lock gives callers an array that later events cannot change.
            targets = (FlexDebugTarget[])m_singleInstanceBrowserDebugTargets.toArray(new FlexDebugTarget[m_singleInstanceBrowserDebugTargets.size()]); 
        }
        return targets;
    }

}
