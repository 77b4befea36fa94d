package com.adobe.flexbuilder.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Simple class to display a scrolling marquee.  This just uses vertical scrolling.
 */
public class Marquee extends Canvas
{
	private String myText;
	private int myScrollDelay; // in ms
	private int myScrollSpeed; // in ms
	private ScrollingRunnable myScrollRunnable;
	/**
	 * Vertical offset of the text in pixels; it only decreases, so the text moves up one pixel per
	 * step.
	 */
	private int myScrollPos = 0;
	
	
	/**
	 * Runnable that controls the scrolling.
	 */
	private class ScrollingRunnable implements Runnable
	{
		private Display myDisplay;
		private boolean myIsRunning = false;
		/**
		 * The first pass waits the scroll delay and every later pass waits the scroll speed.
		 */
		private boolean myFirstDraw = true;
		
		
		public ScrollingRunnable(Display display)
		{
			myDisplay = display;
		}
		
		
		public void run()
		{
			// Set on the worker thread; if stop() runs before the thread starts, this line
			// overrides it and scrolling continues.
			myIsRunning = true;
			while (isRunning())
			{
				int sleepTime;
				
				if (myFirstDraw)
				{
					myFirstDraw = false;
					sleepTime = myScrollDelay;
				}
				else
				{
					sleepTime = myScrollSpeed;
				}
				
				try
				{
					Thread.sleep(sleepTime);
				}
				catch (InterruptedException e)
				{
					// TODO: simply setting myIsRunning false may not be sufficient
                    setIsRunning(false);
				}
				
				// The above sleep may have broken out of its sleep early, in
                // which case we will be terminated.  So only continue if we
                // are still supposed to be running
                if (isRunning())
                {
					// Because we can't update the UI except from the UI thread,
	                // we need to use a syncExec() to perform the actual update
	                myDisplay.syncExec(new Runnable()
	        		{
	        			// syncExec blocks this thread until the UI thread has finished the scroll
	        			// step; a step queued just before the marquee was disposed is skipped.
	        			public void run()
	        			{
	        				if (!isDisposed())
	        					doScroll();
	        			}
	        		});
                }
			}
		}
		
		
		public void stop()
		{
			setIsRunning(false);
		}
		
		
		private boolean isRunning()
		{
			// Both accessors lock the runnable so the UI thread and the worker see each other's
			// writes.
			synchronized (this)
			{
				return myIsRunning;
			}
		}
		
		
		private void setIsRunning(boolean isRunning)
		{
			synchronized (this)
			{
				myIsRunning = isRunning;
			}
		}
	}
	
	
	public Marquee(Composite parent, String text, int scrollDelay, int scrollSpeed)
	{
		super(parent, SWT.DOUBLE_BUFFERED);
		myText = text;
		myScrollDelay = scrollDelay;
		myScrollSpeed = scrollSpeed;
		setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}
	
	
	public void start()
	{
		// The paint listener is added in start(), so nothing is drawn before start() is called.
		addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e) {
				doPaint(e);
			}
		});
		// Closing the shell disposes the marquee without calling dispose(), so stop here as well.
		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e) {
				stop();
			}
		});
		
		redraw();
		
		myScrollRunnable = new ScrollingRunnable(getShell().getDisplay());
        // A plain thread is used so the sleeps never block the UI thread.
        new Thread(myScrollRunnable).start();
	}
	
	
	public void stop()
	{
		// Throws if start() was never called, since the runnable is only created there.
		myScrollRunnable.stop();
	}
	
	
	public void dispose()
	{
		stop();
		super.dispose();
	}
	
	
	private void doScroll()
	{
		myScrollPos--;
		redraw();
	}
	
	
	private void doPaint(PaintEvent e)
	{
		// Uses only the vertical offset, so the text scrolls upward off the top and is not wrapped
		// around. Without credits text (no credits file) nothing is drawn.
		if (myText != null)
			e.gc.drawText(myText, 0, myScrollPos);
	}
}
