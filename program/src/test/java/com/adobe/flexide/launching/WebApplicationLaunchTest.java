package com.adobe.flexide.launching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;
import com.adobe.flexide.mxml.core.MXMLTestSupport;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Run As on an application project, and a web application launch
 * configuration (custom URL) launched in the workbench of the running program: the player and
 * trust prompts, then the launch delegate's licence check, which the licence manager refuses. The debug model of a session of the
 * player (the debugger protocol's stand-in, given the application's program script beside the
 * SWF), as the launch events build it.
 */
class WebApplicationLaunchTest
{
	private static final String STEPS = "com.adobe.flexide.launching.inside.LaunchSteps";
	private static final String DEBUG_STEPS = "com.adobe.flexbuilder.debug.inside.DebugSteps";
	private static final String TOO_OLD = "Flash Player Is Too Old";
	private static final String SECURITY = "Flash Player Security Warning";

	private static final String MAIN_AS = String.join("\n", "package", "{", "\tpublic class Main", "\t{",
			"\t\tpublic function Main()", "\t\t{", "\t\t\tinit();", "\t\t\ttrace('done'); }", "\t\tprivate function init():void",
			"\t\t{", "\t\t\tvar count:int = 1;", "\t\t}", "\t}", "}", "");

	/** The SWF of the application, with the program the player runs for it. */
	private static String application(String source) throws Exception
	{
		Path dir = Files.createTempDirectory("bin-debug");
		Path swf = dir.resolve("Main.swf");
		Files.write(swf, new byte[0]);
		Files.writeString(dir.resolve("Main.fdbscript"), String.join("\n",
				"swf 2048 " + swf.toUri(), "file 1 " + source, "object 10 Main", "member 10 label string Orders",
				"stop 1 5 Main()", "this 10",
				"stop 1 7 Main()", "this 10", "trace constructing",
				"stop 1 10 Main/init()", "call 1 7 Main()", "this 10",
				"stop 1 11 Main/init()", "call 1 7 Main()", "this 10", "local count number 1",
				"stop 1 8 Main()", "this 10", "trace done", "end", ""));
		return swf.toUri().toString();
	}

	@Test
	void debugSessionStopsAtTheBreakpointFindsTheSourceShowsValuesAndEnds() throws Exception
	{
		InProgram.workbench();
		MXMLTestSupport.codeModel(); // the source editors' document provider reads the code model
		Object project = InProgram.run(DEBUG_STEPS, "project", "webapp", Map.of("src/Main.as", MAIN_AS));
		Object main = InProgram.run(DEBUG_STEPS, "file", project, "src/Main.as");
		String location = RunningProgram.call(RunningProgram.call(main, "getLocation"), "toOSString").toString();

		@SuppressWarnings("unchecked")
		List<String> log = (List<String>) InProgram.run(STEPS, "debug", application(location), main, 7, 11);

		assertEquals("launched 1", log.get(0), log.toString());
		assertEquals("stopped Main() [Main.as:7]", log.get(1), log.toString());
		assertEquals("source /webapp/src/Main.as", log.get(2), log.toString());
		assertTrue(log.get(3).startsWith("variables [this="), log.toString());
		assertEquals("watch label = Orders", log.get(4), log.toString());
		assertEquals("run to line offered true", log.get(5), log.toString());
		assertEquals("ran to Main/init() [Main.as:11]", log.get(6), log.toString());
		assertEquals("terminated true", log.get(7), log.toString());
		assertTrue(log.get(8).matches("console \\[SWF\\] .*Main\\.swf.*\\|constructing\\|done"), log.toString());
	}

	@Test
	void runAsOnAnApplicationProjectSavesItsWebApplicationConfiguration() throws Exception
	{
		InProgram.workbench();
		Object project = TestProjects.flexProject("runas");

		List<?> configurations = (List<?>) InProgram.ui(STEPS, "runAs", project, "run");

		assertTrue(configurations.stream().anyMatch(c -> c.toString().matches("runas.*: .*\\.mxml, .*/bin-debug/.*")),
				configurations.toString());
	}

	@Test
	void runAsOnAFileOfAProjectThatIsNoApplicationProjectLaunchesNothing() throws Exception
	{
		InProgram.workbench();
		Object project = InProgram.run(DEBUG_STEPS, "project", "plainrunas", Map.of("src/Main.mxml", "<s:Application/>\n"));

		List<?> configurations = (List<?>) InProgram.ui(STEPS, "runAs", project, "run");

		assertFalse(configurations.stream().anyMatch(c -> c.toString().startsWith("plainrunas")), configurations.toString());
	}

	@Test
	void launchesPromptAboutThePlayerAndEndAtTheRefusedLicence() throws Exception
	{
		InProgram.workbench();
		String url = application("/app/src/Main.as");
		// the standalone player chosen on the debugger preference page; its version is unreadable here
		File player = Files.createTempFile("flashplayerdebugger", "").toFile();
		InProgram.ui(DEBUG_STEPS, "preferencePage", "com.adobe.flexbuilder.debug.ui.preferences.FlexDebugPreferencePage",
				Map.of(), player.getPath());

		List<?> declined = (List<?>) InProgram.run(STEPS, "launchAnswering", "declined", url, "debug", "No");
		assertTrue(declined.contains(TOO_OLD) && !declined.contains(SECURITY), declined.toString());
		assertEquals("target false processes 0", declined.get(declined.size() - 2));

		// the output folder was just trusted while a player may still run: the launch warns about it
		String folder = Paths.get(new URI(url)).getParent().toString();
		InProgram.run(STEPS, "trust", "webapp-test", folder);
		List<?> accepted;
		try
		{
			accepted = (List<?>) InProgram.run(STEPS, "launchAnswering", "profiled", url, "profile", "Yes|OK");
		}
		finally
		{
			InProgram.run(STEPS, "trust", "webapp-test", null);
		}
		assertTrue(accepted.containsAll(List.of(TOO_OLD, SECURITY)), accepted.toString());
		assertEquals(List.of("target false processes 0", "licence 2"), accepted.subList(accepted.size() - 2, accepted.size()));
		assertFalse(((List<?>) InProgram.run(STEPS, "profiledUrls")).contains(url), "the profiler must not be reached");
	}

	@Test
	void desktopLaunchOfAProjectThatIsNotThereReportsTheFailure() throws Exception
	{
		InProgram.workbench();

		List<?> result = (List<?>) InProgram.run(STEPS, "launchDesktop", "NoSuchDesktopApp");

		assertTrue(result.contains("Launch Failed"), result.toString());
		assertEquals("target false", result.get(result.size() - 1));
	}

	/**
	 * The web application launch in run mode, tried from behind the licence gate (see LaunchSteps.launchBehindTheGate;
	 * run mode needs no built output): the launch hands the browser the address of the
	 * application's generated wrapper page, or the address given in the configuration. The browser
	 * is the one chosen in the workbench's Web Browser preferences, as for the web page commands
	 * (ui.WebPageCommandsTest): a local program that only writes down what it is handed.
	 */
	@Test
	void webRunHandsTheBrowserTheWrapperPageOrTheGivenAddress() throws Exception
	{
		InProgram.workbench();
		TestProjects.flexProject("webrun");
		Path dir = Files.createTempDirectory("browser");
		Path log = dir.resolve("opened.txt");
		Path browser = dir.resolve("browser.sh");
		Files.writeString(browser, "#!/bin/sh\necho \"$@\" >> '" + log + "'\n");
		browser.toFile().setExecutable(true);
		InProgram.ui("com.adobe.flexbuilder.ui.inside.HelpSteps", "useHelpBrowser", browser.toString());
		try
		{
			// the launch's prompts are answered OK; the project's problems (its build was cancelled) with Proceed
			// an application that is not there (mistake): the launch's check refuses it, no browser
			List<?> missing = (List<?>) InProgram.run(STEPS, "webLaunchBehindTheGate", "webrun", "src/Missing.mxml", null, "run", "OK|Proceed");
			assertEquals("not launched: preLaunchCheck", missing.get(missing.size() - 1), missing.toString());
			List<?> page = (List<?>) InProgram.run(STEPS, "webLaunchBehindTheGate", "webrun", null, null, "run", "OK|Proceed");
			assertEquals("launched", page.get(page.size() - 1), page.toString());
			List<?> given = (List<?>) InProgram.run(STEPS, "webLaunchBehindTheGate", "webrun", null,
					"http://localhost/webrun/index.html", "run", "OK|Proceed");
			assertEquals("launched", given.get(given.size() - 1), given.toString());
			long end = System.currentTimeMillis() + 30_000;
			while (System.currentTimeMillis() < end && (!Files.exists(log) || Files.readAllLines(log).size() < 2))
				Thread.sleep(100);
			List<String> opened = Files.readAllLines(log);
			assertEquals(2, opened.size(), opened.toString());
			assertTrue(opened.get(0).matches("file:/.*/webrun/bin-debug/webrun\\.html"), opened.toString());
			assertEquals("http://localhost/webrun/index.html", opened.get(1));
		}
		finally
		{
			InProgram.ui("com.adobe.flexbuilder.ui.inside.HelpSteps", "useHelpBrowser", (Object) null);
		}
	}
}
