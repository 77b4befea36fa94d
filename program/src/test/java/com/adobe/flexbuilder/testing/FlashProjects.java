package com.adobe.flexbuilder.testing;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Projects on a Flash SDK for the tests of the build jobs. A Flash SDK is an SDK without the Flex
 * framework: here the test SDK folder (TestProjects) copied without frameworks/libs/framework.swc,
 * installed as the program's default SDK. The program builds the projects of a Flash SDK with the
 * served compiler model (ASItemBuilder and FlexLibraryItemBuilder pick the new-generation builders
 * where BuilderUtils.isLegacyCompilerDisabled), so their builds write real SWF and SWC files.
 * <p>
 * The builds run before the UI plug-in's licence check, which cancels every build once it has
 * refused: the workspace does not build automatically (the tests build as Project > Build does)
 * and the projects copy no non-embedded files to their output folder, the one build step that
 * loads the UI plug-in (it reads the UI plug-in's exclusion preferences), whose start runs the check.
 * The steps run inside the runtime through host.BuildHost.
 */
public final class FlashProjects
{
	public static final String SDK_NAME = "Test Flash SDK";

	private static Path sdk;

	private FlashProjects()
	{
	}

	/** Installs the Flash SDK as the default SDK (made on first use); its status message ("OK" when valid). */
	public static synchronized String installSdk() throws Exception
	{
		// The SDK copy and the autoBuild switch happen once per test run; the method is
		// synchronized for that.
		if (sdk == null)
		{
			Path flex = TestProjects.sdkFolder();
			Path target = Files.createTempDirectory("sdks").resolve("flash_sdk");
			try (Stream<Path> files = Files.walk(flex))
			{
				// Files.walk gives a folder before its contents, and copying a folder makes it
				// empty, so each file's folder exists when the file is copied. The walk root
				// relativizes to "", which creates the target itself.
				for (Path f : (Iterable<Path>) files::iterator)
					if (!f.endsWith("frameworks/libs/framework.swc"))
						Files.copy(f, target.resolve(flex.relativize(f).toString()));
			}
			sdk = target;
			// Turned off before any project of these tests is made, for the reason given in the
			// class comment.
			call("autoBuild", false);
		}
		// Installed again on every call, so each project is made with this SDK as the default.
		for (Method m : RunningProgram.get().hostClass("ProjectsHost").getMethods())
			if (m.getName().equals("installSdk"))
				return (String) m.invoke(null, SDK_NAME, sdk.toString());
		throw new NoSuchMethodException("installSdk");
	}

	/** A new ActionScript project (main application class in the project folder) on the Flash SDK. */
	public static Object project(String name) throws Exception
	{
		installSdk();
		return call("flashProject", name);
	}

	/** A new library project (all classes of the project folder included) on the Flash SDK. */
	public static Object library(String name) throws Exception
	{
		installSdk();
		return call("flashLibraryProject", name);
	}

	/** A file of a workspace project, on disk. */
	public static Path file(String project, String path) throws Exception
	{
		return RunningProgram.get().workspace().resolve(project).resolve(path);
	}

	/** Calls the host.BuildHost method of that name (and number of arguments) on this thread. */
	public static Object call(String name, Object... args) throws Exception
	{
		// The method is matched by name and argument count only, not by types, and the first match
		// is called.
		for (Method m : RunningProgram.get().hostClass("BuildHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return m.invoke(null, args);
		throw new NoSuchMethodException(name);
	}

	/** Calls the method of that name of the host class (BuildHost, WizardsHost) on the UI thread. */
	public static Object ui(String type, String name, Object... args) throws Exception
	{
		for (Method m : RunningProgram.get().hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return RunningProgram.get().onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}
}
