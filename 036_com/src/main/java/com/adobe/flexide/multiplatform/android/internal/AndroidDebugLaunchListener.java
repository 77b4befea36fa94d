/*
 * Gives each Flex debug target a separate local debug port, but only when it is launched in debug
 * mode on an Android device using USB debugging, and frees the port when the target ends. The
 * constructor registers this object for platform debug events and dispose unregisters it. Between
 * those calls, handleDebugEvents turns CREATE and TERMINATE events into updates of two shared
 * structures: a map from target to port and a set of ports in use. Both are changed under the
 * instance's monitor. getFreeDebugPort scans upward from a fixed base port for the first port not
 * in the set. Every change ends with notifyAll, so threads waiting on this object can recheck the
 * state.
 */
package com.adobe.flexide.multiplatform.android.internal;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexide.launching.IFlexDebugTarget;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;
import com.adobe.flexide.multiplatform.android.launching.AndroidDeviceDebuggingMethod;
import com.adobe.flexide.multiplatform.android.launching.AndroidLaunchConfiguration;
import com.adobe.flexide.multiplatform.android.launching.AndroidOnDeviceLaunchHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class AndroidDebugLaunchListener implements IDebugEventSetListener
{
    
    public AndroidDebugLaunchListener() 
    {
        DebugPlugin.getDefault().addDebugEventListener(this);
    }

    public void dispose() 
    {
        DebugPlugin.getDefault().removeDebugEventListener(this);
    }

    /**
     * Ignores other event kinds, sources that are not Flex debug targets, non-debug launches and
     * launches not using USB debugging. A CREATE picks and records a port, and a TERMINATE
     * releases the port recorded for that target.
     */
    public void handleDebugEvents(DebugEvent[] events) 
    {
        for (DebugEvent event:events) 
        {
            int kind = event.getKind();
            switch (kind) 
            {
                case DebugEvent.TERMINATE:
                case DebugEvent.CREATE: 
                {
                    IFlexDebugTarget debugTarget = null;                    
                    Object obj = event.getSource();
                    
                    if (obj instanceof IFlexDebugTarget)
                    {
                        IFlexDebugTarget flexDebugTarget = (IFlexDebugTarget) obj;
                        debugTarget = flexDebugTarget;
                        ILaunch launch =  flexDebugTarget.getLaunch();
                        ILaunchConfiguration launchConfiguration = launch.getLaunchConfiguration();
                        boolean debug = launch.getLaunchMode().equals(LaunchMode.DEBUG.getModeIdentifier());
                        AndroidDeviceDebuggingMethod debugType = getAndroidOnDeviceDebugType(launchConfiguration);
                        
                        if(debug && (debugType != null) && (debugType == AndroidDeviceDebuggingMethod.USB_DEBUGGING))
                        {
                            // Choosing and reserving the port happen under one lock, so two
                            // targets created at the same moment cannot get the same port;
                            // getFreeDebugPort reenters this same monitor.
                            synchronized (this)
                            {
                                if (kind == DebugEvent.CREATE)
                                {
                                    // Get an unused port and assign it to the debug target
                                    int freePort = getFreeDebugPort();
                                    m_portsInUse.add(freePort);
                                    m_debugTargets.put(debugTarget, freePort);
                                }
                                else
                                {
                                    // Remove the port from the port in use for the current debug target
                                    Integer oldPort = m_debugTargets.get(debugTarget);
                                    m_portsInUse.remove(oldPort);
                                    m_debugTargets.remove(debugTarget);
                                }
                                
                                notifyAll();                                    
                            }
                        }
                    }    

                    break;
                }
                default: 
                {
                    break;
                }
            }            
        }
    }
    
    /**
     * Returns the debugging method only when the launch's handler is the Android on-device
     * handler; any other handler yields null, which handleDebugEvents treats as not USB debugging.
     */
    protected AndroidDeviceDebuggingMethod getAndroidOnDeviceDebugType(ILaunchConfiguration launchConfiguration)
    {
        IMultiPlatformLaunchConfiguration mpLaunchConfig = new MultiPlatformLaunchConfiguration(launchConfiguration);
        boolean isAndroidOnDeviceUSB = mpLaunchConfig.getLaunchHandler() instanceof AndroidOnDeviceLaunchHandler;
        if (isAndroidOnDeviceUSB) {
            AndroidLaunchConfiguration launchConfig = new AndroidLaunchConfiguration( launchConfiguration  );
            return launchConfig.getDeviceDebuggingMethod();
        }
        
        return null;
    }
    
    /**
     * Only reports a port and does not reserve it, so the caller must add it to the in-use set
     * while still holding the lock. For example, with 7936 and 7937 in use it returns 7938; once
     * 7936 is released, that port is handed out first again.
     */
    public int getFreeDebugPort() 
    {
        synchronized (this)
        {
            int port = FIRST_DEBUG_PORT;
            
            while (m_portsInUse.contains(port))
            {
                port++;
            }
    
            return port;
        }
    }
    
    private Map<IFlexDebugTarget, Integer> m_debugTargets = new HashMap<IFlexDebugTarget, Integer>();
    /**
     * maxDebugPorts only sets the set's initial capacity, and the search in getFreeDebugPort has
     * no upper bound.
     */
    private Set<Integer> m_portsInUse = new HashSet<Integer>(maxDebugPorts);
    
    private final int FIRST_DEBUG_PORT = 7936;
    static private final int maxDebugPorts = 6;

}
