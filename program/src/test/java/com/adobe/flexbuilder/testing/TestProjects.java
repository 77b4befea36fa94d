package com.adobe.flexbuilder.testing;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

/**
 * Projects on an SDK for tests: the small SDK folder of the test data
 * (src/test/resources/sdks/flex_sdk_4.6.0: flex-sdk-description.xml, frameworks/ with its config
 * files, manifest and libraries, lib/ with the compiler jar, templates/) is copied once to a
 * temporary folder, installed as the default SDK of the running program, and projects are made
 * through the program's project API (host.ProjectsHost, run inside the runtime). The methods
 * return the org.eclipse.core.resources.IProject of the runtime (reach it with reflection).
 */
public final class TestProjects {

	public static final String SDK_NAME = "Test SDK 4.6.0";

	private static Path sdk;

	private TestProjects() {
	}

	/** The copy of the test SDK folder (made on first use). */
	public static synchronized Path sdkFolder() throws IOException {
		// Copied once per test run; synchronized so that concurrent first calls make only one
		// copy.
		if (sdk == null) {
			Path source = Paths.get("src/test/resources/sdks/flex_sdk_4.6.0").toAbsolutePath();
			Path target = Files.createTempDirectory("sdks").resolve("flex_sdk_4.6.0");
			try (Stream<Path> files = Files.walk(source)) {
				// Files.walk gives a folder before its contents, so each file's folder exists when
				// the file is copied.
				for (Path f : (Iterable<Path>) files::iterator)
					Files.copy(f, target.resolve(source.relativize(f).toString()));
			}
			sdk = target;
		}
		return sdk;
	}

	/**
	 * The lines a tool stand-in of the test SDK copy wrote to its log beside it (bin/adl.log,
	 * lib/android/bin/adb.log: one line of arguments per start); none before its first start.
	 */
	public static List<String> toolLog(String log) throws IOException {
		Path file = sdkFolder().resolve(log);
		// An empty list, not an error, while the tool has not yet started.
		return Files.exists(file) ? Files.readAllLines(file) : List.of();
	}

	/** The same once it has at least lines lines (the tools start apart from the program), or after a minute. */
	public static List<String> toolLog(String log, int lines) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		// Polls every 100 ms for up to a minute, then returns what there is, even with fewer lines
		// than asked for.
		while (toolLog(log).size() < lines && System.currentTimeMillis() < end)
			Thread.sleep(100);
		return toolLog(log);
	}

	/** Installs the test SDK as the program's default SDK; the SDK's status message ("OK" when valid). */
	public static String installSdk() throws Exception {
		// Installed again on every call, so the test SDK is the default again after another SDK
		// took its place.
		return (String) host("installSdk", SDK_NAME, sdkFolder().toString());
	}

	/** A new web application project (main application MXML file in src/) on the test SDK. */
	public static Object flexProject(String name) throws Exception {
		installSdk();
		return host("flexProject", name);
	}

	/**
	 * A new desktop (AIR) application project on the test SDK, made as the user makes it (File &gt;
	 * New &gt; Flex Project, application type desktop: main application and its descriptor in src/);
	 * in the workbench's window, which starts the UI plug-in.
	 */
	public static void desktopProject(String name) throws Exception {
		installSdk();
		// The workbench window is made active before the wizard opens.
		wizards("window");
		wizards("openWizard", "new", "com.adobe.flexbuilder.editorcore.ui.project.wizards.newproject", null);
		wizards("type", 0, name);
		// Stops at the first step that fails; the wizard page's state becomes the message.
		if (!(Boolean) wizards("click", "Air") || !(Boolean) wizards("nextUntilFinish") || !(Boolean) wizards("finish"))
			throw new IllegalStateException((String) wizards("pageState"));
		wizards("waitForJobs");
		// the window is active again, as on a desktop once the wizard has closed
		wizards("window");
	}

	private static Object wizards(String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass("WizardsHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	/** A new ActionScript project (main application class in src/) on the test SDK. */
	public static Object actionScriptProject(String name) throws Exception {
		installSdk();
		return host("actionScriptProject", name);
	}

	/** A new component-library project on the test SDK. */
	public static Object libraryProject(String name) throws Exception {
		installSdk();
		return host("libraryProject", name);
	}

	/**
	 * The method is matched by name and argument count only, and runs on the calling thread, not
	 * the UI thread.
	 */
	private static Object host(String name, Object... args) throws Exception {
		for (Method m : RunningProgram.get().hostClass("ProjectsHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return m.invoke(null, args);
		throw new NoSuchMethodException(name);
	}
}
