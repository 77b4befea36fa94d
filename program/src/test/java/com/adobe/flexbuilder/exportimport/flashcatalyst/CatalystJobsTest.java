package com.adobe.flexbuilder.exportimport.flashcatalyst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.ui.InProgram;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The design-tool round trip from the design-tool menu: export of a project as an archive the
 * design tool opens, import of such an archive, compatibility validated on demand (editing in
 * the design tool, which builds the project on an SDK: CatalystEditTest).
 */
class CatalystJobsTest
{
	private static final String STEPS = "com.adobe.flexbuilder.exportimport.flashcatalyst.inside.CatalystSteps";

	private static final String[] FILES = { "src/Main.mxml",
			"<?xml version=\"1.0\"?>\n<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n\t<s:Button label=\"Buy\"/>\n</s:Application>\n",
			"src/Cart.as", "package {\n\tpublic class Cart {\n\t}\n}\n" };

	@SuppressWarnings("unchecked")
	private static List<String> export(String project, Path archive) throws Exception
	{
		List<String> seen = (List<String>) InProgram.ui(STEPS, "export", project, archive.resolveSibling(project + ".txt").toString(),
				archive.toString(), FILES);
		System.out.println("export for the design tool: " + seen);
		return seen;
	}

	@Test
	void theExportWritesAnArchiveOfTheProjectAfterItsQuestions() throws Exception
	{
		Path archive = Files.createTempDirectory("fc").resolve("Store.fxp");
		List<String> seen = export("Store", archive);
		// offered as soon as the workspace has a Flex project
		assertEquals("true/true", seen.get(0), seen.toString());
		// the project is picked in the page's list; a destination that is no archive name is
		// warned of, the archive's is not
		assertTrue(seen.get(2).contains("Store"), seen.toString());
		assertEquals("The archive file name should end with .fxp", seen.get(3), seen.toString());
		assertEquals(List.of("null", "true"), seen.subList(4, 6), seen.toString());
		// the build found errors (no compiler here): the export asked, Yes exports
		assertTrue(seen.stream().anyMatch(s -> s.startsWith("question Build Errors")), seen.toString());
		assertTrue(seen.contains("closed true"), seen.toString());
		String entries = seen.get(seen.size() - 1);
		assertTrue(entries.contains("src/Main.mxml") && entries.contains("src/Cart.as") && entries.contains(".project"), entries);
	}

	@SuppressWarnings("unchecked")
	@Test
	void theImportBringsBackTheProjectOfAnExportedArchive() throws Exception
	{
		Path archive = Files.createTempDirectory("fc").resolve("Basket.fxp");
		export("Basket", archive);
		List<String> seen = (List<String>) InProgram.ui(STEPS, "importArchive", "Basket",
				archive.resolveSibling("Missing.fxp").toString(), archive.toString());
		System.out.println("import from the design tool: " + seen);
		assertTrue(seen.contains("closed true"), seen.toString());
		assertTrue(seen.contains("com.adobe.flexbuilder.project.flexnature"), seen.toString());
		assertEquals("true", seen.get(seen.size() - 1), seen.toString());
	}

	@Test
	void validatingBuildsTheProjectAndMarksWhatTheDesignToolCannotOpen() throws Exception
	{
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui(STEPS, "validate", "Notes", "Shop", FILES);
		System.out.println("validate compatibility: " + seen);
		// not offered on a plain project; offered on the Flex project
		assertEquals(List.of("false", "true"), seen.subList(0, 2), seen.toString());
		// the build finds no SDK (none is installed here), so the design tool could not open it
		assertTrue(seen.stream().anyMatch(m -> m.startsWith("com.adobe.flexbuilder.project.flashcatalystprojectincompatibilityproblem ")),
				seen.toString());
	}
}
