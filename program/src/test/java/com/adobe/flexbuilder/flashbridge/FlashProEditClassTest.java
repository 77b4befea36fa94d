package com.adobe.flexbuilder.flashbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The authoring tool asks the IDE to edit a class of an FLA (its message, delivered where
 * the bridge delivers the tool's messages): for an FLA of no project the FLA project wizard opens
 * on it; Finish makes the project, and on the tool's answer the class wizard opens for the class.
 */
class FlashProEditClassTest
{
	@Test
	void theToolsEditClassMessageOpensTheWizardsForTheFlaAndItsClass() throws Exception
	{
		// the user's Flex SDK (the projects' compiler settings come from it)
		TestProjects.installSdk();
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui("com.adobe.flexbuilder.flashbridge.inside.FlashBridgeSteps", "editClass");
		// a message missing its parameters opens nothing
		assertEquals(List.of("0", "FlashProProjectWizardPage true true Choose the target FLA file and the location of the new project.", "true"),
				seen.subList(0, 3), seen.toString());
		assertTrue(seen.get(3).contains("game") && seen.get(3).contains("Hero") && seen.get(3).contains("flash.display.MovieClip"), seen.toString());
		assertEquals("true 1", seen.get(4), seen.toString());
	}
}
