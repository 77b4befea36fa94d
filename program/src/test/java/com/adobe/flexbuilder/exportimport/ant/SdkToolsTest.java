package com.adobe.flexbuilder.exportimport.ant;

import static com.adobe.flexbuilder.testing.FlashProjects.call;
import static com.adobe.flexbuilder.testing.FlashProjects.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.FlashProjects;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The headless release export from an Ant script from behind its premium-feature check:
 * the program's exportReleaseBuild task, its attributes set as Ant sets them, runs the steps that
 * follow the check in its execute() (the check itself stays in force: AntReleaseExportTest) on an
 * ActionScript project of a Flash SDK (see testing.FlashProjects): the release build of Export Release Build,
 * with the source published. Runs in the surefire execution "sdk-tools-tests" (program/pom.xml).
 */
class SdkToolsTest {

	@SuppressWarnings("unchecked")
	@Test
	void exportReleaseBuildTaskBuildsTheReleaseAndPublishesTheSource() throws Exception {
		FlashProjects.project("AntRelease3");
		call("write", "AntRelease3", "util/Helper.as", "package util {\npublic class Helper {\n  public static function twice(n:int):int { return n * 2; }\n}\n}\n");
		call("write", "AntRelease3", "AntRelease3.as", "package {\nimport flash.display.Sprite;\nimport util.Helper;\n"
				+ "public class AntRelease3 extends Sprite {\n  public function AntRelease3() {\n    Helper.twice(2);\n  }\n}\n}\n");
		// an application the project does not have
		List<String> unknown = (List<String>) call("antReleaseBuild", (Object) new String[] { "project", "AntRelease3", "application", "Other", "destdir", "out" });
		assertFalse(unknown.get(0).equals("true") || Files.exists(file("AntRelease3", "out")), unknown.toString());

		List<String> result = (List<String>) call("antReleaseBuild", (Object) new String[] { "project", "AntRelease3", "destdir", "out", "publishsource", "true" });
		assertEquals("true", result.get(0), result.toString());
		List<String> swf = (List<String>) call("swf", file("AntRelease3", "out/AntRelease3.swf").toString());
		assertTrue(swf.containsAll(List.of("top=AntRelease3", "debug=false", "util:Helper")), swf.toString());
		assertTrue(Files.exists(file("AntRelease3", "out/srcview/source/AntRelease3.as")));
		assertTrue(Files.exists(file("AntRelease3", "out/srcview/source/util/Helper.as")));
	}
}
