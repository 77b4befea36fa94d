/*
 * Presents a Flash debugging session to the Eclipse debug framework as a java.lang.Process. The
 * constructor builds three in-memory pipes, registers this object as an IProcess named by the
 * launch URL, and then creates a FlexDebugTarget that reads the stdin pipe and writes the stdout
 * and stderr pipes, while callers use the opposite ends through the stream getters. Exit state,
 * waiting and destruction are handed to that target.
 */
package com.adobe.flexbuilder.debug;

import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.FlexLaunchUtils;

import flash.tools.debugger.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;

public class FlexProcess extends Process
{
    private FlexDebugTarget fFlexDebugTarget;
    private Process fSystemProcess;

    /**
     * A connected stream pair: bytes written to out become readable from in, with no
     * operating-system process behind them.
     */
    private static class Pipe
    {
        public PipedInputStream in;
        public PipedOutputStream out;

        public Pipe() throws IOException
        {
            in = new PipedInputStream();
            out = new PipedOutputStream(in);
        }
    }

    private Pipe stdin;
    private Pipe stdout;
    private Pipe stderr;

    public FlexProcess(Session session, Process systemProcess, ILaunch launch, String url,
            IProgressMonitor monitor) throws CoreException
    {
        try
        {
            stdin = new Pipe();
            stdout = new Pipe();
            stderr = new Pipe();
        }
        catch (IOException e)
        {
            GlobalLog.log("Error creating pipes for process", e); //$NON-NLS-1$
            FlexDebugPlugin.throwCoreException(Messages.getString("FlexProcess.0"), e); //$NON-NLS-1$
        }

        String processName = url;
        // newProcess receives this object before fFlexDebugTarget is assigned, so the other
        // methods must cope with a null target.
        IProcess process = DebugPlugin.newProcess(launch, this, processName);

        // The command is cleared as it is read, so only this process gets it.
        String cmdLine = FlexLaunchUtils.getFlexDebuggerCallbacks().getAndClearLastLaunchedCommand();
        if (cmdLine != null)
            process.setAttribute(IProcess.ATTR_CMDLINE, cmdLine);

        fSystemProcess = systemProcess;

        // Hook everything up...
        fFlexDebugTarget = new FlexDebugTarget(url, launch, process, this, session, stdin.in,
                stdout.out, stderr.out);
    }

    /**
     * Follows the Process contract: while the target is missing or still running it throws
     * IllegalThreadStateException, and once terminated it always reports 0.
     */
    public int exitValue()
    {
        if (fFlexDebugTarget != null && fFlexDebugTarget.isTerminated())
            return 0;
        else
            throw new IllegalThreadStateException();
    }

    /**
     * Polls every 25 ms until the constructor has assigned the target, then blocks in the target's
     * own waitFor.
     */
    @Override
    public int waitFor() throws InterruptedException
    {
        while (fFlexDebugTarget == null)
            Thread.sleep(25);
        return fFlexDebugTarget.waitFor();
    }

    @Override
    public void destroy()
    {
        if (fFlexDebugTarget != null)
            fFlexDebugTarget.terminate();
    }

    @Override
    public InputStream getErrorStream()
    {
        return stderr.in;
    }

    @Override
    public InputStream getInputStream()
    {
        return stdout.in;
    }

    @Override
    public OutputStream getOutputStream()
    {
        return stdin.out;
    }

    public Process getSystemProcess()
    {
        return fSystemProcess;
    }

    public void setSystemProcess(Process systemProcess)
    {
        fSystemProcess = systemProcess;
    }
}
