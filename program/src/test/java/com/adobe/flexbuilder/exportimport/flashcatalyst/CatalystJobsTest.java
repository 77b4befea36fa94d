package com.adobe.flexbuilder.exportimport.flashcatalyst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.ui.InProgram;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J177: design-tool compatibility, validated on demand from the design-tool menu.
 */
class CatalystJobsTest
{
	@Test
	void validatingBuildsTheProjectAndMarksWhatTheDesignToolCannotOpen() throws Exception
	{
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui("com.adobe.flexbuilder.exportimport.flashcatalyst.inside.CatalystSteps",
				"validate", "Notes", "Shop", new String[] { "src/Main.mxml",
						"<?xml version=\"1.0\"?>\n<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n\t<s:Button label=\"Buy\"/>\n</s:Application>\n",
						"src/Cart.as", "package {\n\tpublic class Cart {\n\t}\n}\n" });
		System.out.println("validate compatibility: " + seen);
		// not offered on a plain project; offered on the Flex project
		assertEquals(List.of("false", "true"), seen.subList(0, 2), seen.toString());
		// the build finds no SDK (none is installed here), so the design tool could not open it
		assertTrue(seen.stream().anyMatch(m -> m.startsWith("com.adobe.flexbuilder.project.flashcatalystprojectincompatibilityproblem ")),
				seen.toString());
	}
}
