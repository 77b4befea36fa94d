package com.adobe.flexbuilder.exportimport;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The headless release export from an Ant script: the program's exportReleaseBuild task
 * run by Ant in the program's runtime (no workbench, as the Ant runner application runs it) on a
 * project made on the test SDK. The task is a premium feature: with the licence refused it stops
 * the build with that message before anything is exported (licence rule, stays in force).
 */
class AntReleaseExportTest {

	@Test
	void exportReleaseBuildTaskStopsTheAntBuildWhileThePremiumFeaturesAreRefused() throws Exception {
		RunningProgram program = RunningProgram.get();
		TestProjects.flexProject("AntRelease1");
		String result = null;
		for (Method m : program.hostClass("JobsHost").getMethods())
			if (m.getName().equals("ant"))
				result = (String) m.invoke(null, "exportReleaseBuild", "com.adobe.flexbuilder.exportimport.ant.ExportReleaseBuildTask",
						new String[] { "project", "AntRelease1", "destdir", "bin-release" });
		assertTrue(result != null && result.contains("Premium"), String.valueOf(result));
		assertFalse(Files.exists(program.workspace().resolve("AntRelease1/bin-release")));
	}

	@Test
	void buildFileWithTheExportReleaseBuildTaskStopsWhileThePremiumFeaturesAreRefused() throws Exception {
		RunningProgram program = RunningProgram.get();
		TestProjects.flexProject("AntRelease2");
		java.nio.file.Path buildFile = Files.createTempDirectory("ant").resolve("build.xml");
		Files.writeString(buildFile, "<project name=\"release\" default=\"export\">\n <target name=\"export\">\n"
				+ "  <exportReleaseBuild project=\"AntRelease2\" destdir=\"bin-release\"/>\n </target>\n</project>\n");
		String result = null;
		for (Method m : program.hostClass("JobsHost").getMethods())
			if (m.getName().equals("antScript"))
				result = (String) m.invoke(null, buildFile.toString());
		assertTrue(result != null && result.contains("Premium"), String.valueOf(result));
		assertFalse(Files.exists(program.workspace().resolve("AntRelease2/bin-release")));
	}
}
