package com.adobe.flexbuilder.util;

import org.eclipse.swt.widgets.Display;

/**
 * Runs timer callbacks on the display thread instead of the timer's thread.
 */
public class SafeTimer
{

    /**
     * The platform is not tolerant to widget access on other than the one thread that created them.
     * This wrapper wraps a runnable that is intended to be run inside a timer within a runnable that
     * is posted back into the appropriate thread.
     */
    public static void timerExec(final Display display, final int milliseconds, final Runnable runnable) {
    
    	assert(display != null);
    	// With assertions disabled, a null display makes this a silent no-op.
    	if (display == null) {
    		return;
    	}
    	
		final SafeWrapper safeWrapper = new SafeWrapper(display, runnable);
		display.timerExec(milliseconds, safeWrapper);
	}
    
    /**
     * This nested class wraps the passed in runnable within an asynchronous
     * execution mechanism that will take care of the timer thread's problems.
     */
    static class SafeWrapper implements Runnable {
    	
    	final Runnable embeddedRunnable;
    	final Display display;
    	
    	public SafeWrapper(final Display inDisplay, final Runnable runnable) {
    		embeddedRunnable = runnable;
    		display = inDisplay;
    	}
    	
    	public void run() {
    		//TODO: why not sync?
    		display.asyncExec(embeddedRunnable);
    	}
    }

}
