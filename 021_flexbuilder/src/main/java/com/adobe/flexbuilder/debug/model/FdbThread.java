/*
 * Runs the background loop that drives one debug target. On each pass it takes a shared lock, runs
 * the queued user commands, drains events from the debugger session and advances the target's
 * lifecycle state, then sleeps for a short time. Work for isolate 1 goes through the target's main
 * thread and its per-target flags; work for every other isolate goes through that isolate's own
 * thread and per-isolate map entries. The nested command classes send suspend, resume, step and
 * disconnect requests to the matching worker session, then update the suspended flags and fire
 * Eclipse debug events. When the loop ends, termination removes the breakpoint listeners, deletes
 * the target's watchpoints and closes the output streams.
 */
package com.adobe.flexbuilder.debug.model;

import com.adobe.flexbuilder.debug.breakpoints.FlexLineBreakpoint;
import com.adobe.flexbuilder.debug.breakpoints.FlexWatchpointCache;
import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;
import com.adobe.flexbuilder.debug.breakpoints.IFlexWatchpoint;
import com.adobe.flexbuilder.debug.reversedebug.IReverseDebugFDBClient;
import com.adobe.flexbuilder.debug.reversedebug.IReverseDebugThread;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import flash.tools.debugger.IsolateSession;
import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.SuspendedException;
import flash.tools.debugger.events.BreakEvent;
import flash.tools.debugger.events.DebugEvent;
import flash.tools.debugger.events.FaultEvent;
import flash.tools.debugger.events.FileListModifiedEvent;
import flash.tools.debugger.events.FunctionMetaDataAvailableEvent;
import flash.tools.debugger.events.IsolateCreateEvent;
import flash.tools.debugger.events.IsolateExitEvent;
import flash.tools.debugger.events.SwfLoadedEvent;
import flash.tools.debugger.events.SwfUnloadedEvent;
import flash.tools.debugger.events.TraceEvent;
import flash.tools.debugger.threadsafe.ThreadSafeSession;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * run() returns only after the event loop has ended and both terminate events have been fired, so
 * it is meant to run on its own thread for the life of one debug session.
 */
final class FdbThread implements Runnable {
    /**
     * Volatile because getSession may read it from other threads. run() sets it to null at the
     * very end, and after that advanceStateMachine terminates any target that is not a dummy.
     */
    private volatile Session fSession;
    /**
     * Set by handleFaultEvent when a fault stops the target. Cleared on every resume or step
     * through setThreadNotSuspended, and again on termination.
     */
    private volatile FaultEvent fCurrentFault;
    /**
     * Flag for the main isolate only. It is set when processEvents resumes a break by itself
     * during a step, so that resume() continues the step with stepContinue instead of a plain
     * resume. The flag is cleared as soon as it is used.
     */
    private boolean fStepResume;
	/**
	 * True only within a pass in which processEvents resumed the target itself.
	 * advanceStateMachine reads it and clears it so that no suspend event is fired for a stop that
	 * has already been resumed.
	 */
	private boolean fDebugEventResume;
    /**
     * Pause between passes, in milliseconds. At 25 ms the loop makes at most about 40 passes per
     * second, plus the time the work itself takes.
     */
    private int fSleepLength = 25;
    /**
     * For a thread-safe session this is the session's own lock, so calls into the session from
     * other threads cannot interleave with a pass of this loop. For any other session it is a
     * private object.
     */
    private Object fSyncObj;
    /**
     * Makes sure the main thread's creation event fires only once, even when more than one isolate
     * reports an initial break.
     */
    private boolean fFiredCreationEvent = false;
    private int fSuspendReason = 0;
    /**
     * Maps isolate id to thread for isolates other than 1. An entry is added on a create event and
     * removed on an exit event.
     */
    private HashMap<Integer, FlexThread> fKnownIsolates = new HashMap<Integer, FlexThread>();
	// isolate id 1 is the main worker
	private int lastBreakIsolateId = 1;
    /**
     * Per-isolate step flags for isolates other than 1, created on first use by getIsolateState.
     */
    private HashMap<Integer, FdbThreadIsolateState> fIsolateState = new HashMap<Integer, FdbThreadIsolateState>();

	class FdbThreadIsolateState
	{
		public boolean fStepResume;
		public boolean fDebugEventResume;
	}
	
	/**
	 * Returns the existing state for the id, or creates and stores a fresh one with both flags
	 * false, so the result is never null.
	 */
	private FdbThreadIsolateState getIsolateState(int isolateId)
	{
		FdbThreadIsolateState isolateState = null;
		if (!fIsolateState.containsKey(isolateId))
		{
			isolateState = new FdbThreadIsolateState();
			fIsolateState.put(isolateId, isolateState);
		}
		else
		{
			isolateState = fIsolateState.get(isolateId);
		}
		return isolateState;
	}
	
	private void resume(FlexThread thread) throws NotSuspendedException, NoResponseException, NotConnectedException {
		int isolateId = thread.getIsolate().getId();
		resume(isolateId);
	}
	
    /**
     * Runs under the lock. If a step is pending for the isolate it calls stepContinue and clears
     * the flag; otherwise it calls a plain resume. Example: during a step in isolate 3 a break is
     * auto-resumed, processEvents sets isolate 3's fStepResume, and this call continues the step
     * and resets the flag.
     */
    private void resume(int isolateId) throws NotSuspendedException, NoResponseException, NotConnectedException {
        synchronized(fSyncObj) {
            IsolateSession workerSession = fSession.getWorkerSession(isolateId);
            if (isolateId != 1 )
			{
				FdbThreadIsolateState isolateState = getIsolateState(isolateId);
            	if (isolateState.fStepResume) {
                    isolateState.fStepResume = false;
                    workerSession.stepContinue();
                } else {
                    workerSession.resume();
                }
			}
            else 
			{
				if (fStepResume) {
                    fStepResume = false;
                    workerSession.stepContinue();
                } else {
                    workerSession.resume();
                }
			}

            // Isolate 1 always maps to the main thread. An isolate with no create event recorded
            // gives a null thread, and then only the suspended-map entry is updated.
            FlexThread thread = fTarget.fFlexThread;
            if (isolateId != 1 )
			{
				fTarget.fIsolateIsSuspended.put(isolateId, false);
				thread = fKnownIsolates.get(isolateId);
			}

            assert (thread != null);
            
            if (thread != null) 
            {
                setThreadNotSuspended(thread);
            }
        }
    }

    /**
     * Clears the right suspended flag, changes the state count, drops the current fault and clears
     * the thread's hit breakpoints, so nothing from the old stop still shows once the thread is
     * running.
     */
    private void setThreadNotSuspended(FlexThread thread) 
    {
    	if (thread.getIsolate().getId() != 1)
		{
        	fTarget.fIsolateIsSuspended.put(thread.getIsolate().getId(), false);
		}
    	else
    	{
            fTarget.fIsSuspended = false;
    	}
    	fTarget.fStateCount++;
        fCurrentFault = null;
        thread.setBreakpoints(null);
    }

    /**
     * A plain Session gets its own lock object. A thread-safe one shares its lock, so this loop
     * and other users of the session stay in step.
     */
    public FdbThread(FlexDebugTarget target, Session session) {
        fSession = session;
        fTarget = target;
        
        if (session instanceof ThreadSafeSession) 
        {
        	fSyncObj = ThreadSafeSession.getSyncObject(session);
        } 
        else 
        {
        	fSyncObj = new Object();
        }

        fReverseClient = null;
    }

    /**
     * Called with the lock held. Commands run one by one until nextCommand returns null. An
     * exception from one command ends the drain and goes up to eventLoop.
     */
    private void processCommands() throws NotSuspendedException, NotConnectedException, NoResponseException {
        FlexDebugTarget.ICommand cmd;

        while((cmd = fTarget.nextCommand()) != null) 
        {
        	cmd.run();
        }
    }
 
    private void handleTraceEvent(TraceEvent e) {
        out(e.information);
    }

    private void handleIsolateCreateEvent(IsolateCreateEvent e) {
    	if (e.isolate == null)
    	{
    		// there is not isolate object in the event, so just ignore it.
    		return;
    	}
    
    	// Isolate 1 is not given a new thread because it is represented by the target's main
    	// thread.
    	if (e.isolate.getId() != 1)
    	{
    		// create the new flex thread
	        FlexThread thread = fTarget.createFlexThread(e.isolate);
        	fTarget.addThread(thread);
	        fKnownIsolates.put(e.isolate.getId(), thread);
    	}
    }

    private void handleIsolateExitEvent(IsolateExitEvent e) {
    	if (e.isolate == null)
    	{
    		// there is not isolate object in the event, so just ignore it.
    		return;
    	}

    	// Isolate ids are not checked here, so an exit event for any isolate removes its thread
    	// from the target.
    	fKnownIsolates.remove(e.isolate.getId());	
    	
        fTarget.removeThread(e.isolate);    
    }

	private void handleSwfLoadedEvent(SwfLoadedEvent e) 
	{
		dumpSwfLoadedLine(e);
	}

	private void dumpSwfLoadedLine(SwfLoadedEvent e)
	{
		// Strips any query string from the path. Example: for "app.swf?x=1", lastIndexOf finds '?'
		// at 7 and the name becomes "app.swf".
		int at = e.path.lastIndexOf('?');

		String name = (at > -1) ? e.path.substring(0, at) : e.path;
		StringBuffer sb = new StringBuffer();
		sb.append("[SWF] "); //$NON-NLS-1$
		sb.append(name);
		sb.append(" - "); //$NON-NLS-1$
		// display the swf size in bytes.
		sb.append(MessageFormat.format(
				Messages.getString("FlexDebugTarget.swfSizeInBytes"),  //$NON-NLS-1$
				NumberFormat.getInstance().format(e.swfSize)));
		out(sb.toString());
	}

	private void handleSwfUnloadedEvent(SwfUnloadedEvent e) 
	{
		dumpSwfUnloadedLine(e);
	}

	private void dumpSwfUnloadedLine(SwfUnloadedEvent e)
	{
		int at = e.path.lastIndexOf('?');

		String name = (at > -1) ? e.path.substring(0, at) : e.path;
		StringBuffer sb = new StringBuffer();
		sb.append(Messages.getString("FlexDebugTarget.stringPrefixInConsoleView"));
		sb.append(name);
		out(sb.toString());
	}

    /**
     * Refreshes every watchpoint that the cache holds for this target.
     */
    private void updateWatchpointValues() 
    {
    	IFlexWatchpoint watchpoints[] = 
    		FlexWatchpointCache.getDefault().getDebugTargetWatchpoints(
    			fTarget);

    	for (IFlexWatchpoint wp : watchpoints)
    		wp.updateValue();
    }
	
	/**
	 * Returns true to ask for the stop to be resumed. Without any matching breakpoint the target
	 * stops, which covers halts and step ends. Matches whose conditions all fail mean resume, and
	 * any met condition means stop. Example: two matches, one condition false and one throwing
	 * CoreException, leave the met list empty, so the result is resume.
	 */
	public boolean handleBreakEvent(BreakEvent e) 
	{
        // Update watchpoint values so that they can contribute to breakpoint
        // hit expression evaluation
        updateWatchpointValues();
        
        // find all the breakpoints that match this break event.
        IBreakpoint[] breakpoints = fTarget.fBreakpointMap.findBreakpointMatches(e);

        boolean resume;

		List<IBreakpoint> breakpointsWithMetCondition = new ArrayList<IBreakpoint>();
		for (IBreakpoint breakpoint : breakpoints)
		{
			// Matches that are not IFlexBreakpoint are counted in breakpoints.length but never
			// added to the met list. If all matches are of that kind, the target resumes.
			if (breakpoint instanceof IFlexBreakpoint)
			{
				IFlexBreakpoint fbp = (IFlexBreakpoint)breakpoint;
				try 
				{
					if (fbp.testCondition(fTarget))
					{
						breakpointsWithMetCondition.add(fbp);
					}
				} 
				catch (CoreException ex) 
				{
					GlobalLog.log("Error testing breakpoint condition", ex);
				}
			}
		}

        // Only the stop case records breakpoints. They are always set on the main thread, even for
        // a break in another isolate.
        if (breakpoints.length == 0) {
            resume = false;
        } else if(breakpointsWithMetCondition.size() == 0) {
        	resume = true;
        } else {
        	resume = false;
        }
        if (!resume) {
        	// The main flex thread owns all the breakpoints, so we'll make that the default.
            IBreakpoint breakpointsArr[] = new IBreakpoint[breakpointsWithMetCondition.size()];
            fTarget.fFlexThread.setBreakpoints(breakpointsWithMetCondition.toArray(breakpointsArr));
        }

		return resume;
    }

	/**
	 * Drains events until the first break or fault, which ends the drain and leaves later events
	 * for the next pass. If the break handler asked for it and the isolate is still suspended, it
	 * resumes the isolate. Last, it clears the stepping flag once the isolate is stopped or the
	 * connection is gone.
	 */
	private void processEvents() throws NotConnectedException
	{
		boolean requestResume = false;
		boolean requestHalt = false;
		int targetIsolate = 1;
		// Reset on every pass, so it only reflects resumes done during this pass.
		fDebugEventResume = false;
		
		// A dummy target has no session to read. It just marks the main thread as stepping and
		// returns.
		if ( fTarget.isDummy )
		{
			fTarget.fFlexThread.setStepping(true);
			return;
		}

		while (haveConnection() && fSession.getEventCount() > 0)
		{
			DebugEvent e = fSession.nextEvent();
			if (e instanceof TraceEvent)
			{
				handleTraceEvent((TraceEvent) e);
			}
			else if (e instanceof SwfLoadedEvent)
			{
				handleSwfLoadedEvent((SwfLoadedEvent) e);
			}
			else if (e instanceof SwfUnloadedEvent)
			{
				handleSwfUnloadedEvent((SwfUnloadedEvent) e);
			}
			else if (e instanceof BreakEvent)
			{
				BreakEvent be = (BreakEvent)e;
				targetIsolate = be.isolateId;
				if (handleBreakEvent((BreakEvent) e))
				{
					requestResume = true;
				}
				else
				{
					requestHalt = true;
					lastBreakIsolateId = be.isolateId;
				}
				// Stops draining here so that advanceStateMachine handles this stop before any
				// later event is read.
				break;
			}
			else if (e instanceof FileListModifiedEvent
					|| e instanceof FunctionMetaDataAvailableEvent)
			{
				// ignore
			}
			else if (e instanceof FaultEvent)
			{
				targetIsolate = ((FaultEvent)e).isolateId;
				lastBreakIsolateId = targetIsolate;
				if (handleFaultEvent((FaultEvent) e))
				{
					requestResume = true;
				}
				else
				{
					requestHalt = true;
				}
				// handleFaultEvent as written always returns false, so every fault leads to a halt
				// request.
				break;
			}
			else if (e instanceof IsolateCreateEvent)
			{
				handleIsolateCreateEvent((IsolateCreateEvent) e);
			}
			else if (e instanceof IsolateExitEvent)
			{
				handleIsolateExitEvent((IsolateExitEvent) e);
			}
			else
			{
				GlobalLog.log(MessageFormat.format(
						Messages.getString("FlexDebugTarget.0"), e, //$NON-NLS-1$
						e.information), null);
			}
		}

        // targetIsolate stays at 1 if no break or fault was read in this pass, so the checks below
        // then apply to the main worker.
        IsolateSession workerSession = fSession.getWorkerSession(targetIsolate);
		// The loop ends on the first break or fault, so only one of the two flags can be set. The
		// isSuspended test avoids resuming an isolate that is already running.
		if (requestResume && !requestHalt && workerSession.isSuspended())
		{
			try
			{
				if (targetIsolate != 1 )
				{
					// see if we are in a "stepping" operation.
					FlexThread isolateThread = fKnownIsolates.get(targetIsolate);
					if (isolateThread != null && isolateThread.isStepping())
					{
						FdbThreadIsolateState isolateState = getIsolateState(targetIsolate);
						isolateState.fStepResume = true;
					}
				}
				else if (fTarget.fFlexThread.isStepping())
				{
					fStepResume = true;
				}
				// Set before resuming so that advanceStateMachine, later in this same pass, does
				// not fire a suspend event.
				fDebugEventResume = true;
				resume(targetIsolate);
			}
			catch (NotSuspendedException ex)
			{
				GlobalLog.log("Error resuming debug target", ex);
			}
			catch (NoResponseException ex)
			{
				GlobalLog.log("Error resuming debug target", ex);
			}
		}

		// Once the isolate is stopped, or the connection is lost, the step is over. Clearing the
		// flag makes later automatic resumes plain resumes. Right after a successful resume the
		// isolate is not suspended, so stepping stays set.
		if (!haveConnection() || workerSession.isSuspended())
		{
			if (targetIsolate != 1 )
			{
				FlexThread isolateThread = fKnownIsolates.get(targetIsolate);
				if (isolateThread != null)
				{
					isolateThread.setStepping(false);
				}
			}
			else
			{
				fTarget.fFlexThread.setStepping(false);
			}
		}
	}

	/**
	 * Records the fault and writes its text to stderr, along with the stack trace when that is not
	 * empty. It returns false, so the caller asks for a halt.
	 */
	private boolean handleFaultEvent(FaultEvent e) 
	{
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
				err(stackTrace);
		}

		return requestResume;
	}
	
	/**
	 * Goes through every breakpoint the workspace breakpoint manager holds under this debug
	 * model's id. Only line breakpoints are set up in the given isolate; other kinds are skipped
	 * here.
	 */
	private void installDeferredBreakpoints(int isolateId)
	{
        for (IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager()
                .getBreakpoints("com.adobe.flexbuilder.debug")) //$NON-NLS-1$
        {
            if (breakpoint instanceof FlexLineBreakpoint) 
            {
            		fTarget.instantiateBreakpoint(breakpoint, isolateId);
            }
        }
	}

    /**
     * A missing session ends a target that is not a dummy. A waiting target becomes ALIVE once the
     * session reports it is suspended, and a dummy does so at once. While ALIVE, it checks whether
     * the isolate of the last break has just become suspended.
     */
    private void advanceStateMachine() throws NotConnectedException {
        if (!fTarget.isDummy && fSession == null) {
            setTerminated();
            return;
        }
        switch (fTarget.fState) {
        case WAITING_FOR_INITIAL_SUSPEND:
            if (!fTarget.isDummy && fSession.isSuspended()) {
                fTarget.fState = FlexDebugTarget.State.ALIVE;
            } else if (fTarget.isDummy) 
            {
                fTarget.fState = FlexDebugTarget.State.ALIVE;
            }
            break;
        case ALIVE: {
            boolean isSuspended = fTarget.isDummy?true:fSession.isSuspended();
			
			// Check for threads entering suspended state, if new thread entering suspended state we
			// create suspended event for the thread
            boolean mainWorker = (lastBreakIsolateId == 1 );
            IsolateSession workerSession = null;
			if (!mainWorker)
			{
		        workerSession = fSession.getWorkerSession(lastBreakIsolateId);
                isSuspended = fTarget.isDummy?true:workerSession.isSuspended();
			}

            // For the main isolate this is edge detection: it is true only when the flag is still
            // false but the session is now suspended, so each stop fires one suspend event.
            boolean becameSuspended = !fTarget.fIsSuspended && isSuspended; 
            boolean needUpdateIsolateStatus = false;
			// For other isolates the map entry decides. Example: isolate 2 is suspended and its
			// entry is false, so it counts as a new suspension; on the next pass the entry is true
			// and nothing fires. A missing entry also counts as new.
			if (isSuspended && !mainWorker)
			{
				becameSuspended = true;
				Boolean isolateSuspended = fTarget.fIsolateIsSuspended.get(lastBreakIsolateId);
				if (isolateSuspended != null)
				{
					becameSuspended = !isolateSuspended;
				}
				needUpdateIsolateStatus = true;
			}

            int localSuspendReason = 0;
            if (becameSuspended) 
            {
				// a dummy target always reports a breakpoint (1)
				if (mainWorker)
				{
                    fSuspendReason = fTarget.isDummy?1:fSession.suspendReason();
                    localSuspendReason = fSuspendReason;
				}
				else 
				{
					localSuspendReason = fTarget.isDummy?1:workerSession.suspendReason();
				}

                // initial break: install the deferred breakpoints and go on running
                if (localSuspendReason == 7) 
                {
                    // Exits the ALIVE case without setting any suspended flag, so this initial
                    // stop never shows up as a suspend event.
                    if (!fFiredCreationEvent) 
                    {
                        fFiredCreationEvent = true;
                        fTarget.fFlexThread.fireCreationEvent();
                    }

                    // Deferred breakpoints are installed before the isolate is resumed.
                    installDeferredBreakpoints(lastBreakIsolateId);

					try 
					{
                    	// resume the debug target
						if (mainWorker)
						{
							resume(fTarget.fFlexThread);
						}
						else
						{
							resume(lastBreakIsolateId);
						}
                    } 
                    catch (NotSuspendedException e) 
                    {
                        GlobalLog.log("Error resuming debug target", e);
                    } 
                    catch (NoResponseException e) 
                    {
                        GlobalLog.log("Error resuming debug target", e);
                    } 
                    break;
                }
                
				// the target was resumed while processing debugger events, so no need to continue
				// what we are doing.
				if (fDebugEventResume) 
				{
					fDebugEventResume = false;
					return;
				}

				// set the suspended state flag.
				if (needUpdateIsolateStatus)
				{
					// The suspended flag is set only here, after the initial-break and self-resume
					// cases have returned, so the flag tracks stops that the user sees.
					fTarget.fIsolateIsSuspended.put(lastBreakIsolateId, true);
				}
				else
				{
					fTarget.fIsSuspended = true;
				}

				// we have the reason, now build up the detail reason....
                int suspendDetail = org.eclipse.debug.core.DebugEvent.UNSPECIFIED;
                // Any suspend reason other than the three listed is reported as UNSPECIFIED.
                switch (localSuspendReason) {
                case 1: // breakpoint
                    suspendDetail = org.eclipse.debug.core.DebugEvent.BREAKPOINT;
                    break;

                case 4: // halt
                    suspendDetail = org.eclipse.debug.core.DebugEvent.CLIENT_REQUEST;
                    break;

                case 5: // step
                    suspendDetail = org.eclipse.debug.core.DebugEvent.STEP_END;
                    break;

                default:
                    break;
                }
                
				// Increment state count to tell registered listeners
				fTarget.stateChanged();
				
                if (fSession != null) 
                {
					if (!mainWorker)
					{
						FlexThread isolateThread = fKnownIsolates.get(lastBreakIsolateId);
						assert (isolateThread != null);
						if (isolateThread != null)
						{
							isolateThread.fireSuspendEvent(suspendDetail);
						}
					}
					else
					{
						fTarget.fFlexThread.fireSuspendEvent(suspendDetail);
					}
                }
                else 
                {
                	// otherwise we have be disconnected.  Just fire the suspend event so that things are updated.
                    fTarget.fFlexThread.fireSuspendEvent(suspendDetail);
                }          

            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Each pass runs inside SafeRunner, so an unexpected runtime exception is logged by
     * handleException and the loop keeps going. The sleep happens outside the lock so other
     * threads can take it between passes. The do-while runs at least one pass and stops once the
     * connection is gone or the state is TERMINATED.
     */
    private void eventLoop() {
        do {
            SafeRunner.run(new ISafeRunnable() {

                public void run() 
                {
                    try {
                        synchronized(fSyncObj) {
                            try {
                                processCommands();
                            } catch (NotSuspendedException e) {
                                GlobalLog.log("Error processing debugger commands", e);
                            } catch (NoResponseException e) {
                                GlobalLog.log("Error processing debugger commands", e);
                                // A command that gets no response records the disconnect cause,
                                // but the pass still goes on to process events.
                                fTarget.setDisconnectCause(e);
                            }

                            processEvents();
                            advanceStateMachine();
                        }
                        try {
                            Thread.sleep(fSleepLength);
                        } catch (InterruptedException e) {
                        }
                    } catch (NotConnectedException e) {
                        // Sets the state to TERMINATED, which ends the do-while loop after this
                        // pass.
                        setTerminated();
                    }
                }

                public void handleException(Throwable exception) {
                    GlobalLog.log("Error processing debugger commands", exception);
                }
                
            });
        } while(haveConnection() && fTarget.fState != FlexDebugTarget.State.TERMINATED);
    }

	private void out(String s)
	{
		fTarget.fStdout.println(s);
	}
	
	private void err(String s)
	{
		fTarget.fStderr.println(s);
	}

    /**
     * A dummy target always counts as connected so the timer loop keeps running without a session.
     */
    public boolean haveConnection() {
        boolean have = false;

        if ( fTarget.isDummy )
        {
        	// we don't have a connection, but we still want event processing, so we just pretend
        	// like it worked, for the timer loop
        	have = true;
        }
        else if ( fSession != null && fSession.isConnected() )
        {
        	have = true;
        }
        
        return have;
    }

    @Override
    public void run() 
    {
        fTarget.fireCreationEvent();

        eventLoop();

		// setTerminated runs before fSession is set to null because it reads the session's
		// disconnect cause. Doing it under the lock keeps any other holder of the lock from seeing
		// a half-torn-down session.
		synchronized (fSyncObj)
		{
			setTerminated();

			if (haveConnection())
				fSession.unbind();

			fSession = null;
		}

		// release OS pipes
		try
		{
			// Closing stdin can throw IOException, which is ignored so that stdout and stderr are
			// still closed and the terminate events still fire.
			fTarget.fStdin.close();
		}
		catch (IOException e)
		{
		} // ignore
		fTarget.fStdout.close();
		fTarget.fStderr.close();

		// The main thread's terminate event is fired before the target's.
		fTarget.fFlexThread.fireTerminateEvent();
		fTarget.fireTerminateEvent();
	}

    /**
     * Queued command that suspends one isolate. A null thread means isolate 1. SuspendedException
     * means the isolate is already suspended and is ignored. The suspend event itself is fired
     * later, when advanceStateMachine sees the stop.
     */
    public class SuspendCommand implements FlexDebugTarget.ICommand {
        private FlexThread fThread;

        public SuspendCommand(FlexThread thread) {
            fThread = thread;
        }

        @Override
        public void run() throws NotConnectedException, NoResponseException {
            try {
            	int isolateId = ( fThread != null ) ? fThread.getIsolate().getId() : 1;
            	IsolateSession workerSession = fSession.getWorkerSession(isolateId);
			    workerSession.suspend();
            } catch (SuspendedException e) {
                // we were suspended
            }
        }

    }

    /**
     * Queued command that resumes a thread. NotSuspendedException ends it quietly with no event.
     * Otherwise it fires a client-request resume event on the thread, or on the main thread when
     * no thread was given.
     */
    public class ResumeCommand implements FlexDebugTarget.ICommand {
        private FlexThread fThread;

        public ResumeCommand(FlexThread thread) {
            fThread = thread;
        }

        @Override
        public void run() throws NoResponseException, NotConnectedException {
			try
			{
				resume(fThread);
			}
			catch (NotSuspendedException e)
			{
				return;
			}

            if (fThread == null) {
                fTarget.fFlexThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.CLIENT_REQUEST);
            }
            else 
            {
                fThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.CLIENT_REQUEST);
            }
        }

    }

    /**
     * Unbinds only if the session is still connected, then terminates the target, which ends the
     * event loop after the current pass.
     */
    public class DisconnectCommand implements FlexDebugTarget.ICommand {
        @Override
        public void run() {
            if (fSession.isConnected()) 
	    {
		fSession.unbind();
	    }
            setTerminated();
        }
    }

    /**
     * Queued command for a single step into. Stepping is set before the request so that any break
     * auto-resumed during the step continues with stepContinue. The flag is reset if the isolate
     * was not suspended. fThread must not be null.
     */
    public class StepIntoCommand implements FlexDebugTarget.ICommand {
        private FlexThread fThread;

        public StepIntoCommand(FlexThread thread) {
            fThread = thread;
        }

        @Override
        public void run() throws NoResponseException, NotConnectedException {
			fThread.setStepping(true);

			try
			{
				IsolateSession workerSession = fSession.getWorkerSession(fThread.getIsolate().getId());
				workerSession.stepInto();
			}
			catch (NotSuspendedException e)
			{
				fThread.setStepping(false);
				return;
			}
				
			// Clearing the suspended state before the resume event is fired means the next stop
			// counts as a new suspension.
			setThreadNotSuspended(fThread);
			fThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.STEP_INTO);
        }

        private boolean isReverseDebug()
		{
        	if ( fThread instanceof IReverseDebugThread )
        		return ((IReverseDebugThread)fThread).forwardReverse();
        	return false;
		}
    }

    /**
     * Same pattern as step into, but calls stepOver and reports STEP_OVER.
     */
    public class StepOverCommand implements FlexDebugTarget.ICommand {
        private FlexThread fThread;

        public StepOverCommand(FlexThread thread) {
            fThread = thread;
        }

        @Override
        public void run() throws NoResponseException, NotConnectedException {
			fThread.setStepping(true);

			try
			{
				IsolateSession workerSession = fSession.getWorkerSession(fThread.getIsolate().getId());
				workerSession.stepOver();
			}
			catch (NotSuspendedException e)
			{
				fThread.setStepping(false);
				return;
			}
			setThreadNotSuspended(fThread);
			fThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.STEP_OVER);
        }

        private boolean isReverseDebug()
		{
        	if ( fThread instanceof IReverseDebugThread )
        		return ((IReverseDebugThread)fThread).forwardReverse();
        	return false;
		}
    }

    /**
     * Same pattern as step into, but calls stepOut and reports STEP_RETURN.
     */
    public class StepReturnCommand implements FlexDebugTarget.ICommand {
        private FlexThread fThread;

        public StepReturnCommand(FlexThread thread) {
            fThread = thread;
        }

        @Override
        public void run() throws NoResponseException, NotConnectedException 
        {
			fThread.setStepping(true);

			try
			{
				IsolateSession workerSession = fSession.getWorkerSession(fThread.getIsolate().getId());
				workerSession.stepOut();
			}
			catch (NotSuspendedException e)
			{
				fThread.setStepping(false);
				return;
			}
				
			setThreadNotSuspended(fThread);
            fThread.fireResumeEvent(org.eclipse.debug.core.DebugEvent.STEP_RETURN);
        }

    }

    public class StepReverseCommand implements FlexDebugTarget.ICommand {

        @Override
        public void run() throws NoResponseException, NotConnectedException {
        }

    }

    /**
     * Returns null once run() has finished.
     */
    public Session getSession() {
        return fSession;
    }

    /**
     * Only does work on the first call, so calling it from the loop, from disconnect and from
     * run() is harmless. It clears the threads, detaches the target from the breakpoint manager,
     * clears the breakpoint map, deletes this target's watchpoints and copies the session's
     * disconnect cause.
     */
    public void setTerminated() {
        if (fTarget.fState != FlexDebugTarget.State.TERMINATED) {
            fTarget.fState = FlexDebugTarget.State.TERMINATED;
            fTarget.fIsSuspended = false;
            fCurrentFault = null;

			fTarget.fFlexThreads.clear();

			IBreakpointManager breakpointManager = DebugPlugin.getDefault()
					.getBreakpointManager();
			breakpointManager.removeBreakpointListener(fTarget);
			breakpointManager.removeBreakpointManagerListener(fTarget);

			fTarget.fBreakpointMap.clearAll();

			IFlexWatchpoint[] watchpoints = FlexWatchpointCache.getDefault()
					.getDebugTargetWatchpoints(fTarget);

			try
			{
				// Passing true also deletes the watchpoints' markers, not just their registration.
				breakpointManager.removeBreakpoints(watchpoints, true);
			}
			catch (CoreException e)
			{
				GlobalLog.log("Error deleting watchpoints", e);
			}

			// Increment state count to tell registered listeners
			fTarget.stateChanged();

            if (fSession != null) 
            {
                Exception ex = fSession.getDisconnectCause();
                if (ex != null) 
                {
                    fTarget.setDisconnectCause(ex);
                }
            }
        }
    }

    private FlexDebugTarget fTarget;
    
    private IReverseDebugFDBClient fReverseClient;

    /**
     * Exposes the same lock the loop holds during each pass, so other code can make session calls
     * that do not overlap a pass.
     */
    public Object getLock() {
        return fSyncObj;
    }

    /**
     * Null unless the last stop was caused by a fault and no resume or step has happened since.
     */
    public FaultEvent getCurrentFault() {
        return fCurrentFault;
    }
}
