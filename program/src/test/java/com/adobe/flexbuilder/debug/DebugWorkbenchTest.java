package com.adobe.flexbuilder.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.ui.InProgram;
import com.adobe.flexide.mxml.core.MXMLTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The debugger's jobs in the workbench of the running program, as a user does them: the debug
 * perspective, breakpoints toggled on the ruler of a source editor and their conditions,
 * the debugger preferences, the prompts a launch raises. The steps run inside
 * the program (debug.inside.DebugSteps).
 */
class DebugWorkbenchTest
{
	private static final String STEPS = "com.adobe.flexbuilder.debug.inside.DebugSteps";

	private static final String MAIN_AS = String.join("\n", "package", "{", "\tpublic class Main", "\t{",
			"\t\tpublic function Main()", "\t\t{", "\t\t\tinit();", "\t\t}", "\t\tprivate function init():void", "\t\t{",
			"\t\t\tvar count:int = 0;", "\t\t}", "\t}", "}", "");

	@SuppressWarnings("unchecked")
	private static List<String> ui(String step, Object... args) throws Exception
	{
		return (List<String>) InProgram.ui(STEPS, step, args);
	}

	@Test
	void debugPerspectiveOpensWithTheDebuggerViews() throws Exception
	{
		List<String> shown = ui("openDebugPerspective");

		assertEquals("com.adobe.flexbuilder.debug.ui.perspectives.debug", shown.get(0));
		assertTrue(shown.containsAll(List.of("org.eclipse.debug.ui.DebugView", "org.eclipse.debug.ui.VariableView",
				"org.eclipse.debug.ui.BreakpointView", "org.eclipse.ui.console.ConsoleView")), shown.toString());
	}

	@Test
	void rulerTogglesBreakpointsOnSourceLinesAndConditionsAreRead() throws Exception
	{
		MXMLTestSupport.codeModel(); // the source editors' document provider reads the code model
		Object project = InProgram.run(STEPS, "project", "breakpoints",
				Map.of("src/Main.as", MAIN_AS, "notes.txt", "one\ntwo\nthree\n"));
		Object main = InProgram.run(STEPS, "file", project, "src/Main.as");
		Object notes = InProgram.run(STEPS, "file", project, "notes.txt");
		InProgram.ui(STEPS, "removeBreakpoints");

		Object target = InProgram.ui(STEPS, "toggle", main, new int[] { 7, 11 });
		assertEquals("com.adobe.flexbuilder.debug.ui.breakpoints.FlexToggleBreakpointsTarget", target);
		assertEquals(List.of("Main.as:11 false ", "Main.as:7 false "), InProgram.run(STEPS, "breakpoints"));

		// toggling a line that has one takes it away
		InProgram.ui(STEPS, "toggle", main, new int[] { 7 });
		assertEquals(List.of("Main.as:11 false "), InProgram.run(STEPS, "breakpoints"));

		// a file that is no source has no breakpoint target
		assertNull(InProgram.ui(STEPS, "toggle", notes, new int[] { 2 }));

		assertEquals("condition", InProgram.run(STEPS, "condition", main, 11, "count > 3 && label != 'x'"));
		assertEquals(List.of("Main.as:11 true count > 3 && label != 'x'"), InProgram.run(STEPS, "breakpoints"));
		assertEquals("assignment", InProgram.run(STEPS, "condition", main, 11, "count = 0"));
		assertTrue(((String) InProgram.run(STEPS, "condition", main, 11, "count >")).startsWith("error: "));
		assertTrue(((String) InProgram.run(STEPS, "condition", main, 11, "a # b")).startsWith("error: "));
		InProgram.ui(STEPS, "removeBreakpoints");
	}

	@Test
	void debuggerPreferencesRefuseAMissingPlayerAndStoreTheSettings() throws Exception
	{
		String page = "com.adobe.flexbuilder.debug.ui.preferences.FlexDebugPreferencePage";
		String getters = "Execute getter methods";
		List<String> missing = ui("preferencePage", page, Map.of(getters, true), "/nonexistent/flashplayerdebugger");
		assertEquals("false", missing.get(0), "OK must be disabled for a player that does not exist");
		assertTrue(!"null".equals(missing.get(1)), missing.toString());

		File player = Files.createTempFile("flashplayerdebugger", "").toFile();
		List<String> saved = ui("preferencePage", page, Map.of(getters, true), player.getPath());
		assertEquals("true", saved.get(0), saved.toString());
		assertEquals("true", InProgram.run(STEPS, "preference", "com.adobe.flexbuilder.debug", "executeGetters"));
		assertEquals(player.getPath(), InProgram.run(STEPS, "preference", "com.adobe.flexbuilder.launching.ui",
				"com.adobe.flexbuilder.launching.ui.debugStandalonePath"));

		ui("preferencePage", page, Map.of(getters, false), player.getPath());
		assertEquals("false", InProgram.run(STEPS, "preference", "com.adobe.flexbuilder.debug", "executeGetters"));
	}

	@Test
	void launchPromptsAskAboutAMissingPlayerAndShowAFailure() throws Exception
	{
		List<String> yes = ui("prompt", "FLASH_PLAYER_NOT_FOUND", new File("/opt/player/flashplayerdebugger"), "Yes");
		assertEquals("true", yes.get(0), yes.toString());
		assertEquals(2, yes.size(), yes.toString());
		List<String> no = ui("prompt", "FLASH_PLAYER_NOT_FOUND", null, "No");
		assertEquals("false", no.get(0), no.toString());

		List<String> failed = ui("prompt", "LAUNCH_FAILED", "The player could not be started.", "OK");
		assertEquals("null", failed.get(0));
		assertEquals(2, failed.size(), "the failure is shown in a dialog: " + failed);
	}
}
