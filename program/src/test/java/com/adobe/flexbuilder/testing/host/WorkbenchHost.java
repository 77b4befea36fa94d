package com.adobe.flexbuilder.testing.host;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/**
 * Runs inside the program's runtime (RunningProgram defines it there): the UI thread of the test
 * run with its display and, on request, the workbench on that display with a plain advisor and no
 * product, as a host workbench runs the program's plug-ins. Tests reach it through RunningProgram.
 */
public final class WorkbenchHost
{
	private final CountDownLatch ready = new CountDownLatch(1);
	private volatile Display display;
	private volatile Throwable failure;
	private volatile Integer workbenchResult;
	private boolean workbenchStarted;

	public WorkbenchHost() throws Exception
	{
		// The display is created on this thread, so it becomes the UI thread. It is a daemon so it
		// does not keep the JVM alive after the tests.
		Thread thread = new Thread(this::run, "UI"); //$NON-NLS-1$
		thread.setDaemon(true);
		thread.start();
		// The latch is counted down in finally, so this returns whether createDisplay succeeded or
		// threw.
		ready.await();
		if (display == null)
			throw new IllegalStateException("no display", failure); //$NON-NLS-1$
	}

	private void run()
	{
		try
		{
			display = PlatformUI.createDisplay();
		}
		catch (Throwable t)
		{
			// The constructor passes this cause on in its "no display" exception.
			failure = t;
			return;
		}
		finally
		{
			ready.countDown();
		}
		// One throwing runnable is recorded and printed, and the loop goes on, so a failed step
		// does not end the UI thread.
		while (!display.isDisposed())
		{
			try
			{
				if (!display.readAndDispatch())
					display.sleep();
			}
			catch (Throwable t)
			{
				failure = t;
				t.printStackTrace();
			}
		}
	}

	public Display getDisplay()
	{
		return display;
	}

	public Throwable getFailure()
	{
		return failure;
	}

	/** What the workbench returned once it ended (-1 when it failed), else null. */
	public Integer getWorkbenchResult()
	{
		return workbenchResult;
	}

	/**
	 * Starts the workbench on the UI thread, once. No application runs, so the context an
	 * application would have is registered for it, by the application container's bundle. Its
	 * advisor is the program's of that class name (the standalone application's), else (null) the
	 * plain advisor.
	 */
	public synchronized void startWorkbench(String advisorClass)
	{
		// Guarded by the method's lock. A second call does nothing, whatever advisor it names.
		if (workbenchStarted)
			return;
		workbenchStarted = true;
		Bundle container = FrameworkUtil.getBundle(IApplicationContext.class);
		display.asyncExec(() -> {
			// Registered on the UI thread just before the workbench runs. It is unregistered in
			// finally, once the workbench returns or fails.
			ServiceRegistration<?> registration = container.getBundleContext().registerService(IApplicationContext.class.getName(),
				new HostApplicationContext(), null);
			try
			{
				WorkbenchAdvisor advisor = advisorClass == null ? new PlainWorkbenchAdvisor()
					: (WorkbenchAdvisor) getClass().getClassLoader().loadClass(advisorClass).getConstructor().newInstance();
				// This blocks the UI thread in the workbench's own event loop until the workbench
				// closes.
				workbenchResult = PlatformUI.createAndRunWorkbench(display, advisor);
			}
			catch (Throwable t)
			{
				failure = t;
				workbenchResult = -1;
				t.printStackTrace();
			}
			finally
			{
				registration.unregister();
			}
		});
	}

	/** Whether the workbench runs and has a window. */
	public boolean hasWorkbenchWindow() throws Exception
	{
		return syncExec(() -> PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0);
	}

	/** Runs the callable on the UI thread and returns its result (or throws what it threw). */
	public <T> T syncExec(Callable<T> callable) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		display.syncExec(() -> {
			try
			{
				result.set(callable.call());
			}
			catch (Exception e)
			{
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}
}
