package com.adobe.flexbuilder.testing;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Test harness: starts the program's platform (the runtime the build assembled in target/eclipse,
 * the bundles of its config.ini) inside this JVM, once per test run. The standalone application
 * does not run: it ends the process at its licence check (the licence manager refuses), which
 * would end the test run too. No product is set either, so the program runs as plug-ins in a host
 * platform: they activate on demand. A UI thread with the display runs from the start; tests that
 * need a workbench ask for it ({@link #awaitWorkbenchWindow(long)}), and it is started on that
 * display with a plain advisor (see host.WorkbenchHost), as a host workbench runs the program's
 * plug-ins. Program classes live in the OSGi runtime, so tests reach them by name through
 * {@link #load(String)} and reflection.
 */
public final class RunningProgram {

	/** The classes of this package run inside the runtime, defined there by {@link Inside}. */
	private static final String HOST_PACKAGE = "com.adobe.flexbuilder.testing.host.";

	/**
	 * One platform per JVM: EclipseStarter runs one framework, so every test shares this instance.
	 */
	private static RunningProgram instance;

	private final BundleContext context;
	private final Path workspace;
	private final Object host;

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
		// The configuration area is a new temporary folder, so relative reference:file: entries
		// are made absolute under plugins. For example, "reference:file:a.jar@4:start" becomes
		// "reference:file:<plugins>/a.jar@4:start". Entries without that prefix are kept as they
		// are.
		String bundles = Arrays.stream(ini.getProperty("osgi.bundles").split(","))
				.map(b -> b.replace("reference:file:", "reference:file:" + plugins + "/"))
				.collect(Collectors.joining(","));
		workspace = Files.createTempDirectory("workspace");
		// the user has answered the UI plug-in's start-up offer of the localized help download with
		// "Do not ask again" (LocalizedHelpTest takes that back), else it would wait over every workbench
		Path settings = Files.createDirectories(workspace.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings"));
		Files.writeString(settings.resolve("com.adobe.flexbuilder.ui.prefs"), "UIPlugin.DownloadLocalizedHelp=true\n");
		Path config = Files.createTempDirectory("configuration");
		Map<String, String> p = new HashMap<>();
		p.put("osgi.install.area", eclipse.toUri().toString());
		p.put("osgi.configuration.area", config.toUri().toString());
		p.put("osgi.instance.area", workspace.toUri().toString());
		p.put("osgi.bundles", bundles);
		p.put("osgi.bundles.defaultStartLevel", "4");
		p.put("eclipse.consoleLog", "true");
		// Cached bundle state is dropped at start, so each run resolves the bundles of config.ini
		// afresh.
		p.put("osgi.clean", "true");
		p.put("osgi.noShutdown", "false");
		// The platform runs without the standalone application, and without the standalone product.
		p.put("eclipse.ignoreApp", "true");
		// Must come before startup, which reads these properties.
		EclipseStarter.setInitialProperties(p);
		// a secure storage of this run's own, new on every machine (not the one in the user's home)
		context = EclipseStarter.startup(new String[] { "-data", workspace.toString(),
				"-eclipse.keyring", config.resolve("secure_storage").toString() }, null);
		// The program bundle's loader becomes the parent of the host classes, so they link against
		// the program's classes as the program sees them.
		ClassLoader programLoader = bundle("com.adobe.flexbuilder.program").adapt(BundleWiring.class).getClassLoader();
		host = new Inside(programLoader).loadClass(HOST_PACKAGE + "WorkbenchHost")
				.getConstructor().newInstance();
	}

	public Path workspace() {
		return workspace;
	}

	public BundleContext context() {
		return context;
	}

	/** The last error thrown on the UI thread and not handled there, else null. */
	public Throwable failure() throws Exception {
		return (Throwable) call(host, "getFailure");
	}

	public Bundle bundle(String symbolicName) {
		// Linear search by symbolic name; null when no bundle of that name is installed.
		for (Bundle b : context.getBundles())
			if (b.getSymbolicName().equals(symbolicName))
				return b;
		return null;
	}

	/** Loads a class as the program sees it (through the program bundle). */
	public Class<?> load(String className) throws ClassNotFoundException {
		return bundle("com.adobe.flexbuilder.program").loadClass(className);
	}

	/** A harness class of the host package, defined inside the runtime like WorkbenchHost (see Inside). */
	public Class<?> hostClass(String simpleName) throws ClassNotFoundException {
		// Loaded through WorkbenchHost's loader, so every host class is defined by the same Inside
		// and shares its types.
		return host.getClass().getClassLoader().loadClass(HOST_PACKAGE + simpleName);
	}

	/** The display of the UI thread (an org.eclipse.swt.widgets.Display of the runtime). */
	public Object display() throws Exception {
		return call(host, "getDisplay");
	}

	/**
	 * Starts the workbench, if not yet started, and waits until it has a window; false on timeout
	 * or when the workbench ended.
	 */
	public boolean awaitWorkbenchWindow(long millis) throws Exception {
		return awaitWorkbenchWindow(millis, null);
	}

	/**
	 * As {@link #awaitWorkbenchWindow(long)}; a workbench not yet started is started with the
	 * program's workbench advisor of that class name (null: the plain advisor of a host).
	 */
	public boolean awaitWorkbenchWindow(long millis, String advisorClass) throws Exception {
		// The workbench is started only when not yet started; the advisor name matters only on
		// that first start.
		call(host, "startWorkbench", advisorClass);
		long end = System.currentTimeMillis() + millis;
		// A non-null workbench result means the workbench has ended, and the wait gives false at
		// once. Otherwise it polls every 250 ms.
		while (System.currentTimeMillis() < end && call(host, "getWorkbenchResult") == null) {
			if ((Boolean) call(host, "hasWorkbenchWindow"))
				return true;
			Thread.sleep(250);
		}
		return false;
	}

	/** Runs the callable on the UI thread and returns its result. */
	@SuppressWarnings("unchecked")
	public <T> T onUiThread(Callable<T> c) throws Exception {
		return (T) call(host, "syncExec", c);
	}

	/** Calls a public no-argument or argument method by name (first match on name, arity and argument types). */
	public static Object call(Object target, String name, Object... args) throws Exception {
		// getMethods gives public methods only, including inherited ones. setAccessible lets a
		// public method of a non-public runtime class be invoked.
		for (Method m : target.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length && accepts(m.getParameterTypes(), args)) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		throw new NoSuchMethodException(target.getClass().getName() + "." + name);
	}

	/** False when an argument can't be passed to its parameter (an overload of another type). */
	private static boolean accepts(Class<?>[] types, Object[] args) {
		for (int i = 0; i < types.length; i++)
			if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i]))
				return false;
		return true;
	}

	/**
	 * Defines the harness classes that run inside the runtime (HOST_PACKAGE) from this test class
	 * path; every other class comes from the program bundle, as the program sees it.
	 */
	private static final class Inside extends ClassLoader {

		Inside(ClassLoader programLoader) {
			super(programLoader);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Parent first for everything outside the host package, so those classes are the
			// program bundle's own.
			if (!name.startsWith(HOST_PACKAGE))
				return super.loadClass(name, resolve);
			// The per-name lock and findLoadedClass keep a class from being defined twice, which
			// defineClass would refuse.
			synchronized (getClassLoadingLock(name)) {
				Class<?> c = findLoadedClass(name);
				if (c == null) {
					String resource = name.replace('.', '/') + ".class";
					// The bytes come from this test class path, but the class is defined here, so
					// it resolves its other classes through the program bundle.
					try (InputStream in = RunningProgram.class.getClassLoader().getResourceAsStream(resource)) {
						if (in == null)
							throw new ClassNotFoundException(name);
						byte[] bytes = in.readAllBytes();
						c = defineClass(name, bytes, 0, bytes.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
				if (resolve)
					resolveClass(c);
				return c;
			}
		}
	}
}
