/*
 * Presents a Flash debugger Session to the Eclipse debug framework as a java.lang.Process. It
 * creates three in-memory pipes and builds a FlexDebugTarget that writes the stdout and stderr
 * pipes and reads stdin, while the Process accessors return the opposite ends. Exit status,
 * waiting and destruction are delegated to that target.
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

public class FlexProcess extends Process {

	private static class Pipe {
		public PipedInputStream in;
		public PipedOutputStream out;
		
		public Pipe() throws IOException {
			in = new PipedInputStream();
			// Constructing the output stream on the input stream connects them, so bytes written
			// to out are read from in.
			out = new PipedOutputStream(in);
		}
	}
	
	private FlexDebugTarget fFlexDebugTarget;
	private Pipe stdin, stdout, stderr;
	
	public FlexProcess(Session session, 
			ILaunch launch, 
			String url,
			IProgressMonitor monitor) throws CoreException {
		
		try {
			stdin = new Pipe(); 
			stdout = new Pipe();
			stderr = new Pipe();
		}
		catch (IOException e) {
			GlobalLog.log("Error creating pipes for process", e);  // $NON-NLS-1$
			FlexDebugPlugin.throwCoreException(Messages.getString("FlexProcess.0"), e); //$NON-NLS-1$
		}

		
		//  process name is the url as flash player was launched.
		String processName = url;
		// Registration happens before fFlexDebugTarget is assigned, so the methods below may run
		// while it is still null.
		IProcess process = DebugPlugin.newProcess(launch, this, processName);

		String lastLaunchedCommand = FlexLaunchUtils.getFlexDebuggerCallbacks().getAndClearLastLaunchedCommand();
		if (lastLaunchedCommand != null) {
			process.setAttribute(IProcess.ATTR_CMDLINE, lastLaunchedCommand);
		}
				
		fFlexDebugTarget = new FlexDebugTarget(url, launch, process, this, session, stdin.in, stdout.out, stderr.out);		
	}

	/**
	 * Returns 0 once the target has terminated; otherwise IllegalThreadStateException signals it
	 * is still running, as the Process contract expects.
	 */
	public int exitValue() {
		if (fFlexDebugTarget != null && fFlexDebugTarget.isTerminated()) {
			return 0;
		} else {
			throw new IllegalThreadStateException();
		}
	}

	public int waitFor() throws InterruptedException {
		// Polls every 25 ms until the constructor assigns the target, then blocks in the target's
		// waitFor.
		while (fFlexDebugTarget == null) {
			Thread.sleep(25);
		}
		return fFlexDebugTarget.waitFor();
	}

	public void destroy() {
		if (fFlexDebugTarget != null) {
			fFlexDebugTarget.terminate();
		}
	}

	public InputStream getErrorStream() {
		return stderr.in;
	}

	public InputStream getInputStream() {
		return stdout.in;
	}

	public OutputStream getOutputStream() {
		return stdin.out;
	}

}
