package com.adobe.flexbuilder.exportimport.flashcatalyst;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * From the design-tool menu: the design tool (the bridge's stand-in, installed and running)
 * takes the project: Edit exports and locks it, Resume takes back the archive the tool hands back,
 * Cancel unlocks. Edit builds the project on its SDK first, so this runs in the surefire execution
 * "sdk-tools-tests" (program/pom.xml), as SdkToolsTest does.
 */
class CatalystEditTest
{
	private static final String CART = "package {\n\tpublic class Cart {\n\t}\n}\n";

	private static final String CHANGED_CART = "package {\n\tpublic class Cart {\n\t\tpublic var total:Number;\n\t}\n}\n";

	@Test
	void editingInTheDesignToolLocksTheProjectResumeTakesTheChangesBackAndCancelUnlocks() throws Exception
	{
		TestProjects.flexProject("Gallery");
		// what the tool hands back: the class changed, its private data beside the main application
		String[] handedBack = { "Cart.as", CHANGED_CART, "PrivateData.mxml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<s:Group xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n\t<fx:Private/>\n</s:Group>\n" };
		@SuppressWarnings("unchecked")
		List<String> all = (List<String>) InProgram.ui("com.adobe.flexbuilder.exportimport.flashcatalyst.inside.CatalystSteps",
				"editResumeCancel", "Gallery", "Cart.as", CART, handedBack);
		System.out.println("edit in the design tool: " + all);
		List<String> seen = all.stream().filter(s -> !s.startsWith("question ")).collect(Collectors.toList());
		assertEquals(List.of(
				// Edit offered on a plain project and on the Flex project; Resume and Cancel on
				// neither while the project is here
				"offered false/true false/false false/false",
				// away: locked and closed, its archive where the tool took it
				"edited locked true open false archive true null",
				"sent true",
				// Edit (reopen), Resume and Cancel offered on the locked project only
				"offered false/true false/true false/true",
				// opening the locked project asks; dismissed, the project stays away
				"asked true locked true open false archive true null",
				// the tool's changes taken back: the project open again with the changed class
				"resumed locked false open true archive false " + CHANGED_CART,
				"edited locked true open false archive true null",
				// Cancel (from the locked project's question): open again, the class as it was
				"cancelled locked false open true archive false " + CHANGED_CART,
				"sent true true"), seen, all.toString());
	}
}
