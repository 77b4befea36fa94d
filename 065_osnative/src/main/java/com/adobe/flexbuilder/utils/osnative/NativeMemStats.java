package com.adobe.flexbuilder.utils.osnative;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeMemStats {
    
    /**
     * These are ints; a GB is 1073741824, still below Integer.MAX_VALUE.
     */
    static final int ONE_GB=1024*1024*1024;
    static final int ONE_MB=1024*1024;
    static final int ONE_KB=1024;
    
    /**
     * Return the heap memory usage summary and vm map summary for this process.
     * @return The mac heap memory usage summary and vm map summary for this current process. Parts that could not be retrieved are left out.
     */
    public static String getNativeMemStats()
    {
        // With no pid, both tools are skipped and an empty string is returned.
        String pid = getProcessID();
        
        String stats = "";
        
        String vmmap = runVmmapCmd(pid);
        if (vmmap!=null)
        {
            stats += vmmap;
            stats += "\n";
        }
        
        String heap = runHeapCmd(pid);
        if (heap!=null)
        {
            stats += heap;
        }
        
        return stats;
    }
    
    
    private static double getByteCount(String bytestr, String sizeSuffix)
    {
        if (sizeSuffix.equalsIgnoreCase("G"))
        {
            // A suffix that is not G, M or K is read as a plain byte count; the regex below only
            // passes K, M or G.
            return (Double.parseDouble(bytestr) * ONE_GB );
        }
        else if (sizeSuffix.equalsIgnoreCase("M"))
        {
            return (Double.parseDouble(bytestr) * ONE_MB );
        }
        else if (sizeSuffix.equalsIgnoreCase("K"))
        {
            return (Double.parseDouble(bytestr)*  ONE_KB);
        }
        else
        {
            return Double.parseDouble(bytestr);
        }
        
    }
    
    private static String byteCountToString(double count)
    {
        // Strictly greater: exactly 1024 bytes prints as "1024.0", while 2048 prints "2.000K".
        if (count > ONE_GB)
        {
            return String.format("%.3fG", count/ONE_GB);
        }
        else if (count > ONE_MB)
        {
            return String.format("%.3fM", count/ONE_MB);
        }
        else if (count > ONE_KB)
        {
            return String.format("%.3fK", count/ONE_KB);
        }
        else
        {
            return Double.toString(count);
        }        
    }
    
    /**
     * Sum up all the vm map memory regions
     * @param str   The memory region map
     * @return The total memory used by all vm regions
     */
    private static String sumRegions(String str)
    {
        double sum = 0;
        
        String[] lines = str.split("\n");
        
        // Only whole lines ending in a bracketed size such as "[ 1.5M]" count; 1.5M adds 1572864
        // bytes.
        Pattern pat=Pattern.compile("(.*\\[\\s*)(\\d+(\\.\\d+)?)([KMG])(\\s*\\])");
        
        for(String line: lines)
        {
            Matcher m = pat.matcher(line);
            if (m.matches())
            {
                sum += getByteCount(m.group(2), m.group(4) );
            }
        }
        return "Total VM regions: " + byteCountToString(sum);
    }
    
    /**
     * Get the current process's id
     * @return The process id of this currently running process, null if error spawning the process
     */
    private static String getProcessID()
    {
        String pid=null;

        // $PPID inside the child bash is the id of this Java process, which spawned bash.
        String cmd[] =
        {
            "bash",
            "-c",
            "echo $PPID"
        };
        
        pid=runShellCommand(cmd);
        
        return pid; 
    }
    
    /**
     * Creating a heap shot summary.
     * 
     * @param pid
     * @return The heap summary, null if it could not be retrieved
     */
    private static String runHeapCmd(String pid)
    {
        String heap=null;
        
        String cmd[] = 
        {
            "heap",
            pid
        };
        
        if (pid != null)
        {
            String ret=runShellCommand(cmd);
            if (ret!=null)
            {
                // Keeps the output from its start through the first line containing "All zones:",
                // dropping what follows.
                Pattern p=Pattern.compile("(.*\n)+?All zones:.*$", Pattern.MULTILINE);
                Matcher m=p.matcher(ret);
                if (m.find())
                {
                    heap = m.group();
                }
            }
        }
        
        return heap;
    }
    
    
    private static String runVmmapCmd(String pid)
    {
        String vmmap = null;
        
        StringBuffer buffer = new StringBuffer();

        String[] cmd=
        {
            "vmmap",
            "-w",
            pid
        };
        
        if (pid != null)
        {
            String ret=runShellCommand(cmd);
            if (ret!=null)
            {
                // DOTALL lets the match run from the summary header to the end of the output.
                Pattern p=Pattern.compile("==== Summary for process.*$", Pattern.DOTALL);
                Matcher m=p.matcher(ret);
                if (m.find())
                {
                    String mstr = m.group();
                    
                    buffer.append(mstr);
                    buffer.append("----------------------------------\n");
                    buffer.append(sumRegions(mstr));
                    
                    vmmap = buffer.toString();
                }
            }            
        }
        
        return vmmap;
    }
    
    
    /**
     * Executing a shell command invocation
     * @param cmd
     * @return The result string. Null if error encountered during invocation.
     */
    public static String runShellCommand(String[] cmd)
    {
        String ret=null;
        
        try
        {
            StringBuffer buffer = new StringBuffer();
            String line = null;

            // stderr is never read; a tool writing much to it could block before stdout ends.
            Process proc = Runtime.getRuntime().exec (cmd);
            BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            try
            {
                line = br.readLine();
                while (line != null)
                {
                    buffer.append(line + "\n");
                    line = br.readLine();
                }
                // If interrupted, exitValue below may throw IllegalThreadStateException because
                // the process is still running.
                proc.waitFor();
            }
            catch (InterruptedException e)
            {
                System.out.println("InterruptedException Caught " + e.toString());
            }

            // Output is returned only on exit status 0; any other status gives null.
            if (proc.exitValue() == 0)
            {
                ret = buffer.toString();
            }
            
            proc.destroy();
        }
        catch (IOException e)
        {
            System.out.println("IOException Caught " + e.toString());
        }
        
        return ret;
    }

    
}
