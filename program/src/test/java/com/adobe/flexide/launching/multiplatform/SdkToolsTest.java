package com.adobe.flexide.launching.multiplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Running a mobile application (J160 desktop simulator, J161 Android device over USB, J163 iOS
 * device): a project of the mobile project wizard, launched as the Run Configurations dialog
 * saves the launch. The launch builds the project first, through the SDK's class loader (parent:
 * the JVM's class path), so this class runs in the surefire execution "sdk-tools-tests"
 * (program/pom.xml: its name is SdkToolsTest). Once the UI plug-in's licence check has refused,
 * the build is cancelled (licence rule, stays in force): the launches end there. The SDK's adl
 * and adb are plain stand-ins of the test SDK (adb: one attached device without the AIR runtime);
 * the iOS signing files are test data (a self-made PKCS#12 certificate, a provisioning profile
 * for com.example.*).
 */
class SdkToolsTest {

	private static final String STEPS = "com.adobe.flexide.launching.multiplatform.inside.MobileLaunchSteps";
	private static final String ANDROID = "com.adobe.flexide.multiplatform.android.platform";

	private static Object host(String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass("WizardsHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	/** File > New > Flex Mobile Project on the test SDK. */
	private static void mobileProject(String name) throws Exception {
		InProgram.workbench();
		assertEquals("OK", TestProjects.installSdk());
		host("window");
		host("openWizard", "new", "com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectWizard", null);
		host("type", 0, name);
		assertTrue((Boolean) host("nextUntilFinish"), (String) host("pageState"));
		assertTrue((Boolean) host("finish"));
		host("waitForJobs");
	}

	@SuppressWarnings("unchecked")
	@Test
	void desktopSimulatorLaunchNeedsADeviceAndEndsAtTheRefusedBuild() throws Exception {
		mobileProject("MobileSim2");
		// Run As > Mobile Application: no launch method chosen yet, so the Run Configurations
		// dialog opens; closing it closes it
		List<String> runAs = (List<String>) InProgram.ui(STEPS, "runAs", "MobileSim2", "run");
		assertTrue(runAs.get(0).contains("Configurations") && !runAs.contains("open"), runAs.toString());
		assertTrue(runAs.stream().anyMatch(c -> c.startsWith("MobileSim2")), runAs.toString());
		String simulator = "com.adobe.flexide.launching.multiplatform.launchhandlers.MultiPlatformADLLaunchHandler";
		// the simulator without a device (mistake): prompted, not launched, not built
		List<String> none = (List<String>) InProgram.run(STEPS, "launch", "MobileSim2", ANDROID, simulator, "", "run", "Close");
		assertFalse(none.contains("cancelled"), none.toString());
		assertTrue(none.get(0).contains("Configurations"), none.toString());
		// with a device profile of the platform: validated, checked (adl), then built: cancelled
		List<String> phone = (List<String>) InProgram.run(STEPS, "launch", "MobileSim2", ANDROID, simulator,
				"Android Phone (480 x 800)", "run", "Close");
		assertEquals(List.of("cancelled"), phone);
	}

	@SuppressWarnings("unchecked")
	@Test
	void deviceLaunchFindsTheUsbDeviceAsksToInstallTheRuntimeAndEndsAtTheRefusedBuild() throws Exception {
		mobileProject("MobileUsb2");
		String device = "com.adobe.flexide.multiplatform.android.launching.AndroidOnDeviceLaunchHandler";
		// adb of the project's SDK (a stand-in) lists one device, Android 4.0.4 without the AIR
		// runtime: usable (OK: the runtime will be installed)
		assertEquals(List.of("device-TEST0001 TEST0001 0"), InProgram.run(STEPS, "devices", "MobileUsb2", ANDROID, device));
		// the launch asks whether to install the SDK's runtime (3.1) on the device; the program's
		// message dialogs are answered by the host (Yes = 0, No = 1), the only answerer of them
		int asked = ((List<String>) host("messages")).size();
		try {
			host("setAnswer", 1);
			// declined: the launch stops before the build
			List<String> no = (List<String>) InProgram.run(STEPS, "launch", "MobileUsb2", ANDROID, device, "", "run", "Close");
			assertEquals(List.of("launched: processes 0, target false"), no);
			List<String> messages = (List<String>) host("messages");
			assertEquals(asked + 1, messages.size(), messages.toString());
			assertTrue(messages.get(asked).contains("3.1.0"), messages.toString());
			// accepted: the launch goes on to the build, which is cancelled
			host("setAnswer", 0);
			assertEquals(List.of("cancelled"), InProgram.run(STEPS, "launch", "MobileUsb2", ANDROID, device, "", "run", "Close"));
			assertEquals(asked + 2, ((List<String>) host("messages")).size());
		} finally {
			host("setAnswer", -1);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	void iosDeviceLaunchNeedsTheProvisioningProfileAndEndsAtTheRefusedBuild() throws Exception {
		// the wizard's platforms (Android, Apple iOS) are all ticked: the project gets an iOS target
		mobileProject("MobileIos2");
		Path data = Paths.get("src/test/resources/ios").toAbsolutePath();
		String ios = "com.adobe.flexide.multiplatform.ios.platform";
		String device = "com.adobe.flexide.multiplatform.ios.launching.IOSOnDeviceLaunchHandler";
		String certificate = data.resolve("developer.p12").toString();
		// a provisioning profile that is not there (mistake): prompted, not built
		InProgram.run(STEPS, "iosSigning", "MobileIos2", certificate, data.resolve("Missing.mobileprovision").toString());
		List<String> missing = (List<String>) InProgram.run(STEPS, "launch", "MobileIos2", ios, device, "", "run", "Close");
		assertTrue(missing.get(0).contains("Configurations") && !missing.contains("cancelled"), missing.toString());
		InProgram.run(STEPS, "iosSigning", "MobileIos2", certificate, data.resolve("Test.mobileprovision").toString());
		assertEquals(List.of("cancelled"), InProgram.run(STEPS, "launch", "MobileIos2", ios, device, "", "run", "Close"));
	}
}
