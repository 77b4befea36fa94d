package com.adobe.flexbuilder.exportimport.releaseversion;

import static com.adobe.flexbuilder.testing.FlashProjects.call;
import static com.adobe.flexbuilder.testing.FlashProjects.file;
import static com.adobe.flexbuilder.testing.FlashProjects.ui;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.FlashProjects;
import com.adobe.flexbuilder.testing.RunningProgram;

import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/**
 * Export Release Build from behind the licence gate: File > Export > Release Build on an
 * ActionScript project of a Flash SDK, before the UI plug-in's licence check has run (see
 * testing.FlashProjects); the release build compiles with the served compiler model and the view
 * source of the files chosen in the wizard's source file dialog is published. Runs in the
 * surefire execution "sdk-tools-tests" (program/pom.xml): the builder is loaded through the SDK's
 * class loader.
 */
class SdkToolsTest {

	/** OK of the source file dialog refused once (no output folder), then a file left out. */
	@Test
	void aSourceFileLeftOutAfterARefusedOkIsNotPublished() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		FlashProjects.project("Release3");
		call("write", "Release3", "util/Helper.as", "package util {\npublic class Helper {\n}\n}\n");
		call("write", "Release3", "Release3.as", "package {\nimport flash.display.Sprite;\npublic class Release3 extends Sprite {\n}\n}\n");
		ui("BuildHost", "openExportWizard", "Release3");
		ui("WizardsHost", "type", 0, "bin-release");
		assertTrue((Boolean) ui("WizardsHost", "tick", call("projectUiString", "ExportReleaseVersionWizard.publishSourceASProjectButtonText")));
		ui("BuildHost", "answerPublishDialogAfterRefusedOk", (Object) new String[] { "Helper.as" });
		assertTrue((Boolean) ui("WizardsHost", "click", call("projectUiString", "ExportReleaseVersionWizard.chooseSourceFiles")));
		assertTrue(String.valueOf(ui("WizardsHost", "messages")).contains((String) call("projectUiString", "PublishDialog.NoOutputFolder")));
		boolean closed = (Boolean) ui("WizardsHost", "finish");
		assertTrue(closed, String.valueOf(ui("WizardsHost", "messages")));
		assertTrue(Files.exists(file("Release3", "bin-release/srcview/source/Release3.as")));
		assertFalse(Files.exists(file("Release3", "bin-release/srcview/source/util/Helper.as")));
	}

	@SuppressWarnings("unchecked")
	@Test
	void exportReleaseBuildWritesTheReleaseSwfAndPublishesTheChosenSourceFiles() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		FlashProjects.project("Release2");
		call("write", "Release2", "util/Helper.as", "package util {\npublic class Helper {\n  public static function twice(n:int):int { return n * 2; }\n}\n}\n");
		call("write", "Release2", "Release2.as", "package {\nimport flash.display.Sprite;\nimport util.Helper;\n"
				+ "public class Release2 extends Sprite {\n  public function Release2() {\n    Helper.twice(2);\n  }\n}\n}\n");
		ui("BuildHost", "openExportWizard", "Release2");
		// an empty export folder is refused
		ui("WizardsHost", "type", 0, "");
		assertFalse((Boolean) ui("WizardsHost", "canFinish"));
		ui("WizardsHost", "type", 0, "bin-release");
		assertTrue((Boolean) ui("WizardsHost", "click", call("projectUiString", "ExportReleaseVersionWizard.publishSourceASProjectButtonText")));
		// the source files: the second class left out
		ui("BuildHost", "answerPublishDialog", (Object) new String[] { "Helper.as" });
		assertTrue((Boolean) ui("WizardsHost", "click", call("projectUiString", "ExportReleaseVersionWizard.chooseSourceFiles")));
		List<String> tree = (List<String>) RunningProgram.get().hostClass("BuildHost").getField("PUBLISH_TREE").get(null);
		assertTrue(tree.contains("  Helper.as -") && tree.contains("Release2.as"), tree.toString());
		boolean closed = (Boolean) ui("WizardsHost", "finish");
		assertTrue(closed, String.valueOf(ui("WizardsHost", "messages")));

		List<String> swf = (List<String>) call("swf", file("Release2", "bin-release/Release2.swf").toString());
		assertTrue(swf.containsAll(List.of("top=Release2", "debug=false", "util:Helper")), swf.toString());
		assertTrue(Files.exists(file("Release2", "bin-release/srcview/source/Release2.as")));
		assertFalse(Files.exists(file("Release2", "bin-release/srcview/source/util/Helper.as")));
		assertTrue(Files.readString(file("Release2", "bin-release/srcview/index.html")).contains("source/Release2.as"));
		try (ZipFile zip = new ZipFile(file("Release2", "bin-release/srcview/Release2.zip").toFile())) {
			List<String> names = zip.stream().map(e -> e.getName()).toList();
			assertTrue(names.toString().contains("Release2.as") && !names.toString().contains("Helper.as"), names.toString());
		}
	}
}
