package com.adobe.flexbuilder.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Help menu of the standalone application's window, the workbench run with the
 * application's own advisor (as the application makes it, behind its licence check).
 */
class StandaloneHelpMenuTest
{
	/**
	 * p2's update and install items are replaced by the program's when the menu shows. The install
	 * item checks the install folders: the runtime has no p2 and features folders, so it tells the
	 * user to install where he may write; once they exist it runs p2's install command, whose
	 * handler answers that this installation has no p2 profile.
	 */
	@Test
	void theProgramsInstallItemReplacesP2sAndRunsItOnlyWhenTheInstallFoldersCanBeWritten() throws Exception
	{
		// the application's window marks the edition in a file beside the user's home (on this
		// system): a home of this run's own
		System.setProperty("user.home", Files.createTempDirectory("home").resolve("user").toString());
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000, "com.adobe.flexbuilder.standalone.FlashBuilderWorkbenchAdvisor"));
		@SuppressWarnings("unchecked")
		List<String> seen = (List<String>) InProgram.ui("com.adobe.flexbuilder.ui.inside.HelpSteps", "installNewSoftware");
		System.out.println("install new software: " + seen);
		String update = "org.eclipse.equinox.p2.ui.sdk.update", install = "org.eclipse.equinox.p2.ui.sdk.install";
		assertEquals(List.of(update + " true", install + " true", update + " false", install + " false"), seen.subList(0, 4));
		assertTrue(seen.get(4).startsWith("PluginInstallAction ") && seen.get(5).startsWith("PluginInstallAction "), seen.toString());
		assertTrue(seen.get(6).startsWith("P2PermissionsDialog "), seen.toString());
		String p2Title = seen.get(seen.size() - 1);
		assertEquals(List.of("MessageDialog " + p2Title, "ran " + install), seen.subList(7, seen.size() - 1));
	}
}
