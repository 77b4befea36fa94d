package com.adobe.flexbuilder.flashbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Projects linked to the animation authoring tool, started as the user starts
 * them (File > New wizard, the project's context menu, the toolbar commands, the project's
 * properties, a build). The tool is the BridgeTalk stand-in of an installed, running tool: it
 * answers the IDE's scripts and makes no movie.
 */
class FlashBridgeJobsTest
{
	private static final String STEPS = "com.adobe.flexbuilder.flashbridge.inside.FlashBridgeSteps";
	private static final String NO_FLA = "Enter the path of an existing .fla or .xfl file. false";

	/** The user's Flex SDK (the projects' compiler settings, such as their locale, come from it). */
	@BeforeAll
	static void sdk() throws Exception
	{
		TestProjects.installSdk();
	}

	@SuppressWarnings("unchecked")
	private static List<String> steps(String method, Object... args) throws Exception
	{
		return (List<String>) InProgram.ui(STEPS, method, args);
	}

	@Test
	void theFlaProjectWizardRefusesAMissingFlaAndLinksTheNewProjectToTheFlaOnTheToolsAnswer() throws Exception
	{
		List<String> seen = steps("newFlaProject");
		assertEquals(List.of("Choose the target FLA file and the location of the new project.", "Enter the path of an existing .fla or .xfl file. false",
				"true Choose the target FLA file and the location of the new project.", "true", "1", "Game.fla #0"), seen.subList(0, 6), seen.toString());
		assertTrue(seen.get(6).contains("getFLABuildPaths"), seen.toString());
		// the tool's answer (the FLA's build paths) made the FLA's folder the project's source folder
		assertEquals("true true", seen.get(7), seen.toString());
	}

	@Test
	void theNatureIsAddedToAnActionScriptProjectThroughItsWizard() throws Exception
	{
		List<String> seen = steps("addNature", "Movie", "FlexApp");
		// a Flex project has other natures: the command is off
		assertEquals(List.of("false", "Add Flash Pro Nature true", NO_FLA, "true Choose the target FLA file of the project.", "1"), seen.subList(0, 5),
				seen.toString());
		assertTrue(seen.get(5).contains("getFLABuildPaths"), seen.toString());
		assertEquals(List.of("true true", "Remove Flash Pro Nature"), seen.subList(6, 8), seen.toString());
	}

	@Test
	void aProjectWhoseNameHoldsAnApostropheIsLinkedToItsFlaOnTheToolsAnswer() throws Exception
	{
		List<String> seen = steps("addNature", "Bob's Movie", "FlexApp");
		assertEquals("true true", seen.get(6), seen.toString());
	}

	@Test
	void anAnswerOfTheToolAboutAHandedDocumentReachesTheDocumentsListenerPastTheBridgePlugIn() throws Exception
	{
		List<String> heard = steps("documentAnswer", "/p/Button.fla", "0;/p/Button.fla;MyButton;/p/Main.mxml");
		assertEquals(List.of("0 /p/Button.fla MyButton"), heard);
	}

	@Test
	void theMovieCommandsAskTheToolToTestDebugAndPublishAndAMissingFlaIsTold() throws Exception
	{
		List<String> seen = steps("movieCommands", "Plain", "Reel");
		assertEquals(List.of("TestMovie false true [publishMovie, testMovie] false", "DebugMovie false true [publishMovie, debugMovie] false",
				"Publish false true [publishMovie] false", "The target FLA file Reel.fla cannot be found.", "[]"), seen);
	}

	@Test
	void theFlaPropertiesSetTheDefaultAndABuildOfAClassPublishesThroughTheTool() throws Exception
	{
		List<String> seen = steps("flaProperties", "Scene");
		assertEquals(List.of("Main.fla true", "Other.fla true", "notes.txt false", "2 true", "true", "Main.fla;Other.fla #1", "[]",
				"[publishMovie] true"), seen);
	}
}
