/*
 * Queues Runnable work and drains it three ways: through an SWT asyncExec posted by schedule,
 * through a direct performScheduledWork call, or through the callback given to a native player
 * runner. All three share one static instance's queue, and yield lazily creates one runner that
 * later calls reuse.
 */
package com.adobe.flexide.playerview;

import com.adobe.flexbuilder.utils.osnative.IPlayerRunner;
import com.adobe.flexbuilder.utils.osnative.NativeControl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class YieldTimeToPlayer
{
	private static YieldTimeToPlayer instance = new YieldTimeToPlayer();
	private List<Runnable> queue = new ArrayList<Runnable>();  

	private static IPlayerRunner ourPlayerRunner;
	
	public static void schedule( Runnable work )
	{
		instance.enqueue( work );
		// Each scheduled item posts its own drain, so a pass that finds the queue already emptied
		// does nothing.
		Display.getDefault().asyncExec( new Runnable()
		{
			public void run()
			{
				instance.serviceQueue();
			}
		} );
	}
	
	public static void performScheduledWork()
	{
		instance.serviceQueue();
	}

	public static IPlayerRunner createPlayerRunner()
	{
		return NativeControl.createPlayerRunner( new Runnable()
			{
				public void run()
				{
					instance.serviceQueue();
				}
			} );
	}

	public static void yield( double inSeconds )
	{
        // The runner is created on the first yield and kept for every later one.
        if ( ourPlayerRunner == null )
        {
            ourPlayerRunner = createPlayerRunner();
        }

	    ourPlayerRunner.start( inSeconds );
	}

	private synchronized void enqueue( Runnable work )
	{
		queue.add( work );
	}
	
	private void serviceQueue()
	{
		// This check skips taking the monitor when the queue is empty.
		if ( !queue.isEmpty() )
		{
			doServiceQueue();
		}
	}

    private synchronized void doServiceQueue()
    {
        // swap in a fresh queue so work scheduled while running goes to the next pass
        List<Runnable> workingQueue = queue;
        queue = new ArrayList<Runnable>();
        
        for ( Runnable r : workingQueue )
        {
            // Items run while the lock is held, so an enqueue from another thread waits until the
            // pass ends.
            r.run();
        }
    }
}
