package com.adobe.flexbuilder.testing;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Test harness: starts the program as the start command does (the assembled runtime in
 * target/eclipse, its config.ini, the standalone application) inside this JVM, once per test run,
 * and lets tests reach the running workbench. Program classes live in the OSGi runtime, so tests
 * reach them by name through {@link #load(String)} and reflection.
 */
public final class RunningProgram {

	private static RunningProgram instance;

	private final BundleContext context;
	private final Path workspace;
	private final AtomicReference<Object> exit = new AtomicReference<>();
	private final AtomicReference<Throwable> failure = new AtomicReference<>();
	private final Thread appThread;

	public static synchronized RunningProgram get() throws Exception {
		if (instance == null)
			instance = new RunningProgram();
		return instance;
	}

	private RunningProgram() throws Exception {
		Path eclipse = Paths.get("target/eclipse").toAbsolutePath();
		Path plugins = eclipse.resolve("plugins");
		Properties ini = new Properties();
		try (var in = Files.newInputStream(eclipse.resolve("configuration/config.ini"))) {
			ini.load(in);
		}
		String bundles = Arrays.stream(ini.getProperty("osgi.bundles").split(","))
				.map(b -> b.replace("reference:file:", "reference:file:" + plugins + "/"))
				.collect(Collectors.joining(","));
		workspace = Files.createTempDirectory("workspace");
		Path config = Files.createTempDirectory("configuration");
		Map<String, String> p = new HashMap<>();
		p.put("osgi.install.area", eclipse.toUri().toString());
		p.put("osgi.configuration.area", config.toUri().toString());
		p.put("osgi.instance.area", workspace.toUri().toString());
		p.put("osgi.bundles", bundles);
		p.put("osgi.bundles.defaultStartLevel", "4");
		p.put("eclipse.application", ini.getProperty("eclipse.application"));
		p.put("eclipse.product", ini.getProperty("eclipse.product"));
		p.put("eclipse.consoleLog", "true");
		p.put("osgi.clean", "true");
		p.put("osgi.noShutdown", "false");
		// The platform runs without the standalone application: that application ends the process
		// at its licence check (the licence manager refuses), which would end the test run too.
		p.put("eclipse.ignoreApp", "true");
		EclipseStarter.setInitialProperties(p);
		context = EclipseStarter.startup(new String[] { "-data", workspace.toString() }, null);
		appThread = new Thread(() -> {
		}, "application");
	}

	public Path workspace() {
		return workspace;
	}

	public BundleContext context() {
		return context;
	}

	/** The application's exit value once it has ended, else null. */
	public Object exitValue() {
		return exit.get();
	}

	public Throwable failure() {
		return failure.get();
	}

	public Bundle bundle(String symbolicName) {
		for (Bundle b : context.getBundles())
			if (b.getSymbolicName().equals(symbolicName))
				return b;
		return null;
	}

	/** Loads a class as the program sees it (through the program bundle). */
	public Class<?> load(String className) throws ClassNotFoundException {
		return bundle("com.adobe.flexbuilder.program").loadClass(className);
	}

	/** Waits until the workbench runs and has a window; false on timeout or when the application ended. */
	public boolean awaitWorkbenchWindow(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && appThread.isAlive()) {
			Class<?> ui = load("org.eclipse.ui.PlatformUI");
			if ((Boolean) ui.getMethod("isWorkbenchRunning").invoke(null)) {
				Object wb = ui.getMethod("getWorkbench").invoke(null);
				Integer n = onUiThread(() -> ((Object[]) call(wb, "getWorkbenchWindows")).length);
				if (n != null && n > 0)
					return true;
			}
			Thread.sleep(250);
		}
		return false;
	}

	/** Runs the callable on the workbench's UI thread and returns its result. */
	public <T> T onUiThread(Callable<T> c) throws Exception {
		Object wb = load("org.eclipse.ui.PlatformUI").getMethod("getWorkbench").invoke(null);
		Object display = call(wb, "getDisplay");
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		Runnable r = () -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				error.set(e);
			}
		};
		display.getClass().getMethod("syncExec", Runnable.class).invoke(display, r);
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Calls a public no-argument or argument method by name (first match on name and arity). */
	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		throw new NoSuchMethodException(target.getClass().getName() + "." + name);
	}
}
