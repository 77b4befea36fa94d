package com.adobe.flexbuilder.flashbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.flexbuilder.ui.InProgram;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J168-J170: projects linked to the animation authoring tool, started as the user starts them
 * (File > New wizard, the project's context menu). The authoring tool is not installed (the
 * BridgeTalk stand-in finds none), which the wizard tells and which keeps it from finishing.
 */
class FlashBridgeJobsTest
{
	private static final String STEPS = "com.adobe.flexbuilder.flashbridge.inside.FlashBridgeSteps";
	private static final String NOT_INSTALLED = "The authoring tool is not installed, or it cannot be reached.";

	@Test
	void theFlaProjectWizardTellsTheAuthoringToolIsMissingAndCannotFinish() throws Exception
	{
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui(STEPS, "newFlaProject", "/tmp/none.fla");
		assertEquals(List.of(NOT_INSTALLED, "false"), seen);
	}

	@Test
	void theNatureIsOfferedForActionScriptProjectsOnlyAndItsWizardNeedsTheAuthoringTool() throws Exception
	{
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui(STEPS, "addNature", "Movie", "FlexApp");
		// a Flex project has other natures: the command is off
		assertEquals("false", seen.get(0), seen.toString());
		assertEquals("Add Flash Pro Nature true", seen.get(1), seen.toString());
		assertEquals(NOT_INSTALLED, seen.get(2), seen.toString());
		assertEquals("false", seen.get(3), seen.toString());
		// nothing was added: the project still has the ActionScript nature only
		assertEquals(String.valueOf(FlashProProjectUtils.NATURE_HASASONLY), seen.get(4), seen.toString());
	}
	@Test
	void theMovieCommandsAreOffOnAProjectWithoutATargetFla() throws Exception
	{
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui(STEPS, "movieCommands", "Movie");
		assertEquals(List.of("TestMovie false", "DebugMovie false", "Publish false"), seen);
	}
}
