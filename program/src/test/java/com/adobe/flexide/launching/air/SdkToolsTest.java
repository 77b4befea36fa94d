package com.adobe.flexide.launching.air;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;

import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Running and debugging a desktop application, tried from behind the licence gate (the
 * launch delegate returns once the licence check has refused, and the build before launching is
 * cancelled; both stay in force): the launch as the launch manager runs it, without the build (the
 * test writes its output, LaunchSteps.buildOutput), from where the delegate's licence check has
 * passed. The test SDK's adl is a stand-in that writes its arguments to adl.log beside it. Making
 * the desktop project asks the SDK's AIR version through the SDK class loader: this class runs in
 * the surefire execution "sdk-tools-tests".
 */
class SdkToolsTest {

	private static final String STEPS = "com.adobe.flexide.launching.inside.LaunchSteps";

	@SuppressWarnings("unchecked")
	@Test
	void desktopRunAndDebugHandAdlTheDescriptorAndTheContentFolder() throws Exception {
		InProgram.workbench();
		assertEquals("OK", TestProjects.installSdk());
		TestProjects.desktopProject("DeskRun1");
		// a SWF built without the debugger
		String descriptor = (String) InProgram.run(STEPS, "buildOutput", "DeskRun1", false);
		String launched = Pattern.quote(descriptor + " " + Paths.get(descriptor).getParent());
		int before = TestProjects.toolLog("bin/adl.log").size();

		// debugging that SWF (mistake): the launch's last check asks whether to go on (the question
		// counts as No when no workbench window is active to ask it in); No: adl is not started
		List<String> release = (List<String>) InProgram.run(STEPS, "desktopLaunchBehindTheGate", "DeskRun1", "", "debug", "No");
		assertEquals("not launched: finalLaunchCheck", release.get(release.size() - 1), release.toString());
		assertEquals(before, TestProjects.toolLog("bin/adl.log").size());

		List<String> run = (List<String>) InProgram.run(STEPS, "desktopLaunchBehindTheGate", "DeskRun1", "-mode test", "run", "No");
		assertEquals(List.of("launched"), run);
		InProgram.run(STEPS, "buildOutput", "DeskRun1", true);
		List<String> debug = (List<String>) InProgram.run(STEPS, "desktopLaunchBehindTheGate", "DeskRun1", "", "debug", "No");
		assertEquals(List.of("launched, session"), debug);

		List<String> adl = TestProjects.toolLog("bin/adl.log", before + 2);
		adl = adl.subList(before, adl.size());
		assertEquals(2, adl.size(), adl.toString());
		assertTrue(adl.get(0).matches("-runtime \\S+ -nodebug " + launched + " -- -mode test"), adl.get(0));
		assertTrue(adl.get(1).matches("-runtime \\S+ " + launched), adl.get(1));
	}
}
