package com.adobe.flexbuilder.debug.model;

import com.adobe.flexbuilder.debug.FlexProcess;
import com.adobe.flexbuilder.debug.breakpoints.FlexBreakpointMap;
import com.adobe.flexbuilder.debug.breakpoints.FlexLineBreakpoint;
import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;
import com.adobe.flexbuilder.debug.breakpoints.IFlexLineBreakpoint;
import com.adobe.flexbuilder.debug.reversedebug.IReverseDebugFDBClient;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.FlexLaunchUtils;
import com.adobe.flexide.launching.IFlexDebugTarget;

import flash.tools.debugger.Isolate;
import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.Player;
import flash.tools.debugger.Session;
import flash.tools.debugger.concrete.DIsolate;
import flash.tools.debugger.events.FaultEvent;
import flash.tools.debugger.expression.ASTBuilder;
import flash.tools.debugger.threadsafe.ThreadSafeASTBuilder;
import flash.tools.debugger.threadsafe.ThreadSafeSessionManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * A debug target
 * 
 */
public class FlexDebugTarget extends FlexDebugElement implements IDebugTarget, IBreakpointManagerListener,
		IFlexDebugTarget
{
	private static final int TRIES_TO_KILL = 5;
	private static final long LATENCY_TO_NEXT_DEATH_CHECK = 300;

	private FdbThread fFdbThread;
	private FlexRunThread fRunThread;

	public static interface ICommand
	{
		public abstract void run() throws NotConnectedException, NoResponseException;
	}

	private LinkedList<ICommand> fFdbCommands = new LinkedList<ICommand>();
	private String fUrl;
	private ILaunch fLaunch;
	private FlexProcess fFlexProcess;
	private ThreadSafeASTBuilder fASTBuilder;
	private Player fPlayer;
	private volatile Exception fDisconnectCause;

	protected Thread fThread;
	protected IProcess fProcess;
	enum State
	{
		BEFORE_LAUNCH, WAITING_FOR_INITIAL_SUSPEND, ALIVE, TERMINATED
	}

	protected volatile State fState = State.BEFORE_LAUNCH;
	/**
	 * The flex thread of the default isolate.
	 */
	protected FlexThread fFlexThread;
	protected ArrayList<FlexThread> fFlexThreads;
	protected InputStream fStdin;
	protected PrintStream fStdout;
	protected PrintStream fStderr;
	protected FlexBreakpointMap fBreakpointMap = new FlexBreakpointMap();
	/**
	 * dummy debug target, an invalid target with no threads.
	 */
	protected boolean isDummy;
	/**
	 * Set this boolean when the content debugger becomes ready to accept reverse debug events.
	 */
	protected static final boolean fReverseEnabled = false;

	protected volatile boolean fIsSuspended = false;

	protected Map<Integer, Boolean> fIsolateIsSuspended = Collections.synchronizedMap(new HashMap<Integer, Boolean>());

	/**
	 * Create a new FlexDebugTarget
	 * 
	 * @param url
	 *            URL to debug
	 * @param launch
	 *            the launch that is owning the debug target
	 * @param process
	 *            the process which launched the debug target
	 * @param flexProcess
	 *            the flexProcess which launched the debug target
	 * @param session
	 *            the session that was created for us
	 * @param stdin
	 *            a stream we can use to read the player's stdin
	 * @param stdout
	 *            a stream we can use to read the player's stdout
	 * @param stderr
	 *            a stream we can use to read the player's stderr
	 * @throws CoreException
	 */
	public FlexDebugTarget(String url, ILaunch launch, IProcess process, FlexProcess flexProcess, Session session,
			InputStream stdin, OutputStream stdout, OutputStream stderr) throws CoreException
	{
		// this is the debug target itself, so no parent target is passed in.
		super(null);

		fUrl = url;
		fLaunch = launch;
		fProcess = process;
		fFlexProcess = flexProcess;

		// assuming that I cannot redirect stdin
		fStdin = stdin;

		// Set up stdout and stderr in the correct charset (queried from the launch config)
		String consoleEncoding = getConsoleEncoding(launch);
		// If the encoding is null or unsupported, the streams fall back to the platform default
		// charset below.
		if (consoleEncoding != null)
		{
			try
			{
				fStdout = new PrintStream(stdout, true, consoleEncoding);
				fStderr = new PrintStream(stderr, true, consoleEncoding);
			}
			catch (UnsupportedEncodingException e)
			{
				GlobalLog.log("Error initializing stdout/stderr", e); //$NON-NLS-1$
			}
		}

		if (fStdout == null)
		{
			fStdout = new PrintStream(stdout, true);
		}
		if (fStderr == null)
		{
			fStderr = new PrintStream(stderr, true);
		}

		ThreadSafeSessionManager manager = FlexLaunchUtils.getSessionManager();
		fPlayer = manager.playerForUri(url, null);

		// create the flex threads
		fFlexThread = createFlexThread(DIsolate.DEFAULT_ISOLATE);
		// The default isolate's thread is always first in the list. Worker isolates are appended
		// later through addThread.
		fFlexThreads = new ArrayList<FlexThread>();
		fFlexThreads.add(fFlexThread);

		fASTBuilder = new ThreadSafeASTBuilder(manager.getSyncObject(), new ASTBuilder(false));

		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		breakpointManager.addBreakpointListener(this);
		breakpointManager.addBreakpointManagerListener(this);
		// The target is registered as a breakpoint listener before the worker thread starts, so no
		// breakpoint change is missed between these steps.
		fState = State.WAITING_FOR_INITIAL_SUSPEND;

		fDisconnectCause = null;

		// Start the appropriate thread
		if (isRunLaunch())
		{
			// Create the Flex run thread for monitoring the Player lifetime and cleaning up when the Player dies
			fRunThread = new FlexRunThread(this, fFlexProcess.getSystemProcess());
			fThread = new Thread(fRunThread, "fRun");
		}
		else
		{
			fFdbThread = new FdbThread(this, session);
			fThread = new Thread(fFdbThread, "fdb");
		}
		fThread.start();

		launch.addDebugTarget(this);
	}

	/**
	 * Queries and returns the charset in which the console should be displayed
	 * 
	 * @param launch
	 * @return
	 */
	private String getConsoleEncoding(ILaunch launch)
	{
		try
		{
			ILaunchConfiguration launchConfiguration = launch.getLaunchConfiguration();
			DebugPlugin plugin = DebugPlugin.getDefault();
			ILaunchManager launchManager = plugin.getLaunchManager();
			return launchManager.getEncoding(launchConfiguration);
		}
		catch (CoreException e)
		{
			GlobalLog.log("Error getting console encoding", e); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Commands are only queued here. The fdb thread drains them in FIFO order through
	 * nextCommand(), so UI callers never talk to the session directly.
	 */
	private void queueCommand(ICommand cmd)
	{
		synchronized (fFdbCommands)
		{
			fFdbCommands.addLast(cmd);
		}
	}

	protected ICommand nextCommand()
	{
		// When we launch the FDB thread will ask us for checks
		// on what to do next. Returning null tells the FDB thread
		// to continue normally
		ICommand command = null;
		synchronized (fFdbCommands)
		{
			// An empty queue returns null, which the fdb thread takes as "carry on normally".
			ICommand retval = null;
			if (fFdbCommands.size() > 0)
				retval = fFdbCommands.removeFirst();
			command = retval;
		}
		return command;
	}

	/**
	 * Return the process this debug target is associated with
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#getProcess()
	 * @return the process this debug target is associated with
	 */
	@Override
	public IProcess getProcess()
	{
		return fProcess;
	}

	/**
	 * Return the threads available for this debug target
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#getThreads()
	 * @return the array of threads
	 */
	@Override
	public IThread[] getThreads()
	{
		return fFlexThreads.toArray(new IThread[] {});
	}

	/**
	 * Return whether we have threads
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#hasThreads()
	 * @return whether we have threads (i.e. whether we are not terminated)
	 */
	@Override
	public boolean hasThreads()
	{
		if (isTerminated())
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Return the name of the process we are associated with. Since the debug target doesn't really have a name,
	 * return the URL.
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#getName()
	 * @return the name of this process
	 */
	@Override
	public String getName()
	{
		return fUrl;
	}

	/**
	 * Return true if we support this type of breakpoint
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#supportsBreakpoint(org.eclipse.debug.core.model.IBreakpoint)
	 * @param breakpoint
	 *            the breakpoint in question
	 * @return whether we support it
	 */
	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint)
	{
		return breakpoint instanceof IFlexBreakpoint;
	}

	/**
	 * Return the URL of the program we're debugging
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#getName()
	 * @return the URL of the program we're debugging
	 */
	public String getURL()
	{
		return fUrl;
	}

	/**
	 * Return the model identifier
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement#getModelIdentifier()
	 * @return the model identifier
	 */
	@Override
	public String getModelIdentifier()
	{
		return "com.adobe.flexbuilder.debug";
	}

	/**
	 * Return the launch that owns this debug target
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement#getLaunch()
	 * @return the owning launch
	 */
	public ILaunch getLaunch()
	{
		return fLaunch;
	}

	/**
	 * Return whether we can terminate this debug target
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement#canTerminate()
	 * @return if we are not disconnected, then we can terminate
	 */
	@Override
	public boolean canTerminate()
	{
		if (isDisconnected() || isTerminated())
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Return whether we are terminated
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement#isTerminated()
	 * @return if our state is marked as terminated
	 */
	@Override
	public boolean isTerminated()
	{
		if (fState == State.TERMINATED)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Terminate this debug target.
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#terminate()
	 */
	@Override
	public void terminate()
	{
		// this can be called from any thread
		synchronized (getLock())
		{
			// A dummy target has no session. Clearing the flag first means the next call to
			// terminate() takes the normal path instead of the dummy path.
			if (isDummy) // dummy.
			{
				isDummy = false;
				fFdbThread.setTerminated();
				return;
			}
			if (isRunLaunch() == true)
			{
				Process systemProcess;
				if (isTerminated() == false)
				{
					if ((systemProcess = getSystemProcess()) != null)
						systemProcess.destroy();
					// After destroy() the process may take time to exit. exitValue() throws
					// IllegalThreadStateException until it has, so it is polled up to 5 times, 300
					// ms apart, about 1.5 s in all. The method returns as soon as the process is
					// gone or no process is known.
					for (int counter = 0; counter < TRIES_TO_KILL; ++counter)
					{
						try
						{
							if ((systemProcess = getSystemProcess()) != null)
								systemProcess.exitValue();
							return;
						}
						catch (IllegalThreadStateException e)
						{
							// process has not exited yet
						}
						try
						{
							Thread.sleep(LATENCY_TO_NEXT_DEATH_CHECK);
						}
						catch (InterruptedException e)
						{
							// ignored
						}
					}
				}

				// This is reached only if the process outlived every poll, or if the target was
				// already marked terminated. Either way the run thread is told to stop.
				fRunThread.kill();
			}
			else
			{
				try
				{
					// The session is fetched under the lock on every call, because a reconnect
					// replaces it and the old one becomes invalid.
					Session session = getSession();
					session.terminate();
					fFdbThread.setTerminated();
				}
				catch (DebugElementNoLongerExistsException e)
				{
					// We've definitely terminated if there was no session.
					return;
				}
			}

		}
	}

	private Process getSystemProcess()
	{
		return fRunThread.getSystemProcess();
	}

	/**
	 * Return whether we can resume this process
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement#canResume()
	 * @return whether we can resume. Must not be disconnected and also not terminated.
	 */
	@Override
	public boolean canResume()
	{
		if (isTerminated())
		{
			return false;
		}
		else if (isRunLaunch())
		{
			return false;
		}
		boolean result = false;

		if (fFlexThreads != null && fFlexThreads.size() > 0)
		{
			for (FlexThread thread : fFlexThreads)
			{
				int id = thread.getIsolate().getId();

				// Isolate id 1 stands for the default isolate: its state is read from
				// fIsSuspended, while every worker isolate is looked up in fIsolateIsSuspended.
				result = (id == 1 ? fIsSuspended : isIsolateSuspended(id));
				// This line overwrites the result just computed, so the answer always comes from
				// isIsolateSuspended, which itself routes id 1 back to isSuspended().
				result = isIsolateSuspended(id);
				if (result)
				{
					return true;
				}
			}
		}

		return result;
	}

	/**
	 * Return whether we can suspend the process
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement#canSuspend()
	 * @return whether we can suspend. True if we're NOT suspended and we ARE connected
	 */
	@Override
	public boolean canSuspend()
	{
		if (isTerminated())
		{
			return false;
		}
		else if (isRunLaunch())
		{
			return false;
		}

		boolean result = false;

		if (fFlexThreads != null && fFlexThreads.size() > 0)
		{
			// Find one that is not suspended.
			for (FlexThread thread : fFlexThreads)
			{
				int id = thread.getIsolate().getId();
				// Isolate id 1 is read from fIsSuspended and worker isolates from the per-isolate
				// map. The first thread found not suspended is enough to allow a suspend.
				result = (id == 1 ? fIsSuspended : isIsolateSuspended(id));
				if (!result)
				{
					return true;
				}
			}
		}

		return result;
	}

	/**
	 * Return whether we are currently suspended
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement#isSuspended()
	 * @return whether the thread is currently suspended
	 */
	@Override
	public boolean isSuspended()
	{
		return fIsSuspended;
	}

	/**
	 * Resume this process
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement#resume()
	 */
	@Override
	public void resume()
	{
		if (fFlexThreads != null && fFlexThreads.size() > 0)
		{
			for (FlexThread thread : fFlexThreads)
			{
				if (thread.isSuspended())
				{
					// ResumeCommand and the other commands are inner classes of FdbThread, so in
					// run mode, where fFdbThread is null, calling any of these queueing methods
					// fails.
					queueCommand(fFdbThread.new ResumeCommand(thread));
				}
			}
		}
	}

	/**
	 * Resumes a thread. Its parent target is the object that makes by means of IDebugTarget getDebugTarget()
	 * 
	 * @param thread
	 */
	public void resume(FlexThread thread)
	{
		queueCommand(fFdbThread.new ResumeCommand(thread));
	}

	/**
	 * suspend thread. Irrelevant if not suspended in the first place.
	 * 
	 * @param thread
	 */
	public void suspend(FlexThread thread)
	{
		queueCommand(fFdbThread.new SuspendCommand(thread));
	}

	/**
	 * Suspends ALL threads.
	 */
	@Override
	public void suspend()
	{
		if (fFlexThreads != null && fFlexThreads.size() > 0)
		{
			for (FlexThread thread : fFlexThreads)
			{
				if (!thread.isSuspended())
				{
					queueCommand(fFdbThread.new SuspendCommand(thread));
				}
			}
		}
	}

	/**
	 * Instantiate a breakpoint for the given isolate
	 */
	protected void instantiateBreakpoint(IBreakpoint breakpoint, int isolateId)
	{
		// Add the breakpoint to fdb
		if (!supportsBreakpoint(breakpoint) || isTerminated() || isRunLaunch())
			return; // Cannot instantiate breakpoint if not supported, terminated or if running in Run mode.

		IFlexBreakpoint flashBreakpoint = (IFlexBreakpoint) breakpoint;
		try
		{
			if (flashBreakpoint.isEnabled() && !flashBreakpoint.shouldSkipBreakpoint())
			{
				try
				{
					// the breakpoint is set for every isolate.
					flashBreakpoint.instantiate(this, fBreakpointMap);
				}
				catch (NoResponseException e)
				{
					GlobalLog.log("Error instantiating breakpoint", e); //$NON-NLS-1$
				}
				catch (NotConnectedException e)
				{
					// If we are not connected, the next fdb thread will spawn will automatically
					// add this breakpoint back to fdb as we are still maintaining an internal list
					// of breakpoints. So there's nothing we need to do here.
				}
			}
		}
		catch (CoreException e)
		{
			GlobalLog.log("Error instantiating breakpoint", e); //$NON-NLS-1$
		}
	}

	private void uninstantiateBreakpoint(IBreakpoint breakpoint)
	{
		// Remove the breakpoint from fdb if it's in there
		if (!supportsBreakpoint(breakpoint) || isTerminated() || isRunLaunch())
			return; // Cannot remove breakpoint if not supported, terminated or if running in Run mode.

		IFlexBreakpoint flashBreakpoint = (IFlexBreakpoint) breakpoint;
		try
		{
			flashBreakpoint.uninstantiate(this, fBreakpointMap);
		}
		catch (NoResponseException e)
		{
			GlobalLog.log("Error removing breakpoint", e); //$NON-NLS-1$
		}
		catch (NotConnectedException e)
		{
			// If we are not connected, the next fdb thread will spawn will automatically
			// not try to add this breakpoint back to fdb as we are still maintaining an internal list
			// of breakpoints. So there's nothing we need to do here.
		}
		catch (CoreException e)
		{
			// A CoreException is logged only while the marker still exists. A marker that is
			// already deleted is the normal cause during removal.
			if (breakpoint != null && breakpoint.getMarker() != null && breakpoint.getMarker().exists())
			{
				GlobalLog.log("Error removing breakpoint", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Adds a breakpoint to the debugger, if the debugger supports it. The breakpoint is added for all isolates (-1).
	 * 
	 * @see org.eclipse.debug.core.IBreakpointListener#breakpointAdded(org.eclipse.debug.core.model.IBreakpoint)
	 */
	@Override
	public void breakpointAdded(final IBreakpoint breakpoint)
	{
		// this can be called from the UI thread, so circumvent possible
		// deadlock by handing it to the fdb thread: queued, it is set before a resume queued after
		// it (run to line adds its breakpoint, then resumes)
		queueCommand(new ICommand()
		{
			@Override
			public void run()
			{
				// -1 sets the breakpoint in every isolate, not only one.
				instantiateBreakpoint(breakpoint, -1);
			}
		});
	}

	/**
	 * Signals to the fdb thread that a breakpoint has been removed
	 * 
	 * @see org.eclipse.debug.core.IBreakpointListener#breakpointRemoved(org.eclipse.debug.core.model.IBreakpoint,
	 *      org.eclipse.core.resources.IMarkerDelta)
	 */
	@Override
	public void breakpointRemoved(final IBreakpoint breakpoint, IMarkerDelta delta)
	{
		// this can be called from the UI thread, so circumvent possible
		// deadlock by using a job
		Job job = new Job("Removing breakpoint")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				uninstantiateBreakpoint(breakpoint);
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.DECORATE);
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * When a breakpoint changes, update the debugger.
	 * 
	 * @see org.eclipse.debug.core.IBreakpointListener#breakpointChanged(org.eclipse.debug.core.model.IBreakpoint,
	 *      delta)
	 */
	@Override
	public void breakpointChanged(final IBreakpoint breakpoint, final IMarkerDelta delta)
	{
		if (!supportsBreakpoint(breakpoint) || isTerminated() || isRunLaunch())
			return; // Cannot update breakpoint if not supported, terminated or if running in Run mode.

		if (!(breakpoint instanceof IFlexBreakpoint))
			return;
		IFlexBreakpoint flexBreakpoint = (IFlexBreakpoint) breakpoint;

		try
		{
			boolean shouldRemoveOld;
			boolean shouldAddNew;
			{
				// The delta holds the attribute values from before the change. A missing ENABLED
				// attribute counts as previously disabled.
				boolean oldEnabled = delta.getAttribute(IBreakpoint.ENABLED, false);
				boolean newEnabled = flexBreakpoint.isEnabled();

				boolean propertiesChanged;
				if (flexBreakpoint instanceof IFlexLineBreakpoint)
				{
					IFlexLineBreakpoint flexLineBreakpoint = (IFlexLineBreakpoint) flexBreakpoint;

					IPath oldPath = FlexLineBreakpoint.getAbsolutePath(delta);
					IPath newPath = flexLineBreakpoint.getAbsolutePath();
					// A missing line attribute gives -1, which never equals a real line, so the
					// breakpoint counts as moved.
					int oldLine = delta.getAttribute(IMarker.LINE_NUMBER, -1);
					int newLine = flexLineBreakpoint.getLineNumber();
					propertiesChanged = !oldPath.equals(newPath) || oldLine != newLine;
				}
				else
				{
					propertiesChanged = false;
				}

				// Handle the transition to an enabled state, disable state, or
				// within an enabled state handle deltas that effect the check()
				shouldRemoveOld = oldEnabled && (!newEnabled || propertiesChanged);
				shouldAddNew = newEnabled && (!oldEnabled || propertiesChanged) && breakpoint.isEnabled()
						&& !flexBreakpoint.shouldSkipBreakpoint();
			}

			// Copies made final so the anonymous Job can capture them.
			final boolean _shouldRemoveOld = shouldRemoveOld;
			final boolean _shouldAddNew = shouldAddNew;

			// this can be called from the UI thread, so circumvent possible
			// deadlock by using a job
			Job job = new Job("Moving breakpoint")
			{
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					// The removal runs before the add inside one job, so a moved breakpoint is
					// never left set at both the old and the new location.
					if (_shouldRemoveOld)
					{
						uninstantiateBreakpoint(breakpoint);
					}
					if (_shouldAddNew)
					{
						instantiateBreakpoint(breakpoint, -1);
					}

					return Status.OK_STATUS;
				}
			};
			job.setPriority(Job.DECORATE);
			job.setSystem(true);
			job.schedule();
		}
		catch (CoreException e)
		{
			GlobalLog.log("Error responding to breakpoint change", e); //$NON-NLS-1$
		}
	}

	/**
	 * Return whether we can disconnect. If the run launch then we can never be disconnected if we're not a run launch
	 * this naturally false when the debugger is disconnected.
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#canDisconnect()
	 * @return whether we haven't already been disconnected
	 */
	@Override
	public boolean canDisconnect()
	{
		if (!isRunLaunch() && !isDisconnected())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Disconnect from the process
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#disconnect()
	 */
	@Override
	public void disconnect()
	{
		queueCommand(fFdbThread.new DisconnectCommand());
	}

	/**
	 * Return whether we are currently disconnected from the content player.
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#isDisconnected()
	 * @return whether we are currently disconnected from the content player.
	 */
	@Override
	public boolean isDisconnected()
	{
		if (isRunLaunch())
		{
			// Being disconnected means there is no worker thread for this launch mode, or the
			// target has been marked terminated.
			return fRunThread == null || fState == State.TERMINATED;
		}
		else
		{
			return fFdbThread == null || fState == State.TERMINATED;
		}
	}

	/**
	 * Storage retrieval is not supported.
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#supportsStorageRetrieval()
	 * @return false
	 */
	@Override
	public boolean supportsStorageRetrieval()
	{
		return false;
	}

	/**
	 * Retrieve a memory block. We don't support this so return null.
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#getMemoryBlock(long, long)
	 * @param startAddress
	 * @param length
	 */
	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length)
	{
		return null;
	}

	public boolean isSessionSuspended()
	{
		try
		{
			// A dummy target always reports itself as suspended, and so is never seen as
			// terminated.
			if (isDummy)
			{
				// return true for suspended dummy thread.
				// then NEVER terminated.
				return true;
			}
			return getSession().isSuspended();
		}
		catch (DebugElementNoLongerExistsException e)
		{
			return false;
		}
		catch (NotConnectedException e)
		{
			return false;
		}
	}

	/**
	 * Whether the thread is suspended.
	 * 
	 * @param isolateId
	 * @return
	 */
	public boolean isIsolateSessionSuspended(int isolateId)
	{
		try
		{
			if (isDummy)
			{
				// return true for suspended dummy thread.
				// then NEVER terminated.
				return true;
			}
			return getSession().getWorkerSession(isolateId).isSuspended();
		}
		catch (DebugElementNoLongerExistsException e)
		{
			return false;
		}
		catch (NotConnectedException e)
		{
			return false;
		}
	}

	/**
	 * Return whether this is suspended for a particular isolate. NOTE: This is not a proper implementation, should be
	 * used in conjunction with isSessionSuspended, this should not need to query the VM all over again. as it has
	 * already been done.
	 * 
	 * @param isolateId
	 * @return
	 */
	public boolean isIsolateSuspended(int isolateId)
	{
		if (isDummy)
		{
			return true;
		}
		// The default isolate (id 1) falls back to the target-wide flag. An isolate not yet in the
		// map counts as running.
		if (isolateId == 1)
		{
			return isSuspended();
		}
		else
		{
			Boolean val = fIsolateIsSuspended.get(isolateId);
			if (val != null)
			{
				return val;
			}
		}
		return false;
	}

	/**
	 * Step into the function on the current line (if possible)
	 */
	public void stepInto(FlexThread thread)
	{
		queueCommand(fFdbThread.new StepIntoCommand(thread));
	}

	/**
	 * Step backwards from the current line (if possible)
	 */
	public void stepReverse()
	{
		queueCommand(fFdbThread.new StepReverseCommand());
	}

	/**
	 * Step over the function on the current line (if possible)
	 */
	public void stepOver(FlexThread thread)
	{
		queueCommand(fFdbThread.new StepOverCommand(thread));
	}

	/**
	 * Step out of the current function
	 */
	public void stepReturn(FlexThread thread)
	{
		queueCommand(fFdbThread.new StepReturnCommand(thread));
	}

	/**
	 * Wait for the debug thread to complete. You must only call this method once you're sure the debugger has either
	 * terminated or you have disconnected from it.
	 */
	public int waitFor() throws InterruptedException
	{
		// This blocks until the fdb or run thread exits, so it must only be called after a
		// terminate or disconnect has been requested, or it may never return. The return value is
		// always 0.
		fThread.join();
		return 0;
	}

	/**
	 * Return a value that changes in a number every time the state changes.
	 */
	@Override
	public int getStateCount()
	{
		return fStateCount;
	}

	/**
	 * The state just changed.
	 */
	@Override
	public void stateChanged()
	{
		++fStateCount;
	}

	/**
	 * Return the session. Must call this every time you need it because on a reconnect this will change out from under
	 * you and the old session will be invalid. Make sure you do this inside a synchronized block.
	 * 
	 * @return the Flex Debugger session.
	 */
	public Session getSession() throws DebugElementNoLongerExistsException
	{
		// A dummy target returns null rather than throwing, so callers must check isDummy before
		// they use the result.
		if (isDummy)
		{
			return null;
		}
		else
		{
			Session session = fFdbThread != null ? fFdbThread.getSession() : null;
			if (session == null)
			{
				// A missing session, whether there is no fdb thread or the thread holds no
				// session, is reported as the element no longer existing, and never as a null
				// return.
				throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.SESSION);
			}
			return session;
		}
	}

	@Override
	public Object getLock()
	{
		// The lock belongs to whichever worker thread was started: the run thread in run mode, the
		// fdb thread otherwise. Only one of the two is ever created, so the other field stays
		// null.
		if (isRunLaunch())
			return fRunThread.getLock();
		else
			return fFdbThread.getLock();
	}

	public FaultEvent getCurrentFault()
	{
		return fFdbThread.getCurrentFault();
	}

	public ThreadSafeASTBuilder getASTBuilder()
	{
		return fASTBuilder;
	}

	public FlexProcess getFlexProcess()
	{
		return fFlexProcess;
	}

	@Override
	public void breakpointManagerEnablementChanged(boolean enabled)
	{
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		IBreakpoint[] breakpoints = breakpointManager.getBreakpoints();
		IBreakpoint[] breakpointsCopy = breakpoints;
		for (IBreakpoint breakpoint : breakpointsCopy)
		{
			if (!supportsBreakpoint(breakpoint) || isTerminated() || isRunLaunch())
				continue; // Cannot enable/disable breakpoint if not supported, terminated or if running in Run mode.

			IFlexBreakpoint flashBreakpoint = (IFlexBreakpoint) breakpoint;
			try
			{
				// Comparing against what is actually set in the map, rather than the enabled flag,
				// means each breakpoint is added or removed at most once for each enablement flip.
				boolean oldInstantiated = fBreakpointMap.isBreakpointInstantiated(flashBreakpoint);
				boolean newInstantiated = breakpoint.isEnabled() && !flashBreakpoint.shouldSkipBreakpoint();

				if (oldInstantiated != newInstantiated)
				{
					if (oldInstantiated)
						breakpointRemoved(breakpoint, null);
					else
						breakpointAdded(breakpoint);
				}
			}
			catch (CoreException e)
			{
				GlobalLog.log("Error responding to breakpoint change", e); //$NON-NLS-1$
			}
		}
	}

	public void shutdown()
	{
		// Now shut things down
		if (canTerminate())
			terminate();
		else if (canDisconnect())
			disconnect();

		// And wait for the debug thread to finish its business
		try
		{
			waitFor();
		}
		catch (InterruptedException e)
		{
			GlobalLog.log("Error shutting down debugger", e); //$NON-NLS-1$
		}
	}

	public Player getPlayer()
	{
		return fPlayer;
	}

	/**
	 * Return the debug target associated with this object
	 * 
	 * @return the debug target associated with this object
	 */
	@Override
	public IDebugTarget getDebugTarget()
	{
		return this;
	}

	public Exception getDisconnectCause()
	{
		return fDisconnectCause;
	}

	public void setDisconnectCause(Exception exception)
	{
		fDisconnectCause = exception;
	}

	public void clearDisconnectCause()
	{
		fDisconnectCause = null;
	}

	public boolean isRunLaunch()
	{
		// Run mode has no fdb session: it only watches the player process. That is why every
		// breakpoint, step and suspend path bails out in this mode.
		return getLaunch().getLaunchMode().equals(LaunchMode.RUN.getModeIdentifier());
	}

	/**
	 * Add a thread to the list of flex threads.
	 * 
	 * @param thread
	 */
	public void addThread(FlexThread thread)
	{
		// fFlexThreads is a plain ArrayList, so adding and removing threads from several threads
		// at once needs outside synchronization.
		fFlexThreads.add(thread);

		thread.fireCreationEvent();
	}

	/**
	 * Removes the flex threads of the given isolate from our list of threads.
	 * 
	 * @param isolate
	 */
	public void removeThread(Isolate isolate)
	{
		// Every thread of the given isolate is removed, matched by isolate id rather than by
		// object identity.
		Iterator<FlexThread> iterator = fFlexThreads.iterator();
		while (iterator.hasNext())
		{
			FlexThread thread = iterator.next();
			int id = thread.getIsolate().getId();

			if (id == isolate.getId())
			{
				iterator.remove();
			}
		}
	}

	protected FlexThread createFlexThread(Isolate isolate)
	{
		return new FlexThread(this, isolate);
	}

	/**
	 * Reverse debugging is disabled, so no client is created.
	 */
	static IReverseDebugFDBClient getReverseDebugClient(IDebugTarget target, Session session)
	{
		return null;
	}

	public void setReverseDebugSuspendState(int isolateId)
	{
		fStateCount++;

		// Id 1 is the default isolate and is tracked by fIsSuspended. All other isolates are
		// tracked in the map. The state count is bumped first, so any view keyed on it refreshes.
		if (isolateId != 1)
		{
			fIsolateIsSuspended.put(isolateId, false);
		}
		else
		{
			fIsSuspended = false;
		}
	}

	public void setDummy(boolean isDummy)
	{
		this.isDummy = isDummy;
	}

	public boolean isDummy()
	{
		return isDummy;
	}
}
