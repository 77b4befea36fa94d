package com.adobe.flexide.launching.multiplatform;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.ui.InProgram;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Mobile launch problems resolved through prompts: the launch statuses the device launch
 * handlers hand to the debug platform reach the program's registered status handlers, which ask
 * the user (no device attached, device offline, runtime upgrade question).
 */
class MobileLaunchPromptsTest {

	private static String prompt(String status, Object source, int answer) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass("JobsHost").getMethods())
			if (m.getName().equals("prompt"))
				return (String) program.onUiThread(() -> m.invoke(null, status, source, answer));
		throw new NoSuchMethodException("prompt");
	}

	@Test
	void launchProblemsArePromptedAndTheRuntimeUpgradeFollowsTheAnswer() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		String none = prompt("NO_ATTACHED_DEVICE_FOUND", null, -1);
		String offline = prompt("ATTACHED_DEVICE_IS_OFFLINE", null, -1);
		assertTrue(none.startsWith("false [") && !none.endsWith("[]"), none);
		assertTrue(offline.startsWith("false [") && !offline.endsWith("[]"), offline);
		// the runtime on the device is older: upgraded only when the user says Yes
		assertTrue(prompt("UPGRADE_AIR_RUNTIME", "3.1", 0).startsWith("true ["));
		assertTrue(prompt("UPGRADE_AIR_RUNTIME", "3.1", 1).startsWith("false ["));
	}

	/**
	 * The Android launch methods: on the device, and on the desktop, whose simulator is
	 * a child of "on desktop" and is offered on its own; the emulator is switched off in the code
	 * (MultiPlatformLaunchManager.IS_EMULATOR_ENABLED), so it is not registered.
	 */
	@SuppressWarnings("unchecked")
	@Test
	void androidLaunchMethodsOfferTheSimulatorAndTheDeviceButNotTheSwitchedOffEmulator() throws Exception {
		InProgram.workbench();
		List<String> methods = (List<String>) InProgram.run("com.adobe.flexide.launching.multiplatform.inside.MobileLaunchSteps",
				"launchMethods", "com.adobe.flexide.multiplatform.android.platform", "run");
		String android = "com.adobe.flexide.multiplatform.android.launching.";
		assertTrue(methods.stream().anyMatch(m -> m.endsWith("launchhandlers.MultiPlatformADLLaunchHandler] " + android + "AndroidOnDesktopLaunchHandler")), methods.toString());
		assertTrue(methods.stream().anyMatch(m -> m.contains("[" + android + "AndroidOnDeviceLaunchHandler]")), methods.toString());
		assertFalse(methods.toString().contains("AndroidEmulatorLaunchHandler"), methods.toString());
	}
}
