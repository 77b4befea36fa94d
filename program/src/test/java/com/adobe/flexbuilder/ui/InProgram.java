package com.adobe.flexbuilder.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.osgi.framework.wiring.BundleWiring;

/**
 * Runs the user's steps of a job inside the running program (see RunningProgram): the classes of a
 * package named "...inside" are defined in the program's runtime from this test class path (as the
 * harness defines its host), so they reach the program and the platform directly; they hand back
 * plain JDK values (strings, lists, maps) for the tests to check.
 */
public final class InProgram
{
	/**
	 * Made once and kept, so each inside class is defined once and keeps its static state from
	 * call to call.
	 */
	private static ClassLoader loader;

	private InProgram()
	{
	}

	/** The running program with its workbench window open. */
	public static RunningProgram workbench() throws Exception
	{
		RunningProgram program = RunningProgram.get();
		assertTrue(program.awaitWorkbenchWindow(180_000), "the workbench did not open");
		return program;
	}

	/** Calls the static method of the inside class on the UI thread of the workbench. */
	public static Object ui(String className, String method, Object... args) throws Exception
	{
		RunningProgram program = workbench();
		Method m = method(className, method, args.length);
		// Looked up before the watchdog starts, so a missing closeDialogs fails the call at once.
		Method close = method("com.adobe.flexbuilder.ui.inside.Steps", "closeDialogs", 0); //$NON-NLS-1$
		Object display = program.display();
		// a dialog the steps left open would keep the UI thread waiting: it is closed after a minute
		Thread watchdog = new Thread(() -> {
			try
			{
				Thread.sleep(60_000);
				// After the first minute, dialogs are closed every two seconds until the steps
				// return and interrupt this thread.
				while (true)
				{
					RunningProgram.call(display, "asyncExec", (Runnable) () -> { //$NON-NLS-1$
						try
						{
							invoke(close, new Object[0]);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					});
					Thread.sleep(2_000);
				}
			}
			catch (InterruptedException e)
			{
				// the steps returned
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		watchdog.setDaemon(true);
		watchdog.start();
		try
		{
			return program.onUiThread(() -> invoke(m, args));
		}
		finally
		{
			// Stops the watchdog however the steps end.
			watchdog.interrupt();
		}
	}

	/** Calls the static method of the inside class on the calling thread. */
	public static Object run(String className, String method, Object... args) throws Exception
	{
		return invoke(method(className, method, args.length), args);
	}

	private static Object invoke(Method m, Object[] args) throws Exception
	{
		try
		{
			return m.invoke(null, args);
		}
		catch (InvocationTargetException e)
		{
			// The steps' own exception is thrown as it was; an Error is wrapped instead.
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			throw new IllegalStateException(e.getCause());
		}
	}

	private static Method method(String className, String name, int arity) throws Exception
	{
		// The first public method with that name and parameter count wins. Overloads of the same
		// arity are not told apart.
		for (Method m : loader().loadClass(className).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == arity)
				return m;
		throw new NoSuchMethodException(className + "." + name);
	}

	private static synchronized ClassLoader loader() throws Exception
	{
		if (loader == null)
		{
			ClassLoader program = RunningProgram.get().bundle("com.adobe.flexbuilder.program").adapt(BundleWiring.class)
					.getClassLoader();
			// The parent is the program bundle's loader. It is asked first, so inside classes see
			// the program's and the platform's classes.
			loader = new ClassLoader(program)
			{
				@Override
				protected Class<?> findClass(String name) throws ClassNotFoundException
				{
					// Only classes of an inside package are defined here; any other name must come
					// from the program's loader.
					if (!name.contains(".inside.")) //$NON-NLS-1$
						throw new ClassNotFoundException(name);
					try (InputStream in = InProgram.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class"))
					{
						if (in == null)
							throw new ClassNotFoundException(name);
						byte[] bytes = in.readAllBytes();
						return defineClass(name, bytes, 0, bytes.length);
					}
					catch (IOException e)
					{
						throw new ClassNotFoundException(name, e);
					}
				}
			};
		}
		return loader;
	}
}
