package com.adobe.flexbuilder.project.dotnet;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * DotNetServerManager private singleton class to manage dotnet web server instances run on a per project basis
 *  
 *
 */
public class DotNetServerManager {
    
    /**
     * map to keep track of processes using the virtual path as a key
     */
    private Map<String, Process> processMap = new HashMap<String, Process>(); 
    
    /**
     * Built eagerly, so there is one map for the whole JVM; its methods are not synchronized.
     */
    private static DotNetServerManager instance = new DotNetServerManager();
    
    private DotNetServerManager()
    {
        
    }
    
    public static DotNetServerManager getInstance()
    {
        return instance;
    }
    
    /**
     * start a new dotnet web server instance OR return an already running instance
     * 
     * @param physicalPath the physical path of the root to be served
     * @param virtualPath the virtual path of the root to be served
     * @return the localhost url of the running server
     */
    public String startInstance(String physicalPath, String virtualPath) throws CoreException
    {
        String retUrl = null;
        try
        {
            //start new WebDev.WebServer.EXE process
            String commandArgs = new StringBuilder("/port:").append(DotNetUtils.PORT).append(" /path:\"").append(physicalPath).append("\" /vpath:\"").append(virtualPath).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            // The server is started with one command string, so the quotes around the paths keep
            // spaces inside a single argument.
            String cmd = new StringBuilder(DotNetUtils.getDotNetDir().toOSString()).append("\\").append(DotNetUtils.SERVER_EXECUTABLE).append(" ").append(commandArgs).toString(); //$NON-NLS-1$ //$NON-NLS-2$
            retUrl = new StringBuilder(DotNetUtils.getDefaultUrl()).append(virtualPath).toString(); 
            
            //check if the server for this vpath is running
            Process p = null;
            // A live server for the same virtual path is reused; a dead one is dropped and started
            // again below.
            if (processMap.containsKey(virtualPath))
            {
                p = processMap.get(virtualPath);                
                if (isProcessRunning(p))
                    return retUrl;
                else
                    // remove dead entry
                    processMap.remove(virtualPath);
            }
            
            //stop running processes and clear our map before starting a new process
            Iterator<String> it = processMap.keySet().iterator();
            // Only one server runs at a time because every server uses the same fixed port.
            while (it.hasNext())
            {
                String key = it.next();
                p = processMap.get(key);
                p.destroy();                
                
                // Removing by key while iterating over keySet breaks the iterator on the next
                // call, so this loop only survives one entry at most.
                processMap.remove(key);
            }
            
            p = Runtime.getRuntime().exec(cmd);
            processMap.put(virtualPath, p);
        }
        catch (IOException e)
        {               
            throw FlexProjectCore.createCoreException("Error in DotNet!", e); //$NON-NLS-1$
        }
        
        return retUrl;
        
    }
    
    private boolean isProcessRunning(Process p)
    {        
        boolean ret = false;
        try
        {
            // exitValue throws while the process is still running, so that exception is the
            // "alive" signal.
            p.exitValue();                
        }
        catch(IllegalThreadStateException e)
        {
            // this should only be hit if the process is alive..
            ret = true;
        }   
        
        return ret;
    }
    
    /**
     * stop an individual running dotnet web server instance based on the passed in virtual path
     * 
     * @param vPath the virtual path to stop
     */
    public void stopInstance(String vPath)
    {        
        Process p = processMap.get(vPath);
        // The entry stays in the map after destroy; the next startInstance sees it as dead and
        // removes it.
        if (p != null)
            p.destroy();
    }
    
    /**
     * stop all running dotnet web server instances
     */
    public void stopAllInstances()
    {
        Iterator<Process> it = processMap.values().iterator();
        while (it.hasNext())
        {
            Process p = it.next();
            p.destroy();
        }   
    }
}
