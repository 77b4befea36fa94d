package com.adobe.flexbuilder.debug;

import com.adobe.flexbuilder.debug.model.FlexDebugTarget;

import flash.tools.debugger.Browser;
import flash.tools.debugger.Player;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;

public class PlayerLaunchListener implements IDebugEventSetListener
{
    private Map<String, FlexDebugTarget> m_debugTargets;

    public PlayerLaunchListener()
    {
        m_debugTargets = new HashMap<String, FlexDebugTarget>();
        DebugPlugin.getDefault().addDebugEventListener(this);
    }

    public void dispose()
    {
        DebugPlugin.getDefault().removeDebugEventListener(this);
    }

    /**
     * Return the player's single-instance support, based on the player type, the OS and the browser the player runs in.
     * 
     * @param player
     *            the player that will be used for launch
     * @return the single instance support of a player for a given host environment
     */
    public static PlayerInstanceType getPlayerInstanceType(Player player)
    {
        // Player type 4 is taken as AIR here, whose conflict key includes the launch URL.
        if (player != null && player.getType() == 4)
        {
            // an AIR player instance can exist for each app running (per host environment)
            return PlayerInstanceType.OnePerApp;
        }

        PlayerInstanceType instanceType = PlayerInstanceType.Multiple; // assume players/environments to allow multiple instances unless they are single

        // The OS check comes before the browser check, so on OS X every non-AIR player is Single
        // whatever its browser.
        if (Platform.OS_MACOSX.equals(Platform.getOS()))
        {
            // on OS X every player is treated as single-instance
            instanceType = PlayerInstanceType.Single;
        }
        else if (player != null)
        {
            // deduce usage environment from the player's browser
            Browser browser = player.getBrowser();
            if (browser != null)
            {
                int browserType = browser.getType();

                // Handle single instance player-based environments here.
                if (browserType == 5 || browserType == 4)
                {
                    instanceType = PlayerInstanceType.Single;
                }
                // remaining player/environment combinations are assumed to allow multiple instances per player
            }
        }

        return instanceType;
    }

    public void handleDebugEvents(DebugEvent[] events)
    {
        for (DebugEvent event : events)
        {
            int kind = event.getKind();

            switch (kind)
            {
                case DebugEvent.CREATE:
                case DebugEvent.TERMINATE:
                    Object source = event.getSource();

                    if (source instanceof FlexDebugTarget)
                    {
                        FlexDebugTarget target = (FlexDebugTarget) source;

                        // A null key, from a Multiple-instance player, means the target is never
                        // tracked.
                        String key = getKey(target.getPlayer(), target.getURL());
                        if (key != null)
                        {
                            synchronized (this)
                            {
                                if (kind == DebugEvent.CREATE)
                                {
                                    // One target per key; a second target with the same key
                                    // replaces the first in the map.
                                    m_debugTargets.put(key, target);
                                }
                                else
                                {
                                    m_debugTargets.remove(key);
                                }
                                // Wakes terminatePlayers, which waits on this listener until the
                                // conflicting target is removed.
                                this.notifyAll();
                            }
                        }
                    }
                    break;
            }
        }
    }

    private String getKey(Player player, String url)
    {
        String key;

        switch (getPlayerInstanceType(player))
        {
            case OnePerApp:
                // Example: player type 4 and URL "app.xml" give the key "4app.xml", so each AIR
                // application conflicts only with itself.
                key = player.getType() + url;
                break;
            case Single:
                // All sessions of one player type share one key, so any new launch of that type
                // conflicts.
                key = Integer.toString(player.getType());
                break;
            case Multiple:
            default:
                key = null;
                break;
        }

        return key;
    }

    public FlexDebugTarget getConflictingPlayerDebugTarget(Player player, String url)
    {
        String key = getKey(player, url);

        if (key == null)
        {
            return null;
        }

        synchronized (this)
        {
            return m_debugTargets.get(key);
        }
    }
}
