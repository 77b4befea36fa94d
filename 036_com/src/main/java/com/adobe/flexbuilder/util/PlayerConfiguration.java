package com.adobe.flexbuilder.util;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;

/** 
 * Utility for configuring and restoring 
 * a Flash Player configration file such as mm.cfg. 
 */
public class PlayerConfiguration
{
    /**
     * Directive prefix used both when adding the line and when matching it for replacement or
     * removal.
     */
    private static final String DEBUGGER_PID = "DebuggerPID=";

	/**
     * The set of active player configurations. Used to ensure
     * proper cleanup.
     */
    private static Set<PlayerConfiguration> activePlayerConfigurations = new HashSet<PlayerConfiguration>();
    
    /** 
     * Restores all manged configurations to their 
     * original states.
     */
    public static void cleanup()
    {
        // unconfigure removes from this same set, so a copy of the set is iterated.
        for (PlayerConfiguration config : new ArrayList<PlayerConfiguration>(activePlayerConfigurations))
        {
            config.unconfigure();
        }
    }
    
    /** 
     * The player configuration file (mm.cfg). 
     */
    private File mmCfg;
    
    /**
     * The file content.
     */
    private List<String> buffer;
    
    /**
     * Creates the instance.
     */
    public PlayerConfiguration()
    {
        File parent = null;
        File userHome = null;
        // on Mac user.home is used, elsewhere the Windows home directory
        if (Platform.getOS().equals(Platform.OS_MACOSX))
        {
        	// parent is set but never read; on Mac only userHome decides where mm.cfg lives.
        	parent = new File("/Library/Application Support/Macromedia"); 
        	userHome = new File(System.getProperty("user.home")); 
        }
        else
        {
        	parent = getWinUserHomeDirFile(); 
        	userHome = parent; 
        }
        mmCfg  = new File(userHome, "mm.cfg"); 
        buffer = new ArrayList<String>();
        // Decided once at construction: if mm.cfg is absent now, unconfigure later deletes it even
        // when other content was added meanwhile.
        deleteFile = true;
        if (mmCfg.exists())
        {
            deleteFile = false;
            readFile();
        }
    }
    
    private File getWinUserHomeDirFile()
    {
    	String userHomeStr = null;
    	// HOMEDRIVE and HOMEPATH are joined, e.g. "C:" and "\Users\x"; if either is missing,
    	// user.home is used.
    	String homeDrive = System.getenv("HOMEDRIVE");
    	String homePath = System.getenv("HOMEPATH");
    	if (homeDrive != null && homePath != null)
    	{
    		userHomeStr = homeDrive + homePath;
    	}
		if ( userHomeStr != null )
		{
			return new File(userHomeStr);
		}
		else
		{
    		return new File(System.getProperty("user.home"));
		}	
    }
    
    /**
     * Flag that controls if we remove the file or simply edit it.
     * If we are restoring the file, we check to see if we created 
     * it. If so, we simply delete the file. If the file existed 
     * prior to our edits, then we simply reset it back to the 
     * original content.
     */
    private boolean deleteFile = false;
    
    /**
     * Reads the file into a buffer.
     */
    private void readFile()
    {
    	BufferedReader in = null;
        try
        {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(mmCfg), "UTF-8"));
            String line = null;
            // The file is read as UTF-8 and saveFile writes UTF-8 back, so the content keeps the
            // same encoding round trip.
            while ((line = in.readLine()) != null)
            {
                buffer.add(line);
            }
        }
        catch (IOException ex)
        {
            GlobalLog.log(null, ex);
        }
        finally
        {
        	if (in != null)
        	{
        		try
        		{
        			in.close();
        		}
        		catch (IOException ex)
        		{
        		}
        		in = null;
        	}
        }
    }
    
    /**
     * Writes the file from the buffer.
     */
    private void saveFile()
    {
        PrintWriter out = null;

        try
        {
        	// Each save rewrites the whole file from the buffer, so edits made by others after
        	// reading are lost.
        	out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(mmCfg), "UTF-8")), true);
            int count = buffer.size();
            for (int i = 0; i < count; i++)
            {
                String line = buffer.get(i);
                out.println(line);
            }
        }
        catch (IOException ex)
        {
            GlobalLog.log(null, ex);
        } finally {
        	if (out != null)
        	{
        		out.close();
        		out = null;
        	}
        }
    }

    /**
     * Configures the file for profiling with localhost
     * @param port the port to connect to
     * @param profilerAgent the file path of the profiler agent swf.
     * @return true if mm.cfg was missing ProfilerAgent.swf before
     * being overwritten. false if existing preload swf found.
     */
    public boolean configure(int port, File profilerAgent) {
    	return configure("localhost", port, profilerAgent);
    }
    
    /** 
     * Configures the file for profiling.
     * <p>
     * Adds the 'PreloadSwf' directive.
     * @param host - the host to bind to
     * @param port the port to connect to
     * @param profilerAgent the file path of the profiler agent swf.
     * @return true if mm.cfg was missing ProfilerAgent.swf before
     * being overwritten. false if existing preload swf found.
     */
    public boolean configure(String host, int port, File profilerAgent)
    {
    	boolean custom = false;
        String  setting = "PreloadSwf=" + profilerAgent.getAbsolutePath().replace('\\', '/') + "?host=" + host + "&port=" + port;
        {
            int i = 0;
            int count = buffer.size();
            for (i = 0; i < count; i++)
            {
                String line = buffer.get(i);
                // Any existing PreloadSwf naming ProfilerAgent.swf counts as configured, whatever
                // its host or port, and then nothing is written or registered.
                if (line.startsWith("PreloadSwf") &&
                    line.indexOf("ProfilerAgent.swf") != -1)
                {
                    custom = true;
                	break;
                }
            }
            if (custom == false)
            {
                buffer.add(setting);
                saveFile();
                activePlayerConfigurations.add(this);
            }
        }
        return !custom;
    }
    
    /**
     * Restore the file by deleting it if it 
     * did not exist prior or by removing
     * the edits we made.
     */
    public void unconfigure()
    {
        if (deleteFile == false)
        {
            for (Iterator<String> i = buffer.iterator(); 
                i.hasNext();)
            {
                // A PreloadSwf directive for the profiler swf and
            	// any DebuggerPID directive are removed.
            	
            	String line = i.next();
            	// Every ProfilerAgent preload and DebuggerPID line is removed, including ones
            	// already present before configure ran.
            	if ((line.startsWith("PreloadSwf") &&
                     line.indexOf("ProfilerAgent.swf") != -1) ||
                     line.startsWith(DEBUGGER_PID))
                {
                    i.remove();
                }
            }
            saveFile();
        }
        else
        {
            mmCfg.delete();
        }
        activePlayerConfigurations.remove(this);
     }
    
    /** 
     * Configures the file for debugging.
     * <p>
     * Adds the 'DebuggerPID' directive.
     * @param pid the Debugger process ID.
     * @return always true.
     */
    public boolean configureDebuggerPID(Long pid)
    {
        String  setting = DEBUGGER_PID + pid;
        
        for (Iterator<String> i = buffer.iterator(); 
        	i.hasNext();)
        {
        	// DebuggerPID directive should be removed if
        	// it appears but the PID is different from
        	// what we want.
        	
        	String line = i.next();
        	if (line.startsWith(DEBUGGER_PID))
            {
            	String extPid = line.substring(line.indexOf("=")+1);
            	
            	// A PID value that is not a number throws NumberFormatException out of this
            	// method.
            	if (Long.valueOf(extPid.trim()).equals(pid))
            	{
            		return true;
            	}
            	else
            	{
            		// Stale PIDs are removed and the loop continues, so several old DebuggerPID
            		// lines are all cleared before the new one is added.
            		i.remove();
            	}
            }
        }
        // Add the setting.
        buffer.add(setting);
        saveFile();
        activePlayerConfigurations.add(this);
        return true;
    }
}
