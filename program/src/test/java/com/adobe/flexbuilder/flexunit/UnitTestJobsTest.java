package com.adobe.flexbuilder.flexunit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.ui.InProgram;
import com.adobe.flexide.mxml.core.MXMLTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * J143-J148: the unit-test jobs in the running program's workbench, as the user starts them (File >
 * New wizards, command, results view, preference page). The unit-test features are premium
 * features: with the licence refused (it stays in force) the wizards and the results view tell the
 * user so and go no further (the run commands too, in a native message box); the configuration
 * dialog and the preferences are not gated.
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
	 * The dialog opens on the project; the code model offers no test of it (the project has no SDK
	 * here, so its classes are not resolved), and with no test chosen the dialog cannot finish.
	 */
	@Test
	void theConfigurationDialogOpensOnTheProjectAndCannotFinishWithoutATest() throws Exception
	{
		// the code model runs, as the program's editors start it (see MXMLTestSupport.codeModel)
		MXMLTestSupport.codeModel();
		String test = "package flexUnitTests {\n\tpublic class %s {\n\t\t[Test]\n\t\tpublic function testIt():void {}\n\t}\n}\n";
		List<String> seen = steps("configure", "CalcConfig", new String[] { "src/flexUnitTests/AdderTest.as",
				String.format(test, "AdderTest"), "src/flexUnitTests/SubTest.as", String.format(test, "SubTest") });
		System.out.println("configuration dialog: " + seen);
		assertTrue(seen.size() >= 3, "the dialog did not open: " + seen);
		assertEquals("false", seen.get(seen.size() - 1), seen.toString());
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
}
