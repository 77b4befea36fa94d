package com.adobe.flexbuilder.flexunit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;
import com.adobe.flexide.mxml.core.MXMLTestSupport;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The unit-test jobs in the running program's workbench, as the user starts them (File >
 * New wizards, command, results view, preference page). The unit-test features are premium
 * features: with the licence refused (it stays in force) the wizards and the results view tell the
 * user so and go no further (the run commands too, in a native message box); the configuration
 * dialog and the preferences are not gated. The jobs' work is tried from behind those checks, on
 * projects of the test SDK: the code that follows each check is called as the program calls it.
 */
class UnitTestJobsTest
{
	private static final String STEPS = "com.adobe.flexbuilder.flexunit.inside.UnitTestSteps";
	private static final String PREMIUM = "This feature requires the Premium edition.";

	@SuppressWarnings("unchecked")
	private static List<String> steps(String method, Object... args) throws Exception
	{
		return (List<String>) InProgram.ui(STEPS, method, args);
	}

	private static boolean tellsPremium(List<String> texts)
	{
		return texts.stream().anyMatch(t -> t.startsWith(PREMIUM));
	}

	@Test
	void theTestCaseWizardTellsItNeedsThePremiumEditionAndCannotFinish() throws Exception
	{
		List<String> seen = steps("newClass", "com.adobe.flexbuilder.as.editor.flexUnitClassWizard.flex", "CalcCase");
		assertTrue(tellsPremium(seen), seen.toString());
		assertEquals("false", seen.get(seen.size() - 1), seen.toString());
	}

	@Test
	void theTestSuiteWizardTellsItNeedsThePremiumEditionAndCannotFinish() throws Exception
	{
		List<String> seen = steps("newClass", "com.adobe.flexbuilder.as.editor.flexUnitTestSuiteClassWizard.flex", "CalcSuite");
		assertTrue(tellsPremium(seen), seen.toString());
		assertEquals("false", seen.get(seen.size() - 1), seen.toString());
	}

	/**
	 * The run command (Run menu) on the selected project stops at the premium notice, a native
	 * message box: no launch configuration is made and no test application written.
	 */
	@Test
	void runningTheTestsOfTheProjectStopsAtThePremiumNotice() throws Exception
	{
		String test = "package flexUnitTests {\n\tpublic class %s {\n\t\t[Test]\n\t\tpublic function testIt():void {}\n\t}\n}\n";
		List<String> seen = steps("runTests", "CalcRun", new String[] { "src/flexUnitTests/AdderTest.as",
				String.format(test, "AdderTest"), "src/flexUnitTests/SubTest.as", String.format(test, "SubTest") });
		System.out.println("run unit tests: " + seen);
		assertTrue(seen.get(0).startsWith(PREMIUM), seen.toString());
		assertEquals(List.of("0", "false"), seen.subList(1, 3), seen.toString());
	}

	/**
	 * The view shows the premium notice instead of results; the results socket the test runner
	 * reports to listens on the port the run is told (the preference's, or a free one).
	 */
	@Test
	void theResultsViewTellsItNeedsThePremiumEdition() throws Exception
	{
		String sockets = (String) InProgram.ui(STEPS, "openResultsView");
		assertNotEquals(0, Integer.parseInt(sockets.split(" ")[0]), sockets);
		assertTrue(tellsPremium(steps("resultsViewTexts")));
	}

	@Test
	void thePreferencePageRefusesABadTestApplicationNameAndSetsTheLaunchMode() throws Exception
	{
		@SuppressWarnings("unchecked")
		Map<String, String> seen = (Map<String, String>) InProgram.ui(STEPS, "setPreferences", "1runner.Main", "runner.TestMain");
		assertEquals("false", seen.get("badValid"), seen.toString());
		assertEquals("true", seen.get("goodValid"), seen.toString());
		assertEquals("true", seen.get("closed"), seen.toString());
		assertEquals("run", seen.get("mode"), seen.toString());
		assertEquals("runner.TestMain", seen.get("application"), seen.toString());
	}

	/** Setting the framework folder to one that exists does not clear the bad name's error. */
	@Test
	void thePreferencePageStillRefusesABadTestApplicationNameAfterAnExistingFrameworkFolder() throws Exception
	{
		String seen = (String) InProgram.ui(STEPS, "badNameThenFrameworkFolder", "1runner.Main");
		assertTrue(seen.startsWith("false ") && !seen.endsWith(" null"), seen);
	}

	private static final String ADDER = "package calc {\n\tpublic class Adder {\n"
			+ "\t\tpublic function add(a:int, b:int):int { return a + b; }\n"
			+ "\t\tpublic function subtract(a:int, b:int):int { return a - b; }\n\t}\n}\n";

	/** A test class of FlexUnit 4 in the flexUnitTests package with the given [Test] methods. */
	private static String test(String name, String... methods)
	{
		StringBuilder text = new StringBuilder("package flexUnitTests {\n\tpublic class " + name + " {\n");
		for (String m : methods)
			text.append("\t\t[Test]\n\t\tpublic function ").append(m).append("():void {}\n");
		return text.append("\t}\n}\n").toString();
	}

	private static final String[] TESTS = { "flexUnitTests/AdderTest.as", test("AdderTest", "testAdd", "testCarry"),
			"flexUnitTests/SubtracterTest.as", test("SubtracterTest", "testSub") };

	/** A project on the test SDK with the sources, known to the code model. */
	private static void project(boolean actionScript, String name, String... sources) throws Exception
	{
		InProgram.workbench();
		MXMLTestSupport.codeModel();
		if (actionScript)
			TestProjects.actionScriptProject(name);
		else
			TestProjects.flexProject(name);
		InProgram.ui(STEPS, "sources", name, sources);
	}

	/**
	 * The new test case wizard, from behind the edition check of its page: on the class under test calc.Adder
	 * the page proposes it and the test class AdderTest; a class under test that does not exist
	 * is refused; the next page offers the class's methods; with add and subtract chosen, Finish
	 * writes AdderTest with a test method for each and puts the unit-test libraries on the
	 * project's library path.
	 */
	@Test
	void theTestCaseWizardWritesATestMethodForEachChosenMethod() throws Exception
	{
		project(false, "CalcCase1", "calc/Adder.as", ADDER);
		List<String> seen = steps("newTestCase", "CalcCase1", "calc/Adder.as", "calc.Multiplier", new String[] { "add", "subtract" });
		System.out.println("new test case: " + seen);
		assertTrue(seen.get(0).startsWith(PREMIUM), "the page's edition check refuses: " + seen);
		assertEquals("Class Under Test Not Exist false", seen.get(1));
		assertEquals("calc.Adder AdderTest true", seen.get(2));
		assertTrue(seen.get(3).startsWith("Adder|  add|  subtract"), seen.get(3));
		assertEquals("2 Selected Method Count", seen.get(4));
		String written = seen.get(6);
		assertTrue(written.startsWith("package calc") && written.contains("public class AdderTest"), written);
		assertTrue(written.contains("import flexunit.framework.Assert;"), written);
		assertTrue(written.contains("[Test]\n\t\tpublic function testAdd():void\n\t\t{\n\t\t\tAssert.fail(\"Test method Not yet implemented\");"), written);
		assertTrue(written.contains("[Test]\n\t\tpublic function testSubtract():void"), written);
		assertTrue(seen.get(7).contains("${FLEXUNIT_LIB_LOCATION}/version4libs/FlexProject"), seen.get(7));
	}

	/**
	 * The new test suite wizard, from behind the edition check of its page: the page offers the project's test
	 * cases AdderTest and SubtracterTest; a suite name with a space is refused; with both test
	 * cases chosen Finish writes the suite CalcSuite naming them.
	 */
	@Test
	void theTestSuiteWizardWritesASuiteNamingTheChosenTestCases() throws Exception
	{
		project(false, "CalcSuite1", TESTS);
		List<String> seen = steps("newTestSuite", "CalcSuite1", "flexUnitTests", "Calc Suite", "CalcSuite",
				new String[] { "AdderTest", "SubtracterTest" });
		System.out.println("new test suite: " + seen);
		assertTrue(seen.get(0).startsWith(PREMIUM), "the page's edition check refuses: " + seen);
		assertTrue(seen.get(1).contains("AdderTest") && seen.get(1).contains("SubtracterTest"), seen.get(1));
		assertTrue(!seen.get(2).startsWith("null") && seen.get(2).endsWith(" false"), "the name is refused: " + seen.get(2));
		assertEquals("flexUnitTests true", seen.get(3));
		String written = seen.get(5);
		assertTrue(written.contains("[Suite]\n\t[RunWith(\"org.flexunit.runners.Suite\")]\n\tpublic class CalcSuite"), written);
		assertTrue(written.contains("public var test1:flexUnitTests.AdderTest;") && written.contains("public var test2:flexUnitTests.SubtracterTest;"), written);
	}

	/**
	 * Running the tests, from behind the edition checks of the run command and of the results view: the run on
	 * the ActionScript project writes the test application (a Sprite running the project's two
	 * test cases with the FlexUnit 4 runner, reporting under the project's name), makes it an
	 * application of the project and launches it. The test application's side of the results
	 * socket is played here: on the port the program listens on, a pass, a malformed message and
	 * a failure; the results reach the handler and the view.
	 */
	@Test
	void runningTheTestsWritesTheTestApplicationAndItsResultsReachTheView() throws Exception
	{
		project(true, "CalcRun1", TESTS);
		try
		{
			List<String> view = steps("openResultsViewBehindTheCheck");
			assertTrue(view.get(0).startsWith(PREMIUM), "the view's edition check refuses: " + view);
			List<String> run = steps("runProjectTests", "CalcRun1");
			System.out.println("run tests: " + run);
			assertEquals("FlexUnitApplication.as", run.get(0));
			String application = run.get(1);
			assertTrue(application.contains("public class FlexUnitApplication extends Sprite"), application);
			assertTrue(application.contains("testsToRun.push(flexUnitTests.AdderTest);") && application.contains("testsToRun.push(flexUnitTests.SubtracterTest);"), application);
			assertTrue(application.contains("testRunner.runWithFlexUnit4Runner(currentRunTestSuite(), \"CalcRun1\");"), application);
			assertTrue(run.get(2).contains("FlexUnitApplication.as"), run.get(2));
			assertEquals("1", run.get(3), "the launch configuration of the test application");

			try (Socket runner = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(view.get(1))))
			{
				OutputStream out = runner.getOutputStream();
				for (String message : new String[] { "<testcase status=\"Start\" totalTests=\"2\" project=\"CalcRun1\"/>",
						"<testcase classname=\"flexUnitTests::AdderTest\" name=\"testAdd\" time=\"3\" status=\"success\"/>",
						"<testcase classname=\"flexUnitTests::AdderTest\" name=",
						"<testcase classname=\"flexUnitTests::SubtracterTest\" name=\"testSub\" time=\"2\" status=\"failure\">"
								+ "<failure message=\"expected:&lt;1&gt; but was:&lt;3&gt;\">Error: expected 1\n\tat flexUnitTests::SubtracterTest/testSub()</failure></testcase>",
						"<testcase status=\"AllOver\"/>" })
				{
					out.write(message.getBytes(StandardCharsets.UTF_8));
					out.write(0);
				}
				out.flush();
			}
			List<String> results = steps("results");
			System.out.println("results: " + results);
			assertEquals("2/2 1 0", results.get(0));
			String rows = results.get(1).replaceAll(" \\([0-9.]+ s\\)", "");
			assertTrue(rows.contains("|  flexUnitTests.AdderTest|    testAdd") && rows.contains("|  flexUnitTests.SubtracterTest|    testSub"), rows);
			assertEquals("CalcRun1 2 1 1 false", results.get(2));
			assertTrue(results.get(3).startsWith("testSub") && results.get(3).contains("expected 1"), results.get(3));
		}
		finally
		{
			InProgram.ui(STEPS, "closeResultsView");
		}
	}

	/** A rerun of only the failed tests runs the test that failed and the test that ended in an error. */
	@Test
	void aRerunOfTheFailedTestsRunsTheErroredTestsToo() throws Exception
	{
		project(true, "CalcRerun1", TESTS);
		String methods = String.valueOf(InProgram.ui(STEPS, "failedMethods", "CalcRerun1", new String[] {
				"<testcase status=\"Start\" totalTests=\"3\" project=\"CalcRerun1\"/>",
				"<testcase classname=\"flexUnitTests::AdderTest\" name=\"testAdd\" time=\"3\" status=\"success\"/>",
				"<testcase classname=\"flexUnitTests::AdderTest\" name=\"testCarry\" time=\"2\" status=\"error\">"
						+ "<error message=\"null\">TypeError: null\n\tat flexUnitTests::AdderTest/testCarry()</error></testcase>",
				"<testcase classname=\"flexUnitTests::SubtracterTest\" name=\"testSub\" time=\"2\" status=\"failure\">"
						+ "<failure message=\"expected:&lt;1&gt; but was:&lt;3&gt;\">Error: expected 1</failure></testcase>",
				"<testcase status=\"AllOver\"/>" }));
		assertTrue(methods.contains("testCarry") && methods.contains("testSub") && !methods.contains("testAdd"), methods);
	}

	/**
	 * The dialog opened on the ActionScript project offers its test classes and their test
	 * methods; with nothing chosen it cannot finish; with the method testAdd of AdderTest and the
	 * class SubtracterTest chosen it can, and Finish writes the test application (as the run command
	 * does) running only those (testAdd as a method request, not AdderTest's testCarry) and
	 * launches it.
	 */
	@Test
	void theConfigurationDialogRunsTheChosenTestClassesAndMethods() throws Exception
	{
		project(true, "CalcConfig1", TESTS);
		List<String> seen = steps("configure", "CalcConfig1", new String[] { "testAdd()", "SubtracterTest" });
		System.out.println("configuration dialog: " + seen);
		assertTrue(seen.get(0).endsWith(" false"), seen.toString());
		assertTrue(seen.get(1).startsWith("flexUnitTests|  Test Cases|"), seen.get(1));
		assertTrue(seen.get(1).contains("|    AdderTest|      testAdd()|      testCarry()") && seen.get(1).contains("|    SubtracterTest|      testSub()"),
				seen.get(1));
		assertTrue(seen.get(2).startsWith("null ") && seen.get(2).endsWith(": 1, 1, 0 true"), seen.toString());
		assertEquals("true", seen.get(3), "Finish closes the dialog");
		assertEquals("FlexUnitApplication.as", seen.get(4));
		String application = seen.get(5);
		assertTrue(application.contains("public class FlexUnitApplication extends Sprite"), application);
		assertTrue(application.contains("testsToRun.push(flexUnitTests.SubtracterTest);"), application);
		assertTrue(application.replace(" ", "").contains("testsToRun.push(Request.method(flexUnitTests.AdderTest,\"testAdd\"));"), application);
		assertTrue(!application.contains("testsToRun.push(flexUnitTests.AdderTest);") && !application.contains("testCarry"), application);
		assertEquals("1", seen.get(6), "the launch configuration of the test application");
	}
}
