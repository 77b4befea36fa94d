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
 * A web application project on a Flex 4 SDK with Spark: the test SDK (TestProjects) with the
 * Spark test library and its namespace (sdks/spark_app_4.6.0: spark.swc, spark-manifest.xml and a
 * flex-config.xml naming it) laid over a copy of it.
 */
final class SparkProject
{
	static final String SDK = "Spark Test SDK 4.6.0";

	private SparkProject()
	{
	}

	/**
	 * Makes the project (the IProject of the runtime) with its main application at the project
	 * root. The user has switched off Project > Build Automatically first: a build of the project
	 * starts the program's UI plug-in (its builder asks that plug-in's file exclusion list), whose
	 * licence check refuses and closes the editors; with it off the editors open before that
	 * check has run, as in the design view tests.
	 */
	static Object create(String name) throws Exception
	{
		workbench();
		ui(() -> {
			Object workspace = callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace");
			Object description = call(workspace, "getDescription");
			call(description, "setAutoBuilding", false);
			call(workspace, "setDescription", description);
			return null;
		});
		TestProjects.installSdk();
		Path sdk = Files.createTempDirectory("sparkapp").resolve("flex_sdk_4.6.0");
		for (Path from : new Path[] { TestProjects.sdkFolder(), Paths.get("src/test/resources/sdks/spark_app_4.6.0").toAbsolutePath() })
		{
			try (Stream<Path> files = Files.walk(from))
			{
				for (Path f : (Iterable<Path>) files::iterator)
				{
					Path to = sdk.resolve(from.relativize(f).toString());
					if (!Files.isDirectory(to))
						Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// installed after the test SDK, so it is the default SDK the new project takes
		for (Method m : RunningProgram.get().hostClass("ProjectsHost").getMethods())
			if (m.getName().equals("installSdk"))
				assertEquals("OK", m.invoke(null, SDK, sdk.toString()));
		return TestProjects.flexProject(name);
	}
}
