package com.adobe.flexbuilder.utils.osnative;

import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.internal.carbon.OS;
import org.eclipse.swt.widgets.Display;

/**
 * Starts, runs, and stops Player task manager while letting the SWT run loop
 * dispatch messages.
 */
class PlayerRunner implements IPlayerRunner
{
	// Data members
	private int myRunLoop;
	/**
	 * The observer handle and callback address stay 0 whenever no run is in progress; tearDown
	 * resets them so a later start begins clean.
	 */
	private int myRunLoopObserver;
	private int myRunLoopObserverProc;
	private Runnable myTaskMaster;
	private Callback myRunLoopObserverCallback;
	/**
	 * 0 means not running; while running it holds this runner's nesting depth, starting at 1 for
	 * the outermost.
	 */
	private int myRunnerIndex = 0;
	private boolean myStopRequested = false;

	// Constants
	public static final int kCFRunLoopBeforeTimers = 2;

	// Class data members
	private static int ourRunnerCount = 0;
	/**
	 * Both stay null if the reflective lookup fails, and the disable/enable helpers then do
	 * nothing.
	 */
	private static Method ourDisableAsyncMessages = null;
	private static Method ourEnableAsyncMessages = null;
	private static Object[] ourEmptyArguments = new Object[0];

	/**
	 * Constructor.
	 * @param inTaskMaster a Runnable to execute in the run loop.
	 */
	public PlayerRunner(Runnable inTaskMaster)
	{
		myTaskMaster = inTaskMaster;

		// HACK : Interface with SWT internals to disable/enable async messages
		// while the nested run loop is running.
		if (ourDisableAsyncMessages == null)
		{
			try
			{
				// Set up reflection to disable/enable async messages, since
				// these methods aren't publically accessible.
				Class<Display> osClass = Display.class;
				Class[] types = new Class[0];
				ourDisableAsyncMessages =
					osClass.getDeclaredMethod("disableAsyncMessages", types);
				ourEnableAsyncMessages =
					osClass.getDeclaredMethod("enableAsyncMessages", types);
			}
			catch (Exception e)
			{
				// Nothing to recover here, so we'll just log it.
				OSNativePlugin.log(
					"PlayerRunner could not find methods to enable/disable async messages",
					null);
			}
		}
	}

	/**
	 * Block while Player runs, polling for events.
	 *
	 * @param inSeconds The max interval between event loop polls.
	 *
	 * @return flag indicating whether the timer is valid (false on timeout)
	 */
	public boolean start(double inSeconds)
	{
		if (isRunning())
		{
			// If we're already running, then we just return.
			OSNativePlugin.log("PlayerRunner.start called while still running", null);
			return false;
		}

		// A zero or negative timeout is replaced by 0.1 seconds and logged instead of being
		// refused.
		if (inSeconds <= 0.0)
		{
			OSNativePlugin.log("PlayerRunner.start called with inSeconds <= 0", null);
			inSeconds = .1;
		}

		// setUp must come before the run loop call, because the observer it registers is what runs
		// the task and checks for stop requests.
		setUp();

		// Disable async messages ( see comment above ).
		Display display = Display.getCurrent();
		// Async messages stay disabled only for the nested run and are re-enabled before tearDown,
		// so each disable is paired with one enable.
		disableAsyncMessages(display);

		final int result =
			OS.CFRunLoopRunInMode(OS.kCFRunLoopDefaultMode(), inSeconds, false);

		enableAsyncMessages(display);
		// tearDown must run after every run so the shared runner count drops back; a missed call
		// leaves outer runners unable to stop.
		tearDown();

		// 3 is kCFRunLoopRunTimedOut
		return result != 3;
	}

	/**
	 * Stop Player running the next time through the runloop.
	 */
	public void stop()
	{
		if (!isRunning())
		{
			return;
		}

		// The request is recorded even when the stop cannot happen yet, so the observer callback
		// retries it on a later pass.
		myStopRequested = true;
		checkStopConditions();
	}

	/**
	 * Return the running state of the PlayerRunner object.
	 * @return A boolean indicating whether the PlayerRunner is running.
	 */
	public boolean isRunning()
	{
		if (myRunnerIndex > 0)
		{
			return true;
		}

		return false;
	}

	//
	// Private
	//

	private void checkStopConditions()
	{
		// Only the innermost runner may stop the loop. With two nested starts the count is 2, so
		// the outer runner (index 1) waits until the inner one has returned.
		if (myStopRequested &&
			myRunnerIndex == ourRunnerCount)
		{
			OS.CFRunLoopStop(myRunLoop);
		}
	}

	/**
	 * Set up run loop for processing.
	 */
	private void setUp()
	{
		// Set up data.
		myRunnerIndex = ++ourRunnerCount;
		myStopRequested = false;
		myRunLoop = OS.GetCFRunLoopFromEventLoop(OS.GetCurrentEventLoop());

		// Create the observer callback.
		myRunLoopObserverCallback = new Callback(this, "observeProc", 3);
		// An address of 0 means no native callback slot was free.
		myRunLoopObserverProc = (int) myRunLoopObserverCallback.getAddress();

		// Check for callback instantiation error.
		if (myRunLoopObserverProc == 0)
		{
			SWT.error(SWT.ERROR_NO_MORE_CALLBACKS);
		}

		// Get the pertinent mode and RunLoop activity.
		final int kCFRunLoopCommonModes = OS.kCFRunLoopCommonModes();
		// A repeating observer fires on every pass of the loop, so the task runs repeatedly rather
		// than once.
		final boolean isRepeating = true; /*sure*/
		final int order = 0; /*no sort*/

		// Set up the observer and register the callback.
		myRunLoopObserver = OS.CFRunLoopObserverCreate(0, kCFRunLoopBeforeTimers,
													   isRepeating, order,
													   myRunLoopObserverProc, 0);

		// Check for runloop registration failure.
		if (myRunLoopObserver == 0)
		{
			SWT.error(SWT.ERROR_NO_HANDLES);
		}

		// Attach the run loop.
		OS.CFRunLoopAddObserver(myRunLoop, myRunLoopObserver, kCFRunLoopCommonModes);
	}

	/**
	 * Tear down the run loop.
	 */
	private void tearDown()
	{
		// Reset member data.
		myRunnerIndex = 0;
		// This undoes the increment in setUp; the count tracks how many start calls are still
		// active.
		--ourRunnerCount;

		// Invalidate the observing run loop if it exists.
		if (myRunLoopObserver != 0)
		{
			OS.CFRunLoopObserverInvalidate(myRunLoopObserver);
			OS.CFRelease(myRunLoopObserver);
		}

		// Dispose of the callback if it exists.
		if (myRunLoopObserverCallback != null)
		{
			myRunLoopObserverCallback.dispose();
		}

		// More member data.
		myRunLoop = 0;
		myRunLoopObserver = 0;
		myRunLoopObserverProc = 0;
		// The callback is disposed before being cleared, so its native slot is released for reuse.
		myRunLoopObserverCallback = null;
	}

	// HACK : Methods for disable/enable async messages using reflection. See
	// the comment in the constructor.
	private void disableAsyncMessages(Display inDisplay)
	{
		try
		{
			if (ourDisableAsyncMessages != null)
			{
				ourDisableAsyncMessages.invoke(inDisplay, ourEmptyArguments);
			}
		}
		catch (Exception e)
		{
			OSNativePlugin.log(
				"PlayerRunner.start failed to disable async messages",
				null);
		}
	}

	private void enableAsyncMessages(Display inDisplay)
	{
		try
		{
			if (ourEnableAsyncMessages != null)
			{
				ourEnableAsyncMessages.invoke(inDisplay, ourEmptyArguments);
			}
		}
		catch (Exception e)
		{
			OSNativePlugin.log(
				"PlayerRunner.start failed to enable async messages",
				null);
		}
	}

	//
	// Public interface for callback
	//

	/**
	 * The RunLoop callback.
	 */
	int observeProc(int observer, int activity, int info)
	{
		// A null task still lets the observer check for pending stop requests.
		if (myTaskMaster != null)
		{
			myTaskMaster.run();
		}

		checkStopConditions();

		// The callback's result is returned as 0 in every case.
		return 0;
	}
}
