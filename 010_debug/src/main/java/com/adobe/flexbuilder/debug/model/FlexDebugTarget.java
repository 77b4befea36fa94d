package com.adobe.flexbuilder.debug.model;

import com.adobe.flexbuilder.debug.FlexProcess;
import com.adobe.flexbuilder.debug.breakpoints.FlexBreakpointMap;
import com.adobe.flexbuilder.debug.breakpoints.FlexLineBreakpoint;
import com.adobe.flexbuilder.debug.breakpoints.FlexWatchpointCache;
import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;
import com.adobe.flexbuilder.debug.breakpoints.IFlexLineBreakpoint;
import com.adobe.flexbuilder.debug.breakpoints.IFlexWatchpoint;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.FlexLaunchUtils;
import com.adobe.flexide.launching.IFlexDebugTarget;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Player;
import flash.tools.debugger.Session;
import flash.tools.debugger.SuspendedException;
import flash.tools.debugger.events.BreakEvent;
import flash.tools.debugger.events.DebugEvent;
import flash.tools.debugger.events.FaultEvent;
import flash.tools.debugger.events.FileListModifiedEvent;
import flash.tools.debugger.events.FunctionMetaDataAvailableEvent;
import flash.tools.debugger.events.SwfLoadedEvent;
import flash.tools.debugger.events.SwfUnloadedEvent;
import flash.tools.debugger.events.TraceEvent;
import flash.tools.debugger.expression.ASTBuilder;
import flash.tools.debugger.threadsafe.ThreadSafeASTBuilder;
import flash.tools.debugger.threadsafe.ThreadSafeSession;
import flash.tools.debugger.threadsafe.ThreadSafeSessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * FDB Debug Target
 */
public class FlexDebugTarget extends FlexDebugElement implements IDebugTarget, IBreakpointManagerListener, IFlexDebugTarget
{

	public static interface ICommand
	{

		public void run() throws NotSuspendedException,
				NotConnectedException, NoResponseException;

	}

	/**
	 * Debug target states, advanced by the FDB thread.
	 */
	private enum State
	{
		/**
		 * Initial state, before the debugger thread has been started.
		 */
		BEFORE_LAUNCH,
		/**
		 * Waiting for the session to become suspended for the first time.
		 */
		WAITING_FOR_INITIAL_SUSPEND,
		/**
		 * The initial suspend has been seen and the FDB thread is now responding to events.
		 */
		ALIVE,
		/**
		 * The connection to the Player has been terminated.
		 */
		TERMINATED
	}

	private class FdbThread implements Runnable
	{

		private volatile Session fSession;

		/**
		 * #true if the next resume should continue the current step
		 * instead of doing a plain resume.
		 */
		private boolean fStepResume;

		/**
		 * #true if the last debug event caused the resume to happen. When this is true we
		 * do not fire a suspend event in the Eclipse Debugger.
		 */
		private boolean fDebugEventResume;

		/**
		 * Sleep length between checks for fdb commands.
		 */
		private int fSleepLength = 25;

		// used for thread safe Session interactions
		private Object fSyncObj;

		/**
		 * Flag indicating that we have already fired the creation event for our FlexThread.
		 */
		private boolean fFiredCreationEvent = false;

		private volatile FaultEvent fCurrentFault;

		/**
		 * Reason reported by the session for the last suspend
		 */
		private int fSuspendReason = 0;

		public class DisconnectCommand implements ICommand
		{
			public void run()
			{
				if (fSession.isConnected())
				{
					fSession.unbind();
				}

				setTerminated();
			}
		}

		private void resume() throws NotSuspendedException, NoResponseException,
				NotConnectedException
		{
			synchronized (fSyncObj)
			{
				// fStepResume is consumed by a single resume so later user resumes behave as plain
				// resumes.
				if (fStepResume)
				{
					fStepResume = false;
					fSession.stepContinue();
				}
				else
				{
					fSession.resume();
				}

				setNotSuspended();
			}

		}

		private void setNotSuspended()
		{
			// fStateCount is bumped so views holding values from the previous suspend can tell
			// those values are stale.
			fIsSuspended = false;
			++fStateCount;

			// release our copy of the current fault
			fCurrentFault = null;

			// Breakpoints shown as hit belong to the last suspend and are cleared on every resume.
			fFlexThread.setBreakpoints(null);
		}

		public class ResumeCommand implements ICommand
		{
			public void run() throws NotSuspendedException, NoResponseException,
					NotConnectedException
			{
				try
				{
					resume();
				}
				catch (NotSuspendedException exc)
				{
					// Resuming an already-running session is quietly ignored, and no resume event
					// fires.
					return;
				}

				fFlexThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.CLIENT_REQUEST);
			}
		}

		public class StepReturnCommand implements ICommand
		{
			public void run() throws NoResponseException, NotConnectedException
			{
				fFlexThread.setStepping(true);

				try
				{
					fSession.stepOut();
				}
				catch (NotSuspendedException exc)
				{
					fFlexThread.setStepping(false);
					return;
				}

				setNotSuspended();

				fFlexThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.STEP_RETURN);
			}
		}

		public class StepIntoCommand implements ICommand
		{
			public void run() throws NoResponseException, NotConnectedException
			{
				// set stepping flag
				fFlexThread.setStepping(true);

				try
				{
					fSession.stepInto();
				}
				catch (NotSuspendedException exc)
				{
					fFlexThread.setStepping(false);
					return;
				}

				setNotSuspended();

				fFlexThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.STEP_INTO);
			}
		}

		public class StepOverCommand implements ICommand
		{
			public void run() throws NoResponseException, NotConnectedException
			{
				// set stepping flag
				fFlexThread.setStepping(true);

				try
				{
					fSession.stepOver();
				}
				catch (NotSuspendedException exc)
				{
					fFlexThread.setStepping(false);
					return;
				}

				setNotSuspended();

				fFlexThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.STEP_OVER);
			}
		}

		public class SuspendCommand implements ICommand
		{
			public void run() throws NotConnectedException, NoResponseException
			{
				try
				{
					fSession.suspend();
				}
				catch (SuspendedException exc)
				{ // lost race
					return;
				}
			}
		}

		/**
		 * @param session If non-null, the debug session to use
		 */
		public FdbThread(Session session)
		{
			fSession = session;

			// A ThreadSafeSession shares its own sync object so this thread and other session
			// users lock the same monitor; otherwise a private lock is used.
			if (session instanceof ThreadSafeSession)
			{
				fSyncObj = ThreadSafeSession.getSyncObject(session);
			}
			else
			{
				fSyncObj = new Object();
			}
		}

		private void processCommands() throws NotSuspendedException, NotConnectedException,
				NoResponseException
		{
			ICommand cmd;

			while ((cmd = nextCommand()) != null)
			{
				cmd.run();
			}

		}

		private void handleTraceEvent(TraceEvent e)
		{
			out(e.information);
		}

		private void handleSwfLoadedEvent(SwfLoadedEvent e)
		{
			dumpSwfLoadedLine(e);
		}

		/**
		 * Dump a SWF loaded line to the console
		 * @param e	The SwfLoadedEvent object
		 */
		private void dumpSwfLoadedLine(SwfLoadedEvent e)
		{
			// Any query string is stripped from the SWF path before it is printed, e.g.
			// "a.swf?x=1" prints as "a.swf".
			int at = e.path.lastIndexOf('?');
			String name = (at > -1) ? e.path.substring(0, at) : e.path;
			StringBuffer sb = new StringBuffer();
			sb.append("[SWF] "); //$NON-NLS-1$
			sb.append(name);
			sb.append(" - "); //$NON-NLS-1$
			sb.append(MessageFormat.format(
						   Messages.getString("FlexDebugTarget.swfSizeInBytes"), //$NON-NLS-1$
						   NumberFormat.getInstance().format(e.swfSize)));

			out(sb.toString());
		}

		private void handleSwfUnloadedEvent(SwfUnloadedEvent e)
		{
			dumpSwfUnloadedLine(e);
		}

		/**
		 * Dump a SWF unloaded line to the console
		 * @param e	The SwfUnloadedEvent object
		 */
		private void dumpSwfUnloadedLine(SwfUnloadedEvent e)
		{
			int at = e.path.lastIndexOf('?');
			String name = (at > -1) ? e.path.substring(0, at) : e.path;
			StringBuffer sb = new StringBuffer();
			sb
					.append(Messages
							.getString("FlexDebugTarget.stringPrefixInConsoleView")); //$NON-NLS-1$
			sb.append(name);

			out(sb.toString());
		}

		private void updateWatchpointValues()
		{
			final IFlexWatchpoint[] watchpoints =
				  FlexWatchpointCache.getDefault().getDebugTargetWatchpoints(
							 FlexDebugTarget.this);
			for (IFlexWatchpoint wp : watchpoints)
			{
				wp.updateValue();
			}
		}

		/**
		 * @returns True to continue (resume) debugger after handling this break, false to stop
		 */
		public boolean handleBreakEvent(BreakEvent e)
		{
			// Sync FlexWatchpoint values before hitting any breakpoints if there are any
			updateWatchpointValues();

			// find breakpoint
			IBreakpoint[] breakpoints = fBreakpointMap.findBreakpointMatches(e);

			// Check that any breakpoints with conditions are met
			List<IBreakpoint> breakpointsWithMetCondition = new ArrayList<IBreakpoint>();
			for (IBreakpoint breakpoint : breakpoints)
			{
				// Check to see if the breakpoint has a condition attached to it
				if (breakpoint instanceof IFlexBreakpoint)
				{
					IFlexBreakpoint fbp = (IFlexBreakpoint)breakpoint;

					try
					{
						if (fbp.testCondition(FlexDebugTarget.this))
							breakpointsWithMetCondition.add(fbp);
					}
					catch (CoreException ex)
					{
						GlobalLog.log("Error testing breakpoint condition", ex);
					}
				}
			}

			boolean resume;
			// With no matching breakpoints the break is honoured as a plain stop; with matches but
			// no met condition execution continues; with at least one met condition it stops.
			if (breakpoints.length == 0)
				resume = false; // Stop when no breakpoints are found
			else if (breakpointsWithMetCondition.size() == 0)
				resume = true; //Don't stop if there's no valid breakpoints
			else
				resume = false;

			if (!resume)
			{
				IBreakpoint breakpointsArr[] = new IBreakpoint[breakpointsWithMetCondition.size()];
				fFlexThread.setBreakpoints(breakpointsWithMetCondition.toArray(breakpointsArr));
			}

			return resume;
		}

		private void processEvents() throws NotConnectedException
		{
			boolean requestResume = false;
			boolean requestHalt = false;
			// The flag is reset each pass so only a resume made in this pass suppresses the next
			// suspend event.
			fDebugEventResume = false;

			while (haveConnection() && fSession.getEventCount() > 0)
			{
				DebugEvent e = fSession.nextEvent();
				if (e instanceof TraceEvent)
				{
					handleTraceEvent((TraceEvent)e);
				}
				else if (e instanceof SwfLoadedEvent)
				{
					handleSwfLoadedEvent((SwfLoadedEvent)e);
				}
				else if (e instanceof SwfUnloadedEvent)
				{
					handleSwfUnloadedEvent((SwfUnloadedEvent)e);
				}
				else if (e instanceof BreakEvent)
				{
					if (handleBreakEvent((BreakEvent)e))
					{
						requestResume = true;
					}
					else
					{
						requestHalt = true;
					}
				}
				else if (e instanceof FileListModifiedEvent)
				{
					// ignored
				}
				else if (e instanceof FunctionMetaDataAvailableEvent)
				{
					// ignored
				}
				else if (e instanceof FaultEvent)
				{
					if (handleFaultEvent((FaultEvent)e))
					{
						requestResume = true;
					}
					else
					{
						requestHalt = true;
					}
				}
				else
				{
					GlobalLog.log(
							MessageFormat
									.format(Messages.getString("FlexDebugTarget.0"), e, e.information), //$NON-NLS-1$
							null);
				}
			}

			// A resume happens only if some event asked for it and none asked to halt; one halting
			// event in the batch wins over any number of resume requests.
			if (requestResume && !requestHalt && fSession.isSuspended())
			{
				try
				{
					// if we find that we are currently stepping, then
					// continue the step instead of a plain resume
					if (fFlexThread.isStepping())
					{
						fStepResume = true;
					}

					// This flag tells advanceStateMachine not to fire a suspend event for this
					// automatic resume.
					fDebugEventResume = true;
					resume();
				}
				catch (NotSuspendedException exc)
				{
					GlobalLog.log("Error resuming debug target", exc);
				}
				catch (NoResponseException exc)
				{
					GlobalLog.log("Error resuming debug target", exc);
				}
			}

			// stepping ends once the connection is gone or the session is suspended
			if (!haveConnection() || fSession.isSuspended())
			{
				fFlexThread.setStepping(false);
			}
		}

		private boolean handleFaultEvent(FaultEvent e)
		{
			boolean requestResume = false;
			boolean stop = true;
			boolean print = true;

			// stop and print are always true here, so every fault is stored as the current fault,
			// printed, and asks for a halt.
			if (stop)
			{
				fCurrentFault = e;
			}
			else
			{
				requestResume = true;
			}

			if (print)
			{
				err(e.information);

				String stackTrace = e.stackTrace();
				// The stack trace is printed only when it is not empty.
				if (stackTrace.length() > 0)
					err(stackTrace);
			}

			return requestResume;
		}

		private void installDeferredBreakpoints()
		{
			// install any pending line breakpoints
			for (IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager()
						   .getBreakpoints(getModelIdentifier()))
			{
				// Only line breakpoints are installed at start-up; other breakpoint kinds come in
				// through the listener callbacks.
				if (breakpoint instanceof FlexLineBreakpoint)
				{
					instantiateBreakpoint(breakpoint);
				}
			}
		}

		private void advanceStateMachine() throws NotConnectedException
		{
			if (fSession == null)
			{
				setTerminated();
				return;
			}

			// Order matters: WAITING_FOR_INITIAL_SUSPEND must see the session suspended once
			// before ALIVE begins reacting to suspend transitions.
			switch (fState)
			{
				// we haven't yet seen the session suspended
				case WAITING_FOR_INITIAL_SUSPEND:
				{
					// need to advance if we are suspended
					if (fSession.isSuspended())
					{
						fState = State.ALIVE;
					}
				}
				break;

				case ALIVE:
				{
					boolean isSuspended = fSession.isSuspended();
					// Only the transition from not suspended to suspended is handled, so a session
					// that stays suspended does not fire repeated suspend events.
					boolean becameSuspended = !fIsSuspended && isSuspended;

					if (becameSuspended)
					{
						fSuspendReason = fSession.suspendReason();
						// Suspend reason 7 is handled as the start-up stop: it fires the thread
						// creation event at most once, installs deferred line breakpoints, and
						// resumes without reporting a suspend to Eclipse.
						if (fSuspendReason == 7)
						{
							// fire the thread creation event only once
							if (!fFiredCreationEvent)
							{
								fFiredCreationEvent = true;
								fFlexThread.fireCreationEvent();
							}

							// install any deferred breakpoints, then resume
							installDeferredBreakpoints();

							try
							{
								resume();
							}
							catch (NotSuspendedException exc)
							{
								GlobalLog.log("Error resuming debug target", exc);
							}
							catch (NoResponseException exc)
							{
								GlobalLog.log("Error resuming debug target", exc);
							}
							break;
						}

						// if we handled some debug event, we have already
						// resumed.
						// so, do not fire a suspend event
						if (fDebugEventResume)
						{
							fDebugEventResume = false;
							break;
						}

						fIsSuspended = true;
						int suspendDetail = org.eclipse.debug.core.DebugEvent.UNSPECIFIED;
						// Only reasons 4, 1 and 5 get a specific detail; any other reason is
						// reported as UNSPECIFIED.
						switch (fSuspendReason)
						{
							case 4:
								suspendDetail = org.eclipse.debug.core.DebugEvent.CLIENT_REQUEST;
							break;

							case 1:
								suspendDetail = org.eclipse.debug.core.DebugEvent.BREAKPOINT;
							break;

							case 5:
								suspendDetail = org.eclipse.debug.core.DebugEvent.STEP_END;
							break;
						}

						stateChanged();

						fFlexThread.fireSuspendEvent(suspendDetail);
					}
				}
				break;
			}
		}

		private void eventLoop()
		{
			while (true)
			{

				SafeRunner.run(new ISafeRunnable()
				{
					public void run()
					{
						try
						{
							// Commands, events and state changes all run under the session's sync
							// object, so other threads that use getLock() never see a half-applied
							// transition.
							synchronized (fSyncObj)
							{
								try
								{
									processCommands();
								}
								catch (NotSuspendedException e)
								{
									GlobalLog.log("Error processing debugger commands", e);
								}
								catch (NoResponseException e)
								{
									GlobalLog.log("Error processing debugger commands", e);
									// A timed-out command is recorded as the disconnect cause; the
									// loop goes on, and ends only once the connection drops.
									FlexDebugTarget.this.getFlexDebugTarget()
											  .setDisconnectCause(e);
								}

								processEvents();
								advanceStateMachine();
							}

							try
							{
								// The sleep runs outside the lock so other threads can take the
								// session lock between polls.
								Thread.sleep(fSleepLength);
							}
							catch (InterruptedException ignore)
							{
							}
						}
						catch (NotConnectedException e)
						{
							// NotConnectedException from any step in the pass means the Player is
							// gone, so the target moves to TERMINATED and the loop exits after
							// this pass.
							setTerminated();
						}
					}

					public void handleException(Throwable exception)
					{
						GlobalLog.log("Error processing debugger commands", exception);
					}
				});

				// The loop runs until the connection drops or the state becomes TERMINATED;
				// exceptions caught by SafeRunner do not end it.
				if (!(haveConnection() && fState != State.TERMINATED))
				{
					break;
				}
			}
		}

		private void out(String s)
		{
			fStdout.println(s);
		}

		private void err(String s)
		{
			fStderr.println(s);
		}

		/** @return True if we have a Session object to work with */
		public boolean haveConnection()
		{
			boolean have = false;
			if (null != fSession && fSession.isConnected())
			{
				have = true;
			}
			return have;
		}

		public void run()
		{
			fireCreationEvent();
			eventLoop();

			// Terminate and unbind under the lock before clearing fSession, so no command sees a
			// null session while still holding the lock.
			synchronized (fSyncObj)
			{
				setTerminated();
				if (haveConnection())
					fSession.unbind();
				fSession = null;
			}

			try
			{
				// The streams are closed only after the event loop ends so late trace output can
				// still be written.
				fStdin.close();
			}
			catch (IOException ignore)
			{
			}
			fStdout.close();
			fStderr.close();

			// The thread terminate event fires before the target's own terminate event.
			fFlexThread.fireTerminateEvent();
			fireTerminateEvent();
		}

		public Session getSession()
		{
			return this.fSession;
		}

		public void setTerminated()
		{
			// This guard makes setTerminated idempotent: it can be reached from commands, the
			// loop, run() and terminate(), but the cleanup runs once.
			if (fState != State.TERMINATED)
			{
				fState = State.TERMINATED;
				fIsSuspended = false;
				fCurrentFault = null;
				// An empty thread array tells the Eclipse debug view that this target has no
				// threads left.
				fFlexThreads = new IThread[0];

				IBreakpointManager breakpointManager = DebugPlugin.getDefault()
						  .getBreakpointManager();
				breakpointManager.removeBreakpointListener(FlexDebugTarget.this);
				breakpointManager.removeBreakpointManagerListener(FlexDebugTarget.this);

				// remove all watchpoints instantiated against this DebugTarget
				fBreakpointMap.clearAll();
				final IFlexWatchpoint[] watchpoints =
					  FlexWatchpointCache.getDefault().getDebugTargetWatchpoints(
								 FlexDebugTarget.this);

				try
				{
					// Watchpoints created for this target are removed from the breakpoint manager
					// along with their markers.
					breakpointManager.removeBreakpoints(watchpoints, true);
				}
				catch (CoreException exc)
				{
					GlobalLog.log("Error deleting watchpoints", exc);
				}

				stateChanged();

				// pass on the session's disconnect cause, if any
				if (fSession != null)
				{
					final Exception ex = fSession.getDisconnectCause();
					if (ex != null)
					{
						FlexDebugTarget.this.getFlexDebugTarget().setDisconnectCause(ex);
					}
				}
			}
		}

		public Object getLock()
		{
			return fSyncObj;
		}

		public FaultEvent getCurrentFault()
		{
			return this.fCurrentFault;
		}
	}

	/** <code>FlexProcess</code> corresponding to this target. */
	private FlexProcess fFlexProcess;

	/** Thread running the debugger event loop. */
	private Thread fThread;

	/** URL of program being debugged. */
	private String fUrl;

	/** Runnable for the debugger event loop. */
	private FdbThread fFdbThread;

	/** Launch corresponding to this target. */
	private ILaunch fLaunch;

	/** IProcess for FDB */
	private IProcess fProcess;

	private IThread[] fFlexThreads;

	/** Commands sent by user that need to be run in FDB thread. */
	private LinkedList<FlexDebugTarget.ICommand> fFdbCommands =
		  new LinkedList<FlexDebugTarget.ICommand>();

	/** Standard in connected to the player process. */
	private InputStream fStdin;

	/** Standard out connected to the player process. */
	private PrintStream fStdout;

	/** Standard err connected to the player process. */
	private PrintStream fStderr;

	private ThreadSafeASTBuilder fASTBuilder;

	private FlexThread fFlexThread;

	/** #true if we are suspended */
	private volatile boolean fIsSuspended = false;

	private FlexBreakpointMap fBreakpointMap = new FlexBreakpointMap();

	/** The Player for this DebugTarget */
	private Player fPlayer;

	/**
	 * When the debugger terminates, this will hopefully contain the reason
	 * why it terminated.
	 */
	private volatile Exception fDisconnectCause;

	private volatile State fState = State.BEFORE_LAUNCH;

	/** Create debugging targets from the process. */
	public FlexDebugTarget(final String url, final ILaunch launch, final IProcess process,
			final FlexProcess flexProcess, final Session session, final InputStream stdin,
			final OutputStream stdout, final OutputStream stderr) throws CoreException
	{
		super(null);

		fUrl = url;
		fLaunch = launch;
		fProcess = process;
		fFlexProcess = flexProcess;
		fStdin = stdin;
		String consoleEncoding = getConsoleEncoding(launch);
		if (consoleEncoding != null)
		{
			try
			{
				fStdout = new PrintStream(stdout, true, consoleEncoding);
				fStderr = new PrintStream(stderr, true, consoleEncoding);
			}
			catch (UnsupportedEncodingException exc)
			{
				GlobalLog.log("Error initializing stdout/stderr", exc);
			}
		}
		if (fStdout == null)
			fStdout = new PrintStream(stdout, true);
		if (fStderr == null)
			fStderr = new PrintStream(stderr, true);

		ThreadSafeSessionManager manager = FlexLaunchUtils.getSessionManager();
		fPlayer = manager.playerForUri(url, null);

		fFlexThread = new FlexThread(this);
		fFlexThreads = new IThread[] {fFlexThread};
		fASTBuilder = new ThreadSafeASTBuilder(manager.getSyncObject(), new ASTBuilder(false));

		// initialize session-specific data
		{
			final IBreakpointManager breakpointManager = DebugPlugin.getDefault()
					  .getBreakpointManager();
			breakpointManager.addBreakpointListener(this);
			breakpointManager.addBreakpointManagerListener(this);
		}

		// create and start the debugger thread

		{
			fState = State.WAITING_FOR_INITIAL_SUSPEND;
			fDisconnectCause = null;
			fFdbThread = new FdbThread(session);
			fThread = new Thread(fFdbThread, "fdb");
			fThread.start();
			launch.addDebugTarget(this);
		}
	}

	private String getConsoleEncoding(ILaunch launch)
	{
		try
		{
			ILaunchConfiguration launchConfiguration = launch.getLaunchConfiguration();
			return DebugPlugin.getDefault().getLaunchManager().getEncoding(launchConfiguration);
		}
		catch (CoreException exc)
		{
			GlobalLog.log("Error getting console encoding", exc);
			return null;
		}
	}

	/**
	 * Commands from UI threads are queued and run only on the fdb thread, in order, the next time
	 * it takes the lock.
	 */
	private void queueCommand(FlexDebugTarget.ICommand cmd)
	{
		synchronized (fFdbCommands)
		{
			fFdbCommands.addLast(cmd);
		}
	}

	private ICommand nextCommand()
	{
		synchronized (fFdbCommands)
		{
			ICommand retval = null;
			if (fFdbCommands.size() > 0)
			{
				retval = fFdbCommands.removeFirst();
			}
			return retval;
		}
	}

	public IProcess getProcess()
	{
		return fProcess;
	}

	public IThread[] getThreads()
	{
		return fFlexThreads;
	}

	public boolean hasThreads()
	{
		if (isTerminated())
			return false;
		else
			return true;
	}

	public String getName()
	{
		return fUrl;
	}

	public String getURL()
	{
		return fUrl;
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint)
	{
		if (breakpoint instanceof IFlexBreakpoint)
		{
			return true;
		}

		return false;
	}

	@Override
	public String getModelIdentifier()
	{
		return "com.adobe.flexbuilder.debug";
	}

	@Override
	public IDebugTarget getDebugTarget()
	{
		return this;
	}

	public ILaunch getLaunch()
	{
		return fLaunch;
	}

	/** Can terminate if the process is not disconnected && not terminated. */
	public boolean canTerminate()
	{
		if (!isDisconnected() && !isTerminated())
			return true;
		else
			return false;
	}

	/** The target is terminated when the FDB thread has set fState to be TERMINATED */
	public boolean isTerminated()
	{
		if (fState == State.TERMINATED)
			return true;
		else
			return false;
	}

	public void terminate()
	{
		// Locking keeps termination from running in the middle of an event-loop pass.
		synchronized (getLock())
		{
			try
			{
				Session session = getSession();
				if (session.isConnected())
					session.terminate();

				fFdbThread.setTerminated();
			}
			catch (DebugElementNoLongerExistsException ignore)
			{
			}
		}
	}

	public boolean canResume()
	{
		if (!isTerminated() && isSuspended())
			return true;
		else
			return false;
	}

	public boolean canSuspend()
	{
		if (!isTerminated() && !isSuspended())
			return true;
		else
			return false;
	}

	public boolean isSuspended()
	{
		return fIsSuspended;
	}

	public void resume()
	{
		queueCommand(fFdbThread.new ResumeCommand());
	}

	public void suspend()
	{
		queueCommand(fFdbThread.new SuspendCommand());
	}

	private void instantiateBreakpoint(IBreakpoint breakpoint)
	{
		if (!supportsBreakpoint(breakpoint) || isTerminated())
			return;

		IFlexBreakpoint flashBreakpoint = (IFlexBreakpoint)breakpoint;
		try
		{
			if (!flashBreakpoint.isEnabled() || flashBreakpoint.shouldSkipBreakpoint())
				return;

			try
			{
				flashBreakpoint.instantiate(this, fBreakpointMap);
			}
			catch (NoResponseException exc)
			{
				GlobalLog.log("Error instantiating breakpoint", exc);
			}
			catch (NotConnectedException exc)
			{
			}
		}
		catch (CoreException exc)
		{
			GlobalLog.log("Error instantiating breakpoint", exc);
		}
	}

	private void uninstantiateBreakpoint(IBreakpoint breakpoint)
	{
		if (!supportsBreakpoint(breakpoint) || isTerminated())
			return;

		try
		{
			IFlexBreakpoint flashBreakpoint = (IFlexBreakpoint)breakpoint;
			flashBreakpoint.uninstantiate(this, fBreakpointMap);
		}
		catch (NoResponseException exc)
		{
			GlobalLog.log("Error removing breakpoint", exc);
		}
		catch (NotConnectedException exc)
		{
		}
		catch (CoreException exc)
		{
			GlobalLog.log("Error removing breakpoint", exc);
		}
	}

	public void breakpointAdded(final IBreakpoint breakpoint)
	{
		// instantiate the breakpoint in a background job
		final Job job = new Job("Adding breakpoint")
		{

			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				instantiateBreakpoint(breakpoint);

				return Status.OK_STATUS;
			}

		};
		job.setPriority(Job.SHORT);
		job.setSystem(true);
		job.schedule();
	}

	public void breakpointRemoved(final IBreakpoint breakpoint, IMarkerDelta delta)
	{
		// remove the breakpoint in a background job
		final Job job = new Job("Removing breakpoint")
		{

			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				uninstantiateBreakpoint(breakpoint);

				return Status.OK_STATUS;
			}

		};
		job.setPriority(Job.SHORT);
		job.setSystem(true);
		job.schedule();
	}

	public void breakpointChanged(final IBreakpoint breakpoint, IMarkerDelta delta)
	{
		if (!supportsBreakpoint(breakpoint) || isTerminated())
			return;

		if (!(breakpoint instanceof IFlexBreakpoint))
			return;

		final IFlexBreakpoint flexBreakpoint = (IFlexBreakpoint)breakpoint;
		try
		{
			// The delta holds the old marker attributes; a missing ENABLED counts as disabled, and
			// a missing line as -1.
			boolean oldEnabled = delta.getAttribute(IBreakpoint.ENABLED, false);
			boolean newEnabled = flexBreakpoint.isEnabled();

			boolean propertiesChanged;
			if (flexBreakpoint instanceof IFlexLineBreakpoint)
			{
				IFlexLineBreakpoint flexLineBreakpoint = (IFlexLineBreakpoint)flexBreakpoint;
				IPath oldPath = FlexLineBreakpoint.getAbsolutePath(delta);
				IPath newPath = flexLineBreakpoint.getAbsolutePath();
				int oldLine = delta.getAttribute(IMarker.LINE_NUMBER, -1);
				int newLine = flexLineBreakpoint.getLineNumber();
				propertiesChanged = !oldPath.equals(newPath) || oldLine != newLine;
			}
			else
			{
				propertiesChanged = false;
			}

			// A move or a disable removes the old instance; a move or an enable adds a new one. A
			// plain attribute change on an enabled, unmoved breakpoint changes nothing.
			final boolean shouldRemoveOld = (oldEnabled && (!newEnabled || propertiesChanged));
			final boolean shouldAddNew = (newEnabled && (!oldEnabled || propertiesChanged)
					  && breakpoint.isEnabled() && !flexBreakpoint.shouldSkipBreakpoint());

			// move the breakpoint in a background job
			final Job job = new Job("Moving breakpoint")
			{

				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					if (shouldRemoveOld)
						uninstantiateBreakpoint(breakpoint);

					if (shouldAddNew)
						instantiateBreakpoint(breakpoint);

					return Status.OK_STATUS;
				}

			};
			job.setPriority(Job.SHORT);
			job.setSystem(true);
			job.schedule();
		}
		catch (CoreException exc)
		{
			GlobalLog.log("Error responding to breakpoint change", exc);
		}
	}

	public boolean canDisconnect()
	{
		return !isDisconnected();
	}

	public void disconnect()
	{
		queueCommand(fFdbThread.new DisconnectCommand());
	}

	public boolean isDisconnected()
	{
		// A target counts as disconnected before the fdb thread exists and after TERMINATED.
		boolean connected = (this.fFdbThread != null && fState != State.TERMINATED);

		return !connected;
	}

	public boolean isSessionSuspended()
	{
		try
		{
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

	public boolean supportsStorageRetrieval()
	{
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length)
	{
		return null;
	}

	public void stepInto()
	{
		queueCommand(fFdbThread.new StepIntoCommand());
	}

	public void stepOver()
	{
		queueCommand(fFdbThread.new StepOverCommand());
	}

	public void stepReturn()
	{
		queueCommand(fFdbThread.new StepReturnCommand());
	}

	/** Wait for the thread to finish; the exit code is always 0 */
	public int waitFor() throws InterruptedException
	{
		fThread.join();
		return 0;
	}

	/**
	 * Returns the state count.
	 * 
	 * @return the state count
	 */
	public int getStateCount()
	{
		return fStateCount;
	}

	/**
	 * Increment the state count (typically when something has
	 * happened to the target and old views may be attempting
	 * to display stale data).
	 */
	public void stateChanged()
	{
		++fStateCount;
	}

	/**
	 * Return the session associated with this FlexDebugTarget
	 * 
	 * @return debugging Session object, should not be NULL
	 * @throws DebugElementNoLongerExistsException if our state is invalid
	 */
	public Session getSession() throws DebugElementNoLongerExistsException
	{
		Session session = fFdbThread.getSession();

		if (session == null)
			throw new DebugElementNoLongerExistsException(3);

		return session;
	}

	/**
	 * @see com.adobe.flexbuilder.debug.model.FlexDebugElement#getLock()
	 */
	@Override
	public Object getLock()
	{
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

	public void breakpointManagerEnablementChanged(boolean enabled)
	{
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();

		for (final IBreakpoint breakpoint : breakpointManager.getBreakpoints())
		{
			if (supportsBreakpoint(breakpoint) && !isTerminated())
			{
				IFlexBreakpoint flashBreakpoint = (IFlexBreakpoint)breakpoint;
				try
				{
					boolean oldInstantiated = fBreakpointMap
							  .isBreakpointInstantiated(flashBreakpoint);
					boolean newInstantiated = (breakpoint.isEnabled() && !flashBreakpoint
							  .shouldSkipBreakpoint());

					// Only breakpoints whose instantiated state differs from what the manager now
					// wants are added or removed; the others are left alone.
					if (oldInstantiated != newInstantiated)
					{
						if (oldInstantiated)
							breakpointRemoved(breakpoint, null);
						else
							breakpointAdded(breakpoint);

					}
				}
				catch (CoreException exc)
				{
					GlobalLog.log("Error responding to breakpoint change", exc);
				}
			}
		}
	}

	public void shutdown()
	{
		// terminate kills the Player session directly; disconnect only unbinds from it through the
		// command queue.
		if (canTerminate())
			terminate();
		else if (canDisconnect())
			disconnect();

		try
		{
			waitFor();
		}
		catch (InterruptedException e)
		{
			GlobalLog.log("Error shutting down debugger", e);
		}
	}

	public Player getPlayer()
	{
		return fPlayer;
	}

	/**
	 * @return the fDisconnectCause
	 */
	public Exception getDisconnectCause()
	{
		return fDisconnectCause;
	}

	/**
	 * @param cause the fDisconnectCause to set
	 */
	public void setDisconnectCause(Exception cause)
	{
		fDisconnectCause = cause;
	}

	public void clearDisconnectCause()
	{
		fDisconnectCause = null;
	}

}
