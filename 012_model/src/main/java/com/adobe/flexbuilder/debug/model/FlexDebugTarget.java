/*
 * Drives a Flash Player debug session as an Eclipse debug target. Calls such as resume, suspend,
 * step and disconnect are turned into command objects and queued. A dedicated thread named fdb
 * takes commands off that queue, pumps session events and advances a small state machine, holding
 * the lock shared with the session while it does so. The target state moves from BEFORE_LAUNCH to
 * WAITING_FOR_INITIAL_SUSPEND in the constructor, to ALIVE once the session first reports
 * suspension, and to TERMINATED when the connection drops or termination is requested. Trace, SWF
 * and fault events go to the console streams, and break events are matched against a breakpoint
 * map that the breakpoint listener callbacks keep in step with the workspace.
 */
package com.adobe.flexbuilder.debug.model;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.breakpoints.FlexBreakpointMap;
import com.adobe.flexbuilder.debug.breakpoints.FlexLineBreakpoint;
import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;
import com.adobe.flexbuilder.debug.breakpoints.IFlexLineBreakpoint;
import com.adobe.flexbuilder.debug.djapi.wrappers.ThreadSafeASTBuilder;
import com.adobe.flexbuilder.debug.djapi.wrappers.ThreadSafeBootstrap;
import com.adobe.flexbuilder.debug.djapi.wrappers.ThreadSafeSession;
import com.adobe.flexbuilder.debug.djapi.wrappers.ThreadSafeSessionManager;
import com.adobe.flexbuilder.debug.launching.FlexProcess;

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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Dictionary;
import java.util.LinkedList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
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
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class FlexDebugTarget extends FlexDebugElement implements IDebugTarget, IBreakpointManagerListener
{
	/**
	 * Command queue.
	 */
	private LinkedList fFdbCommands = new LinkedList();
	
	/**
	 * This class encapsulates an action to be performed on the main fdb thread.  Eclipse
	 * can call into FlexDebugTarget (or its delegates) from any thread; such actions are
	 * queued and then run by the fdb thread.
	 */
	public interface ICommand
	{
		/**
		 * Invoked only from processCommands on the fdb thread with the session lock held;
		 * NotSuspendedException and NoResponseException are logged by eventLoop, and
		 * NotConnectedException terminates the target, and any commands still queued are picked up
		 * on the next pass.
		 */
		void run() throws NotSuspendedException, NotConnectedException, NoResponseException;
	}

	/**
	 * This class implements the main fdb event pump.
	 */
	private class FdbThread implements Runnable
	{
		/**
		 * Does not touch fIsSuspended; the state machine notices the suspension on a later pass
		 * and fires the suspend event from there.
		 */
		public class SuspendCommand implements ICommand
		{
			public void run() throws NotConnectedException, NoResponseException
			{
				try
				{
					fSession.suspend();
				}
				catch (SuspendedException e)
				{
					// we intentionally ignore this because it's ok.
				}
			}
		}
		
		/**
		 * Re-entering fSyncObj is harmless because it is a Java monitor already held by eventLoop;
		 * local suspended state is cleared only after the session call returns, so a thrown
		 * exception leaves it unchanged.
		 */
		private void resume() throws NotSuspendedException, NoResponseException, NotConnectedException
		{
			synchronized (fSyncObj)
			{
				if (fStepResume)
				{
					fSession.stepContinue();
				}
				else
				{
					fSession.resume();
				}
				setNotSuspended();
			}
		}
		
		/**
		 * Clears the suspended state, the current fault and the thread's breakpoints.
		 */
		private void setNotSuspended()
		{
			FlexDebugTarget.this.fIsSuspended = false;
			// Bumps the state count so callers comparing getStateCount values see that the target
			// has moved on.
			FlexDebugTarget.this.fStateCount++;
			fCurrentFault = null;
			FlexDebugTarget.this.fFlexThread.setBreakpoints(null);
		}
		
		/**
		 * A resume sent while the player is running hits NotSuspendedException and returns without
		 * firing a resume event, making it a no-op.
		 */
		public class ResumeCommand implements ICommand
		{
			public void run() throws NotSuspendedException, NoResponseException, NotConnectedException
			{
				try
				{
					resume();
				}
				catch (NotSuspendedException e)
				{
					return;
				}
				fFlexThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.CLIENT_REQUEST);
			}
		}
		
		/**
		 * Stepping is flagged before the session call and reverted if the player was not
		 * suspended; otherwise processEvents clears it once the session reports suspension again
		 * or the connection is lost. Step commands call the session directly and ignore
		 * fStepResume.
		 */
		public class StepIntoCommand implements ICommand
		{
			public void run() throws NoResponseException, NotConnectedException
			{
				fFlexThread.setStepping(true);
				try
				{
					fSession.stepInto();
				}
				catch (NotSuspendedException e)
				{
					fFlexThread.setStepping(false);
					return;
				}
				setNotSuspended();
				fFlexThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.STEP_INTO);
			}
		}
		
		/**
		 * Same pattern as StepIntoCommand, using stepOver and a STEP_OVER resume detail.
		 */
		public class StepOverCommand implements ICommand
		{
			public void run() throws NoResponseException, NotConnectedException
			{
				fFlexThread.setStepping(true);
				try
				{
					fSession.stepOver();
				}
				catch (NotSuspendedException e)
				{
					fFlexThread.setStepping(false);
					return;
				}
				setNotSuspended();
				fFlexThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.STEP_OVER);
			}
		}

		/**
		 * Same pattern as StepIntoCommand, using stepOut and a STEP_RETURN resume detail.
		 */
		public class StepReturnCommand implements ICommand
		{
			public void run() throws NoResponseException, NotConnectedException
			{
				fFlexThread.setStepping(true);
				try
				{
					fSession.stepOut();
				}
				catch (NotSuspendedException e)
				{
					fFlexThread.setStepping(false);
					return;
				}
				setNotSuspended();
				fFlexThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.STEP_RETURN);
			}
		}

		/**
		 * Unbinds instead of calling session.terminate; setting TERMINATED makes eventLoop exit,
		 * after which run closes the streams and fires terminate events.
		 */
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
		
	    /**
	     * Milliseconds slept between loop passes; the sleep happens outside the lock so other
	     * threads can take it in between.
	     */
	    private int fSleepLength = 25;
		/**
		 * Volatile because run sets it to null after the loop while other threads read it through
		 * getSession.
		 */
		private volatile Session fSession;
		private boolean fStepResume;
		
		/**
		 * Lock shared with the session; held while commands and events are processed.
		 */
		private Object fSyncObj;
		
		/**
		 * Whether the thread creation event has been fired.
		 */
		private boolean fFiredCreationEvent = false;
		
		/**
		 * Reference to a fault event which is awaiting user action.
		 */
		private volatile FaultEvent fCurrentFault;
		
		/**
		 * Value returned from the player to indicate why we stopped.
		 */
		private int fSuspendReason = 0;
		
		public FdbThread(Session session)
		{
			fSession = session;
			if (session instanceof ThreadSafeSession)
			{
				// Using the wrapper's own sync object makes thread-safe session calls made from
				// other threads and this loop serialize on one monitor; any other session gets a
				// private lock.
				fSyncObj = ThreadSafeSession.getSyncObject(session); 
			}
			else
			{
				fSyncObj = new Object();
			}
		}
		
		/**
		 * This is called once per run loop to service pending requests from the UI thread.
		 */
		private void processCommands() throws NotSuspendedException, NotConnectedException, NoResponseException
		{
			ICommand cmd;
			// Drains until the queue is empty, including commands added while earlier ones were
			// running.
			while ((cmd = nextCommand()) != null)
			{
				cmd.run();
			}
		}
		
		/**
		 * Handle a trace event from the player.
		 */
		private void handleTraceEvent(TraceEvent e)
		{
			out(e.information);
		}
		
		/**
		 * Handle a swfLoaded event from fdb.
		 */
		private void handleSwfLoadedEvent(SwfLoadedEvent e)
		{
            dumpSwfLoadedLine(e);
		}
		
		/**
		 * Dump a string representation of this event to the console.
		 */
		private void dumpSwfLoadedLine(SwfLoadedEvent e)
		{
			// Drops everything from the last question mark on, so "app.swf?x=1" prints as
			// "app.swf"; a path with no '?' is printed whole.
			int at = e.path.lastIndexOf((int)'?');
			String name = (at > -1) ? e.path.substring(0, at) : e.path;
			StringBuffer sb = new StringBuffer();
			sb.append("[SWF] "); //$NON-NLS-1$
			sb.append(name);
			sb.append(" - "); //$NON-NLS-1$
			sb.append(MessageFormat.format(Messages.getString("FlexDebugTarget.swfSizeInBytes"), //$NON-NLS-1$
					NumberFormat.getInstance().format((long)e.swfSize)));
			out(sb.toString());			
		}

		/**
		 * Handle a swfUnloaded event from fdb.
		 */
		private void handleSwfUnloadedEvent(SwfUnloadedEvent e)
		{
            dumpSwfUnloadedLine(e);
		}
		
		/**
		 * Dump a string representation of this event to the console.
		 */
		private void dumpSwfUnloadedLine(SwfUnloadedEvent e)
		{
			// Same query-string trimming as dumpSwfLoadedLine.
			int at = e.path.lastIndexOf((int)'?');
			String name = (at > -1) ? e.path.substring(0, at) : e.path;
			StringBuffer sb = new StringBuffer();
			sb.append(Messages.getString("FlexDebugTarget.stringPrefixInConsoleView")); //$NON-NLS-1$
			sb.append(name);
			out(sb.toString());			
		}

		public void handleBreakEvent(BreakEvent e)
		{
			// The map translates the player's break location into whichever workspace breakpoints
			// match it, and the thread exposes those as the cause of the stop.
			IBreakpoint[] breakpoints = fBreakpointMap.findBreakpointMatches(e);
			fFlexThread.setBreakpoints(breakpoints);
		}
		
		/**
		 * Take all pending events off our connection and handle them, in order.  When this
		 * entire method has finished, we will have handled all remaining events and the event queue
		 * will be empty.  Exceptions: certain "internal" ActionScript events we simply ignore (such
		 * as file list modifications, function metadata).
		 */
		private void processEvents() throws NotConnectedException
		{
			boolean requestResume = false;
			boolean requestHalt = false;
			
			// The connection is rechecked before each event, so a disconnect mid-batch stops the
			// drain with events left unread.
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
					handleBreakEvent((BreakEvent)e);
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
					// Event types without a handler are logged with the event and its information
					// text, then skipped.
					FlexDebugPlugin.log(MessageFormat.format(Messages.getString("FlexDebugTarget.0"), e, e.information)); //$NON-NLS-1$
				}
			}

			// A batch resumes only if some fault asked to resume and none asked to halt; a single
			// halt request wins.
			if (requestResume && !requestHalt)
			{
				// Resuming is attempted only while the session still reports suspension, and
				// failures are logged rather than thrown so the rest of the pass continues.
				if (fSession.isSuspended())
				{
					try
					{
						resume();
					}
					catch (NotSuspendedException e1)
					{
						FlexDebugPlugin.log(e1);
					}
					catch (NoResponseException e1)
					{
						FlexDebugPlugin.log(e1);
					}
				}
			}
			
			// Clearing the stepping flag here ends a step once the player stops again or the
			// connection is gone.
			if (!haveConnection() || fSession.isSuspended())
			{
				fFlexThread.setStepping(false);
			}
		}

		/**
		 * @return true if we should resume, false if we should halt.
		 */
		private boolean handleFaultEvent(FaultEvent e)
		{
			// With stop and print both set, the fault is kept as fCurrentFault for
			// getCurrentFault, its information and any non-empty stack trace are written to
			// stderr, and false is returned, so processEvents does not resume.
			boolean requestResume = false;
			
			boolean stop = true;
			boolean print = true;
			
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
				if (stackTrace.length() > 0)
				{
					err(stackTrace);
				}
			}

			return requestResume;
		}
		
		/**
		 * Runs while the player sits in its start-up suspension, so each enabled, non-skipped line
		 * breakpoint for this model is instantiated through breakpointAdded before the player is
		 * resumed.
		 */
		private void installDeferredBreakpoints()
		{
			IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com.adobe.flexbuilder.debug"); //$NON-NLS-1$
			for (int i = 0; i < breakpoints.length; ++i)
			{
				if (breakpoints[i] instanceof FlexLineBreakpoint)
				{
					breakpointAdded(breakpoints[i]);
				}
			}
		}
		
		private void advanceStateMachine() throws NotConnectedException
		{
			// A session already cleared by run means the loop has finished, so the target is
			// simply marked terminated.
			if (fSession == null)
			{
				setTerminated();
				return;
			}
			
			boolean becameSuspended;

			switch (FlexDebugTarget.this.fState)
			{
			case State.BEFORE_LAUNCH:
				// Steady state, stay here until our caller shifts state for us.
				break;

			case State.WAITING_FOR_INITIAL_SUSPEND:
				// The first suspension only promotes the state to ALIVE; fIsSuspended is still
				// false, so the next pass in ALIVE treats the same stop as new and handles its
				// reason.
				if (fSession.isSuspended())
				{
					FlexDebugTarget.this.fState = State.ALIVE;
				}
				break;

			case State.ALIVE:
				boolean isSuspended = fSession.isSuspended();
				// Only a change from not suspended to suspended counts, so a stop already reported
				// is not re-announced on every pass.
				becameSuspended = !FlexDebugTarget.this.fIsSuspended && isSuspended;
				
				if (becameSuspended)
				{
					fSuspendReason = fSession.suspendReason();
					switch (fSuspendReason)
					{
					case 7: // initial suspend while the player starts up
						// The thread creation event fires at most once even if this reason recurs,
						// while deferred breakpoints are installed on every occurrence; the
						// automatic resume leaves fIsSuspended false, so no suspend event is fired
						// for this stop.
						if (!fFiredCreationEvent)
						{
							fFiredCreationEvent = true;
							FlexDebugTarget.this.fFlexThread.fireCreationEvent();
						}
						installDeferredBreakpoints();
						try
						{
							resume();
						}
						catch (NotSuspendedException e)
						{
							FlexDebugPlugin.log(e);
						}
						catch (NoResponseException e)
						{
							FlexDebugPlugin.log(e);
						}
						break;
					default:
						FlexDebugTarget.this.fIsSuspended = true;
						int suspendDetail = org.eclipse.debug.core.DebugEvent.UNSPECIFIED;
						// Reasons not listed keep UNSPECIFIED; for example reason 5 maps to
						// STEP_END and reason 4 to CLIENT_REQUEST.
						switch (fSuspendReason)
						{
						case 1: // breakpoint
							suspendDetail = org.eclipse.debug.core.DebugEvent.BREAKPOINT;
							break;
						case 4: // halt requested
							suspendDetail = org.eclipse.debug.core.DebugEvent.CLIENT_REQUEST;
							break;
						case 5: // stepping
							suspendDetail = org.eclipse.debug.core.DebugEvent.STEP_END;
							break;
						}
						// The state count is bumped before the suspend event is fired, so
						// listeners that query the target see the new count.
						FlexDebugTarget.this.stateChanged();
						FlexDebugTarget.this.fFlexThread.fireSuspendEvent(suspendDetail);
						break;
					}
				}
				
				break;

			default:
				break;
			}
		}
		
		private void eventLoop()
		{
			do
			{
				// Wrapping each pass in Platform.run logs unexpected runtime exceptions through
				// handleException and lets the loop keep going instead of killing the fdb thread.
				Platform.run(new ISafeRunnable()
				{
					public void run()
					{
						try
						{
							synchronized (fSyncObj)
							{
								try
								{
									processCommands();
								}
								catch (NotSuspendedException e)
								{
									FlexDebugPlugin.log(e);
								}
								catch (NoResponseException e)
								{
									FlexDebugPlugin.log(e);
								}
								// Commands run before events are read, and the state machine runs
								// last so it sees the suspension state after both.
								processEvents();
								advanceStateMachine();
							}
							try
							{
								// Interruption only cuts the sleep short; the loop condition
								// decides whether to continue.
								Thread.sleep(fSleepLength);
							}
							catch (InterruptedException e)
							{
							}
							
						}
						catch (NotConnectedException e)
						{
							// A NotConnectedException from any step marks the target terminated,
							// which ends the do-while on its next check.
							setTerminated();
						}
						
					}
					
					public void handleException(Throwable exception)
					{
						FlexDebugPlugin.log(exception);
					}
				});
			} while (haveConnection() && fState != State.TERMINATED);
		}
		
		private void out(String s)
		{
			fStdout.println(s);
		}
		
		private void err(String s)
		{
			fStderr.println(s);
		}

		public boolean haveConnection()
		{
			boolean have = false;
			if (fSession != null && fSession.isConnected())
			{
				have = true;
			}
			return have;
		}
		
		/**
		 * Fires the target creation event, runs the loop until disconnected or terminated, then
		 * under the lock unbinds and clears the session so later getSession calls throw. Streams
		 * are closed before the thread and then the target terminate events fire.
		 */
		public void run()
		{
			fireCreationEvent();
			eventLoop();

			synchronized (fSyncObj)
			{
				setTerminated();
				if (haveConnection())
				{
					fSession.unbind();
				}
				fSession = null;
			}

			try { fStdin.close(); } catch (IOException e) { }
			fStdout.close();
			fStderr.close();
			
			fFlexThread.fireTerminateEvent();
			fireTerminateEvent();
		}
		
		public Session getSession()
		{
			return fSession;
		}
		
		/**
		 * Guarded by the state check so repeated calls from the fdb thread or from terminate do
		 * nothing; it empties the thread array, detaches both breakpoint listeners, clears the map
		 * and bumps the state count.
		 */
		public void setTerminated()
		{
			if (FlexDebugTarget.this.fState != State.TERMINATED)
			{
				FlexDebugTarget.this.fState = State.TERMINATED;
				FlexDebugTarget.this.fIsSuspended = false;
				fCurrentFault = null;
				FlexDebugTarget.this.fFlexThreads = new IThread[0];
				IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
				breakpointManager.removeBreakpointListener(FlexDebugTarget.this);
				breakpointManager.removeBreakpointManagerListener(FlexDebugTarget.this);
				FlexDebugTarget.this.fBreakpointMap.clearAll();
				FlexDebugTarget.this.stateChanged();
			}
		}

		public Object getLock()
		{
			return fSyncObj;
		}

		public FaultEvent getCurrentFault()
		{
			return fCurrentFault;
		}
	}
	
	private interface State
	{
		final int BEFORE_LAUNCH = 0;
		final int WAITING_FOR_INITIAL_SUSPEND = 1;
		final int ALIVE = 2;
		final int TERMINATED = 3;
	}
	
	/**
	 * Volatile because the fdb thread writes it and the UI-facing methods read it without taking
	 * the lock.
	 */
	private volatile int fState = State.BEFORE_LAUNCH;
	
	private FdbThread fFdbThread;
	private Thread fThread;
	
	private String fUrl;
	private ILaunch fLaunch;
	private IProcess fProcess;
	private FlexProcess fFlexProcess;
	private IThread[] fFlexThreads;
	private FlexThread fFlexThread;
	
	private InputStream fStdin;
	private PrintStream fStdout;
	private PrintStream fStderr;
	
	private ThreadSafeASTBuilder fASTBuilder;

	/**
	 * Bidirectional map of breakpoints
	 */
	private FlexBreakpointMap fBreakpointMap = new FlexBreakpointMap();

	/**
	 * Player for our URL, obtained from the thread-safe session manager.
	 */
	private Player fPlayer;

	/**
	 * True if we are user-suspended---this is not the same as fdb's suspended state, which
	 * is managed within FdbThread.  Marked volatile because it is written by the fdb thread
	 * and read by UI threads.
	 */
	private volatile boolean fIsSuspended = false;

	/**
	 * Streams are set up first, then the player, thread model, expression builder and breakpoint
	 * listeners; the state is set to WAITING_FOR_INITIAL_SUSPEND before the fdb thread starts, so
	 * its first passes wait for the session's initial stop, and the target joins the launch last.
	 */
	public FlexDebugTarget(String url, ILaunch launch, IProcess process, FlexProcess flexProcess, Session session, InputStream stdin, OutputStream stdout, OutputStream stderr)
		throws CoreException
	{
		super(null);
		fUrl = url;
		fLaunch = launch;
		fProcess = process;
		fFlexProcess = flexProcess;
		fStdin = stdin;

		// When no encoding is found, or the encoding is unsupported, the streams fall back to the
		// platform default charset below.
		String consoleEncoding = getConsoleEncoding(launch);
		if (consoleEncoding != null)
		{
			try 
			{
				// Autoflush is on so each println reaches the console immediately.
				fStdout = new PrintStream(stdout, true, consoleEncoding);
				fStderr = new PrintStream(stderr, true, consoleEncoding);
			}
			catch (UnsupportedEncodingException e)
			{
				FlexDebugPlugin.log(e);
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
		
		ThreadSafeSessionManager manager = ThreadSafeBootstrap.sessionManager();
		fPlayer = manager.playerForUri(url);

		fFlexThread = new FlexThread(this);
		fFlexThreads = new IThread[] { fFlexThread };
		
		// The builder shares the session manager's sync object, so expression building serializes
		// with other wrapped calls.
		fASTBuilder = new ThreadSafeASTBuilder(manager.getSyncObject(), new ASTBuilder(false));
		
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		breakpointManager.addBreakpointListener(this);
		breakpointManager.addBreakpointManagerListener(this);

		fState = State.WAITING_FOR_INITIAL_SUSPEND;

		fFdbThread = new FdbThread(session);
		fThread = new Thread(fFdbThread, "fdb"); //$NON-NLS-1$
		fThread.start();
		launch.addDebugTarget(this);
	}

	/**
	 * On an org.eclipse.ui bundle at version 3.4.0 or later the launch manager's getEncoding is
	 * used; otherwise the launch configuration's console encoding attribute is read, then the
	 * file.encoding property with "UTF-8" as default. For example a Bundle-Version of "3.3.2"
	 * compares below 3.4.0 and takes the attribute path. Any caught exception is logged and null
	 * is returned.
	 */
	private String getConsoleEncoding(ILaunch launch)
	{
		try
		{
			ILaunchConfiguration launchConfig = launch.getLaunchConfiguration();
			
	        Bundle coreBundle = Platform.getBundle("org.eclipse.ui"); //$NON-NLS-1$
	        if (coreBundle != null)
	        {
		        Dictionary headers = coreBundle.getHeaders();
		        if (headers != null)
		        {
			        String bundleVersion = (String) headers.get("Bundle-Version"); //$NON-NLS-1$
			        if (bundleVersion != null)
			        {
				        Version version = new Version(bundleVersion);
				        Version v340 = new Version(3,4,0);
				        if (version.compareTo(v340) >= 0)
				        {
				        	// \o/ we're on 3.4 or later
				        	ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
				        	// The method is looked up on the manager's runtime class, so its
				        	// absence surfaces as NoSuchMethodException, which is logged and
				        	// yields null.
				        	Method getEncoding = launchManager.getClass().getMethod("getEncoding", new Class[] { ILaunchConfiguration.class }); //$NON-NLS-1$
				        	return (String)getEncoding.invoke(launchManager, new Object[] { launchConfig });				        	
				        }
			        }
		        }
	        }
			
	        String encoding = launchConfig.getAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_ENCODING", null); //$NON-NLS-1$
	        if (encoding == null)
	        {
	        	encoding = System.getProperty("file.encoding", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
	        }
	        return encoding;
		}
		catch (CoreException e)
		{
			FlexDebugPlugin.log(e);
		}
		
		catch (SecurityException e)
		{
			FlexDebugPlugin.log(e);
		}

		catch (IllegalArgumentException e)
		{
			FlexDebugPlugin.log(e);
		}

		catch (NoSuchMethodException e)
		{
			FlexDebugPlugin.log(e);
		}

		catch (IllegalAccessException e)
		{
			FlexDebugPlugin.log(e);
		}

		catch (InvocationTargetException e)
		{
			FlexDebugPlugin.log(e);
		}

		return null;
	}
	
	/**
	 * Returns at once; the fdb thread runs the command on a later pass, so its effect is not
	 * visible when this returns.
	 */
	private void queueCommand(ICommand cmd)
	{
		synchronized (fFdbCommands)
		{
			fFdbCommands.addLast(cmd);
		}
	}
	
	/**
	 * Returning null on an empty queue is what ends the drain in processCommands.
	 */
	private ICommand nextCommand()
	{
		synchronized (fFdbCommands)
		{
			ICommand retval = null;
			if (fFdbCommands.size() > 0)
			{
				retval = (ICommand)fFdbCommands.removeFirst();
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

	/**
	 * Reports threads for the whole life of the target until it terminates, independent of the
	 * thread array's contents.
	 */
	public boolean hasThreads()
	{
		if (!isTerminated())
		{
			return true;
		}
		return false;
	}

	public String getName()
	{
		return fUrl;
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint)
	{
		return breakpoint instanceof IFlexBreakpoint;
	}

	public String getModelIdentifier()
	{
		return "com.adobe.flexbuilder.debug"; //$NON-NLS-1$
	}

	public ILaunch getLaunch()
	{
		return fLaunch;
	}

	public boolean canTerminate()
	{
		// While the fdb thread exists, isDisconnected is true only once the state is TERMINATED,
		// so this reduces to not being terminated.
		if (!isDisconnected() && ! isTerminated())
		{
			return true;
		}
		return false;
	}

	public boolean isTerminated()
	{
		if (fState == State.TERMINATED)
		{
			return true;
		}
		return false;
	}

	/**
	 * Runs on the caller's thread rather than through the queue, holding the session lock so it
	 * cannot interleave with a loop pass; if run has already cleared the session, getSession
	 * throws and nothing further is done.
	 */
	public void terminate()
	{
		synchronized (getLock())
		{
			try
			{
				Session session = getSession();
				if (session.isConnected())
				{
					session.terminate();
				}
				fFdbThread.setTerminated();
			}
			catch (DebugElementNoLongerExistsException e)
			{
				// the session is no longer connected, so we're all set
			}
		}
	}

	public boolean canResume()
	{
		if (!isTerminated() && isSuspended())
		{
			return true;
		}
		return false;
	}

	public boolean canSuspend()
	{
		if (!isTerminated() && !isSuspended())
		{
			return true;
		}
		return false;
	}

	public boolean isSuspended()
	{
		return fIsSuspended;
	}

	public void resume()
	{
		// isSuspended stays true until the fdb thread has actually resumed the session.
		queueCommand(fFdbThread.new ResumeCommand());
	}

	public void suspend()
	{
		queueCommand(fFdbThread.new SuspendCommand());
	}

	/**
	 * Only enabled, non-skipped Flex breakpoints on a live target are instantiated into
	 * fBreakpointMap; NotConnectedException is swallowed silently, while NoResponseException and
	 * CoreException are logged.
	 */
	public void breakpointAdded(IBreakpoint breakpoint)
	{
		boolean supports = supportsBreakpoint(breakpoint);
		
		if (supports && !isTerminated())
		{
			IFlexBreakpoint flashBreakpoint = (IFlexBreakpoint)breakpoint;
			try
			{
				if (flashBreakpoint.isEnabled() && !flashBreakpoint.shouldSkipBreakpoint())
				{
					try
					{
						flashBreakpoint.instantiate(this, fBreakpointMap);
					}
					catch (NoResponseException e)
					{
						FlexDebugPlugin.log(e);
					}
					catch (NotConnectedException e)
					{
					}
				}
			}
			catch (CoreException e)
			{
				FlexDebugPlugin.log(e);
			}
			
		}
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
	{
		boolean supports = supportsBreakpoint(breakpoint);
		
		if (supports && !isTerminated())
		{
			try
			{
				((IFlexBreakpoint)breakpoint).uninstantiate(this, fBreakpointMap);
			}
			catch (NoResponseException e)
			{
				FlexDebugPlugin.log(e);
			}
			catch (NotConnectedException e)
			{
			}
			catch (CoreException e)
			{
				FlexDebugPlugin.log(e);
			}
		}
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
	{
		boolean supports = supportsBreakpoint(breakpoint);
		
		if (supports && !isTerminated())
		{
			if (breakpoint instanceof IFlexBreakpoint)
			{
				IFlexBreakpoint flexBreakpoint = (IFlexBreakpoint)breakpoint;
	
				try
				{
					// Missing attributes default to false and -1, so a breakpoint with no recorded
					// old line compares as moved against any real line number.
					boolean oldEnabled = delta.getAttribute(IBreakpoint.ENABLED, false);
					boolean newEnabled = flexBreakpoint.isEnabled();
	
					boolean propertiesChanged = false;
					if (flexBreakpoint instanceof IFlexLineBreakpoint)
					{
						IFlexLineBreakpoint flexLineBreakpoint = (IFlexLineBreakpoint)flexBreakpoint;
						
						IPath oldPath = FlexLineBreakpoint.getAbsolutePath(delta);
						IPath newPath = flexLineBreakpoint.getAbsolutePath();
	
						int oldLine = delta.getAttribute(IMarker.LINE_NUMBER, -1);
						int newLine = flexLineBreakpoint.getLineNumber();
	
						propertiesChanged = !oldPath.equals(newPath) || oldLine != newLine;
					}
	
					if (oldEnabled && (!newEnabled || propertiesChanged))
					{
						breakpointRemoved(breakpoint, delta);
					}
					if (newEnabled && (!oldEnabled || propertiesChanged))
					{
						if (breakpoint.isEnabled() && ! flexBreakpoint.shouldSkipBreakpoint())
						{
							breakpointAdded(breakpoint);
						}
					}
				}
				catch (CoreException e)
				{
					FlexDebugPlugin.log(e);
				}
			}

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
		// A target without an fdb thread, or one already terminated, counts as disconnected.
		boolean connected = ((fFdbThread != null) && (fState != State.TERMINATED));
		return !connected;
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

	public int waitFor() throws InterruptedException
	{
		// Blocks until the fdb thread's run has returned; the result is always 0.
		fThread.join();
		return 0;
	}
	
	public int getStateCount()
	{
		return fStateCount;
	}
	
	/**
	 * Record that we've changed state.
	 */
	public void stateChanged()
	{
		++fStateCount;
	}
	
	public Session getSession() throws DebugElementNoLongerExistsException
	{
		Session session = fFdbThread.getSession();
		if (session == null)
		{
			// Signals that run has already cleared the session after the event loop ended.
			throw new DebugElementNoLongerExistsException(3);
		}
		return session;
	}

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

	/**
	 * The enabled argument is not consulted; each Flex line breakpoint's wanted state, enabled and
	 * not skipped, is compared with whether the map holds it, and only a mismatch triggers removal
	 * or addition. For example an instantiated breakpoint that is now skipped is removed with a
	 * null delta.
	 */
	public void breakpointManagerEnablementChanged(boolean enabled)
	{
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		IBreakpoint[] breakpoints = breakpointManager.getBreakpoints();
		for (int i = 0; i < breakpoints.length; ++i)
		{
			IBreakpoint breakpoint = breakpoints[i];
			boolean supports = supportsBreakpoint(breakpoint);
			if (supports && !isTerminated())
			{
				if (breakpoint instanceof IFlexLineBreakpoint)
				{
					IFlexLineBreakpoint flashLineBreakpoint = (IFlexLineBreakpoint) breakpoint;
					
					boolean oldInstantiated, newInstantiated;
					try
					{
						oldInstantiated = fBreakpointMap.isBreakpointInstantiated(flashLineBreakpoint);
						newInstantiated = breakpoint.isEnabled() && !flashLineBreakpoint.shouldSkipBreakpoint();
						if (oldInstantiated != newInstantiated)
						{
							if (oldInstantiated)
							{
								breakpointRemoved(breakpoint, null);
							}
							else
							{
								breakpointAdded(breakpoint);
							}
						}
					}
					catch (CoreException e)
					{
						FlexDebugPlugin.log(e);
					}
				}
			}
		}
	}

	/**
	 * Terminates if possible, otherwise queues a disconnect, then joins the fdb thread, so the
	 * caller blocks until the loop has finished; an interrupt is logged and the wait abandoned.
	 */
	public void shutdown()
	{
		if (canTerminate())
		{
			terminate();
		}
		else if (canDisconnect())
		{
			disconnect();
		}

		try
		{
			waitFor();
		}
		catch (InterruptedException e)
		{
			FlexDebugPlugin.log(e);
		}
	}

	public Player getPlayer()
	{
		return this.fPlayer;
	}

	public IDebugTarget getDebugTarget()
	{
		return this;
	}
}
