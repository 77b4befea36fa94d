package com.adobe.flexide.externaleditors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.ui.InProgram;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Handing documents to the animation authoring tool. The BridgeTalk stand-in is an
 * installed, running tool, so the check that it can be reached passes; answers of the tool reach
 * the listeners of their document.
 */
class FlashLaunchAndEditTest
{
	private static final String STEPS = "com.adobe.flexide.externaleditors.inside.LaunchAndEditSteps";

	@SuppressWarnings("unchecked")
	private static List<String> steps(String method, Object... args) throws Exception
	{
		return (List<String>) InProgram.run(STEPS, method, args);
	}

	@Test
	void theInstalledAuthoringToolIsReached() throws Exception
	{
		List<String> seen = steps("reachTheTool");
		assertEquals("reached", seen.get(0), seen.toString());
	}

	@Test
	void answersReachTheListenersOfTheirDocumentOnly() throws Exception
	{
		List<String> heard = steps("answers", "/p/Button.fla", new String[] { "flash-11.0", "0;/p/Button.fla;MyButton;/p/Main.mxml",
				"flash-11.0", "0;/p/Other.fla;Other;/p/Main.mxml", "flashcatalyst-1.5", "0;/p/Button.fla;MyButton;/p/Main.mxml",
				"flash-11.0", "not an answer" });
		assertEquals(List.of("0 /p/Button.fla MyButton"), heard);
	}

	@Test
	void urlsBecomeUrisAndPlainPathsDoNot() throws Exception
	{
		List<String> seen = steps("uris", (Object) new String[] { "file:/x/movie.swf", "assets/movie.swf", "file:/C:/x.swf" });
		assertEquals(List.of("/x/movie.swf", "null"), seen.subList(0, 2), seen.toString());
		assertTrue(seen.get(3).startsWith("file:///C|"), seen.toString());
	}
}
