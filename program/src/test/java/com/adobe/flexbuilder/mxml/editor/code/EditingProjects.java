package com.adobe.flexbuilder.mxml.editor.code;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.workbench;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Web application projects (the IProject of the runtime, main application at the project root)
 * for the editing tests. Before making one the user switches off Project > Build Automatically:
 * a build of the project starts the program's UI plug-in (its builder asks that plug-in's file
 * exclusion list), whose licence check refuses and closes the editors; with it off the editors
 * open before that check has run, as in the design view tests.
 */
final class EditingProjects
{
	static final String SPARK_SDK = "Spark Test SDK 4.6.0";
	static final String FLEX3_SDK = "Flex 3.6";

	private EditingProjects()
	{
	}

	/**
	 * Must run before the SDK and the project are made, so that no build starts and the licence
	 * check does not run. The workspace description only takes effect once it is set back.
	 */
	private static void buildManually() throws Exception
	{
		workbench();
		ui(() -> {
			Object workspace = callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace");
			Object description = call(workspace, "getDescription");
			call(description, "setAutoBuilding", false);
			call(workspace, "setDescription", description);
			return null;
		});
	}

	/** A copy of the folders, the later ones laid over the earlier. */
	private static Path copy(String name, Path... from) throws Exception
	{
		// Each call gets a fresh temp folder, so the later SDK folders never share files. The name
		// becomes the SDK folder's last segment.
		Path sdk = Files.createTempDirectory("sdk").resolve(name);
		for (Path dir : from)
		{
			try (Stream<Path> files = Files.walk(dir))
			{
				for (Path f : (Iterable<Path>) files::iterator)
				{
					Path to = sdk.resolve(dir.relativize(f).toString());
					// Files.walk lists a folder before its contents, and copying a folder creates
					// an empty one, so parents exist before their files. The walk's first entry,
					// dir itself, relativizes to empty and creates sdk. A folder already made by
					// an earlier layer is skipped. A later layer's file replaces an earlier one.
					if (!Files.isDirectory(to))
						Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return sdk;
	}

	/** Adds the SDK to the installed SDKs (as the SDK preference page does) and makes it the default; its status. */
	private static Object installSdk(String name, Path location) throws Exception
	{
		// Takes the first method named installSdk, whatever its parameter count, and calls it on
		// this thread with the name and location.
		for (Method m : RunningProgram.get().hostClass("ProjectsHost").getMethods())
			if (m.getName().equals("installSdk"))
				return m.invoke(null, name, location.toString());
		throw new NoSuchMethodException("installSdk");
	}

	/**
	 * A project on a Flex 4 SDK with Spark: the test SDK (TestProjects) with the Spark test
	 * library and its namespace (sdks/spark_app_4.6.0: spark.swc, spark-manifest.xml and a
	 * flex-config.xml naming it) laid over a copy of it.
	 */
	static Object spark(String name) throws Exception
	{
		// Comes first, before any SDK or project exists.
		buildManually();
		TestProjects.installSdk();
		// installed after the test SDK, so it is the default SDK the new project takes
		assertEquals("OK", installSdk(SPARK_SDK, copy("flex_sdk_4.6.0", TestProjects.sdkFolder(), Paths.get("src/test/resources/sdks/spark_app_4.6.0").toAbsolutePath())));
		return TestProjects.flexProject(name);
	}

	/** A project on the small Flex 3 SDK of the test data (sdks/flex_sdk_3.6.0), whose design view is the version 3 one. */
	static Object flex3(String name) throws Exception
	{
		buildManually();
		installSdk(FLEX3_SDK, copy("flex_sdk_3.6.0", Paths.get("src/test/resources/sdks/flex_sdk_3.6.0").toAbsolutePath()));
		// Creates the Flex 3 project and returns its IProject.
		return call(callStatic("com.adobe.flexbuilder.project.FlexProjectManager", "createSimpleFlex3Project", name, null, null), "getProject");
	}
}
