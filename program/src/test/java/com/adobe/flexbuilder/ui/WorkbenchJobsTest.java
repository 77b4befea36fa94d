package com.adobe.flexbuilder.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The program's Help menu and its preference pages in the running workbench, as the
 * user starts them (command, Preferences dialog).
 */
class WorkbenchJobsTest
{
	private static final String PREFERENCES = "com.adobe.flexbuilder.ui.inside.PreferenceSteps";

	@Test
	void theAboutCommandOpensTheAboutBoxWithTheBuildNumberAndAClickClosesIt() throws Exception
	{
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui("com.adobe.flexbuilder.ui.inside.HelpSteps", "aboutBox");
		assertEquals("com.adobe.flexbuilder.ui.dialogs.AboutBox", seen.get(0), seen.toString());
		assertTrue(seen.stream().anyMatch(s -> s.matches(".*\\d.*")), "a build number: " + seen);
		assertEquals("closed", seen.get(seen.size() - 1));
	}

	@Test
	void theCreditsAreDrawnAndStopScrollingWhenTheAboutBoxIsClosedAsAWindow() throws Exception
	{
		assertEquals(List.of(), InProgram.ui("com.adobe.flexbuilder.ui.inside.HelpSteps", "aboutBoxClosedAsAWindow"));
	}

	@Test
	void theGeneralPageSetsTheUpgradeWarningAndTheStartPageOfTwoPlugIns() throws Exception
	{
		@SuppressWarnings("unchecked")
		Map<String, Boolean> seen = (Map<String, Boolean>) InProgram.ui(PREFERENCES, "toggleGeneralPreferences");
		assertTrue(seen.get("closed"), seen.toString());
		assertEquals(!seen.get("warnBefore"), seen.get("warnAfter"), seen.toString());
		assertEquals(!seen.get("hideStartPageBefore"), seen.get("hideStartPageAfter"), seen.toString());
	}

	@Test
	void anExcludedExtensionIsNoLongerCopiedToTheOutputFolder() throws Exception
	{
		@SuppressWarnings("unchecked")
		List<String> copied = (List<String>) InProgram.ui(PREFERENCES, "excludeExtension", ".psd", "Assets",
				new String[] { "art.psd", "data.xml", "logo.png" });
		assertEquals(List.of("data.xml", "logo.png"), copied.stream().filter(f -> !f.startsWith(".")).toList());
		assertFalse(copied.contains("art.psd"));
	}
	@Test
	void theStartPageCommandOpensTheStartPageForTheStandardEdition() throws Exception
	{
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui("com.adobe.flexbuilder.ui.inside.HelpSteps", "startPage");
		assertEquals("com.adobe.flexbuilder.ui.StartPage", seen.get(0), seen.toString());
		// the licence is refused: the page is the one of the standard edition
		assertTrue(seen.get(1).contains("welcome/index.html?firstLaunch="), seen.toString());
		assertTrue(seen.get(1).contains("&edition=stnd"), seen.toString());
	}
	@Test
	void theHelpSearchOffersOneCommunityHelpResultPerQueryThatOpensTheSearch() throws Exception
	{
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui("com.adobe.flexbuilder.ui.inside.HelpSteps", "searchCommunityHelp",
				(Object) new String[] { "states & transitions", "DataGrid" });
		assertEquals(List.of("Community Help search | Search the community help for: states & transitions", "true",
				"Community Help search | Search the community help for: DataGrid", "true"), seen);
	}
	/**
	 * No program of this system opens .as or .mxml files, so both types are offered; the
	 * association itself is made by a Windows tool or the Mac API only, so after OK the program
	 * still does not handle .as files here.
	 */
	@Test
	void theFileAssociationPageOffersBothTypesAndAppliesOnlyWhenOneIsTicked() throws Exception
	{
		@SuppressWarnings("unchecked")
		List<Boolean> seen = (List<Boolean>) InProgram.ui(PREFERENCES, "associateFileTypes");
		assertEquals(List.of(true, true, false, true, true, false), seen);
	}
	@Test
	void theDevelopmentPerspectiveShowsThePackageExplorerOutlineAndProblems() throws Exception
	{
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui("com.adobe.flexbuilder.ui.inside.HelpSteps", "developmentPerspective");
		System.out.println("development perspective: " + seen);
		assertTrue(seen.containsAll(List.of("com.adobe.flexbuilder.packageexplorer", "org.eclipse.ui.views.ContentOutline",
				"org.eclipse.ui.views.ProblemView")), seen.toString());
	}

	@Test
	void theProductImprovementCommandIsHandledAndReachesTheUsageDataLibrary() throws Exception
	{
		// The opt-in dialog is the usage-data library's own (its stand-in shows none); the
		// command's handler hands it the window's handle
		assertNull(InProgram.ui("com.adobe.flexbuilder.ui.inside.Steps", "command", //$NON-NLS-1$ //$NON-NLS-2$
				"com.adobe.flexbuilder.ui.commands.openProductImprovementDialog")); //$NON-NLS-1$
	}
}
