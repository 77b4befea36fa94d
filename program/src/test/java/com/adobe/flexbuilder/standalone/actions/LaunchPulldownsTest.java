package com.adobe.flexbuilder.standalone.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The standalone application's launch action set (the Run and Debug pull-downs listing the
 * project's applications, the Run menu's item for the current file), shown as its Flash
 * perspectives show it, on files selected in the Project Explorer.
 */
class LaunchPulldownsTest
{
	@Test
	void thePulldownsListTheApplicationsAndRunApplicationLaunchesTheSelectedFile() throws Exception
	{
		InProgram.workbench();
		TestProjects.flexProject("Pulldown1");
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui("com.adobe.flexbuilder.standalone.actions.inside.LaunchPulldownSteps",
				"useTheLaunchActions", "Pulldown1", "Plain1", "Second.mxml");
		System.out.println("launch actions: " + seen);
		// a file of a plain project: nothing to launch, the pull-down offers the launch dialog only
		assertEquals("notes.txt: false, false Run Application, [Other...]", seen.get(0));
		// the Flex project's files: its two applications; Run Application only on an MXML file
		assertEquals("styles.css: true, false Run Application, [Pulldown1, Second, , Other...]", seen.get(1));
		assertEquals("Draft.mxml: true, true Run Pulldown1, [Pulldown1, Second, , Other...]", seen.get(2));
		assertEquals("Second.mxml: true, true Run Second, [Pulldown1, Second, , Other...]", seen.get(3));
		// Draft is no application and cannot be made one: the action's error; Second is launched
		assertEquals("Draft.mxml prompts [Cannot Launch] application false", seen.get(4));
		assertEquals("Second.mxml prompts [Flash Player Security Warning] application true", seen.get(5));
		assertTrue(seen.subList(6, seen.size()).stream().anyMatch(c -> c.startsWith("configuration ") && c.contains("Second")), seen.toString());
	}
}
