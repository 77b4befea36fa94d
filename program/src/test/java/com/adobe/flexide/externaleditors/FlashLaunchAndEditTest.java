package com.adobe.flexide.externaleditors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J170/J173: handing documents to the animation authoring tool (the unreachable tool is in
 * FlashBridgeJobsTest): answers of the tool reach the listeners of their
 * document.
 */
class FlashLaunchAndEditTest
{
	@Test
	void answersReachTheListenersOfTheirDocumentOnly()
	{
		List<String> heard = new ArrayList<String>();
		FlashLaunchAndEdit launcher = FlashLaunchAndEdit.getInstance();
		launcher.registerFlashListener("/p/Button.fla", (code, fla, cls, mxml) -> heard.add(code + " " + fla + " " + cls));
		launcher.handleBridgeTalkMessage("flash-11.0", "0;/p/Button.fla;MyButton;/p/Main.mxml");
		launcher.handleBridgeTalkMessage("flash-11.0", "0;/p/Other.fla;Other;/p/Main.mxml");
		launcher.handleBridgeTalkMessage("flashcatalyst-1.5", "0;/p/Button.fla;MyButton;/p/Main.mxml");
		launcher.handleBridgeTalkMessage("flash-11.0", "not an answer");
		assertEquals(List.of("0 /p/Button.fla MyButton"), heard);
	}

	@Test
	void urlsBecomeUrisAndPlainPathsDoNot()
	{
		assertEquals("/x/movie.swf", FlashLaunchAndEdit.getInstance().getURIForURLString("file:/x/movie.swf").getPath());
		assertNull(FlashLaunchAndEdit.getInstance().getURIForURLString("assets/movie.swf"));
		assertTrue(ExternalEditorsPlugin.fixURI("file:/C:/x.swf").startsWith("file:///C|"));
	}
}
