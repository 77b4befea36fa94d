package com.adobe.flexbuilder.debug.model;

import java.io.IOException;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

/**
 * This class encapsulates the system process object for FlashPlayer or
 * AIR and handles any exits of it. It also sets the terminated property of
 * the process, fire Terminate event that moves the target to terminate too.
 * 
 */

class FlexRunThread implements Runnable {
	/**
	 * The player or AIR process whose exit ends the debug target.
	 */
	private Process fSystemProcess;
	private Object fSyncObj;
	private boolean fShouldExit;
	private FlexDebugTarget fTarget;

	/**
	 * Constructor. Constructs a FlexRunThread Object.
	 * 
	 * @param target
	 *            the IDebugTarget object to which this run thread
	 *            corresponds to
	 * @param process
	 *            the system process to be encapsulated
	 */
	public FlexRunThread(FlexDebugTarget target, Process process) {
		fTarget = target;
		fSystemProcess = process;
		fSyncObj = new Object();
		fShouldExit = false;
	}

	/**
	 * This is the safe method to assign the fTarget instance variable Thread
	 * object to the currentThread. It considers the fShouldExit instance
	 * variable to determine if it is an appropriate time to assign
	 */
	private void eventLoop() {

		// gives the target's thread variable the current thread,
		// unless there is an exception or fShouldExit is true.
		SafeRunner.run(new ISafeRunnable() {
			public void handleException(Throwable exception) {
				// do nothing.
			}

			public void run() {
				// The lock makes this check-and-set atomic with kill(), so a kill before the
				// thread starts is never lost.
				synchronized (fSyncObj) {
					if (fShouldExit) {
						return;
					}
					fTarget.fThread = Thread.currentThread();
				}
			}
		});

		// waitFor is repeated until the target or its process reports terminated; setTerminated
		// runs after every wait, even when interrupted.
		do {
			if (getSystemProcess() != null) {
				try {
					getSystemProcess().waitFor();
				} catch (InterruptedException e) {
					// clear the interrupted flag; the target is marked terminated below
					Thread.interrupted();
				} finally {
					// Marking the target terminated here is what lets the loop end after an
					// interrupt.
					setTerminated();
				}
			}
		} while (fTarget.fState != FlexDebugTarget.State.TERMINATED
				&& !fTarget.fProcess.isTerminated());
		fTarget.fThread = null;
	}

	public void run() {
		fTarget.fireCreationEvent();
		eventLoop();
		try {
			// Streams are closed before the terminate events fire, so listeners see a finished
			// target.
			fTarget.fStdin.close();
		} catch (IOException e) {
			// silently ignored
		}
		fTarget.fStdout.close();
		fTarget.fStderr.close();

		fTarget.fFlexThread.fireTerminateEvent();
		fTarget.fireTerminateEvent();
	}

	/**
	 * Returns the system process for this thread.
	 * 
	 * @return the system process
	 */
	public Process getSystemProcess() {
		return fSystemProcess;
	}

	/**
	 * Causes the targeted terminated
	 */
	public void setTerminated() {
		// Setting state happens once; a repeated call leaves the thread list and suspend flag
		// alone.
		if (fTarget.fState != FlexDebugTarget.State.TERMINATED) {
			fTarget.fState = FlexDebugTarget.State.TERMINATED;
			fTarget.fIsSuspended = false;
			fTarget.fFlexThreads.clear();
		}
	}

	/**
	 * Kills this thread by interrupting it. Marks the thread to exit if the
	 * thread is not yet started.
	 */
	public void kill() {
		// Locks the same object as the start-up check in eventLoop; with no running thread yet,
		// the flag makes eventLoop skip taking over the thread.
		synchronized (getLock()) {
			if (fTarget.fThread == null) {
				// thread is not yet executing
				fShouldExit = true;
			} else {
				fTarget.fThread.interrupt();
			}
		}
	}

    public Object getLock()
    {
		//Returns the object that is used for synchronization
        return fSyncObj;
    }
}
