package com.adobe.flexbuilder.multisdk.compiler;

import static com.adobe.flexbuilder.testing.FlashProjects.call;
import static com.adobe.flexbuilder.testing.FlashProjects.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.FlashProjects;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/**
 * Building projects from behind the licence gate: Project > Build on projects of a Flash
 * SDK, whose builders (FlexIncrementalBuilder, ASItemBuilder, FlexLibraryItemBuilder: the
 * new-generation builders) compile with the served compiler model, before the UI plug-in's
 * licence check has run (see testing.FlashProjects). Runs in the surefire execution
 * "sdk-tools-tests" (program/pom.xml): the builders are loaded through the SDK's class loader.
 */
class SdkToolsTest {

	private static final int FULL_BUILD = 6, INCREMENTAL_BUILD = 10; // IncrementalProjectBuilder's kinds

	@SuppressWarnings("unchecked")
	@Test
	void buildWritesTheLibrarySwcAndTheApplicationAndModuleSwfsAndMarksASyntaxErrorUntilItIsFixed() throws Exception {
		assertEquals("OK", FlashProjects.installSdk());
		FlashProjects.library("BuildLib1");
		call("write", "BuildLib1", "lib/A.as", "package lib {\npublic class A {\n}\n}\n");
		call("write", "BuildLib1", "lib/B.as", "package lib {\npublic class B extends A {\n}\n}\n");
		assertEquals(List.of(), call("build", "BuildLib1", FULL_BUILD));
		try (ZipFile swc = new ZipFile(file("BuildLib1", "bin/BuildLib1.swc").toFile())) {
			String catalog = new String(swc.getInputStream(swc.getEntry("catalog.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(catalog.contains("id=\"lib:A\"") && catalog.contains("id=\"lib:B\""), catalog);
		}

		// an application whose main class uses a second class, and a module
		FlashProjects.project("BuildApp1");
		String helper = "package util {\npublic class Helper {\n  public static function twice(n:int):int { return n * 2; }\n}\n}\n";
		call("write", "BuildApp1", "util/Helper.as", helper);
		call("write", "BuildApp1", "BuildApp1.as", "package {\nimport flash.display.Sprite;\nimport util.Helper;\n"
				+ "public class BuildApp1 extends Sprite {\n  public function BuildApp1() {\n    Helper.twice(2);\n  }\n}\n}\n");
		call("write", "BuildApp1", "Mod1.as", "package {\nimport flash.display.Sprite;\npublic class Mod1 extends Sprite {\n}\n}\n");
		call("addModule", "BuildApp1", "Mod1.as");
		assertEquals(List.of(), call("build", "BuildApp1", FULL_BUILD));
		List<String> app = (List<String>) call("swf", file("BuildApp1", "bin-debug/BuildApp1.swf").toString());
		assertTrue(app.containsAll(List.of("top=BuildApp1", "debug=true", "BuildApp1", "util:Helper")), app.toString());
		List<String> module = (List<String>) call("swf", file("BuildApp1", "bin-debug/Mod1.swf").toString());
		assertTrue(module.contains("top=Mod1") && !module.contains("util:Helper"), module.toString());

		// a syntax error on line 3 of the second class, then fixed
		call("write", "BuildApp1", "util/Helper.as", helper.replace("n * 2;", "n * ;"));
		List<String> problems = (List<String>) call("build", "BuildApp1", INCREMENTAL_BUILD);
		assertTrue(problems.size() == 1 && problems.get(0).startsWith("Helper.as:3: "), problems.toString());
		call("write", "BuildApp1", "util/Helper.as", helper);
		assertEquals(List.of(), call("build", "BuildApp1", INCREMENTAL_BUILD));
	}
}
