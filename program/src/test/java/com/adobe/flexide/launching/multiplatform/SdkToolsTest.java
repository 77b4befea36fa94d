package com.adobe.flexide.launching.multiplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Running a mobile application (desktop simulator, Android device over USB, iOS
 * device): a project of the mobile project wizard, launched as the Run Configurations dialog
 * saves the launch. The launch builds the project first, through the SDK's class loader (parent:
 * the JVM's class path), so this class runs in the surefire execution "sdk-tools-tests"
 * (program/pom.xml: its name is SdkToolsTest). Once the UI plug-in's licence check has refused,
 * the build is cancelled (licence rule, stays in force): the launches end there. The SDK's adl
 * and adb are plain stand-ins of the test SDK (adb: one attached device without the AIR runtime);
 * the iOS signing files are test data (a self-made PKCS#12 certificate, a provisioning profile
 * for com.example.*).
 * The jobs are then tried from behind that gate (MobileLaunchSteps.launchBehindTheGate): the
 * launch as the launch manager runs it, without the cancelled build (the test writes its output,
 * LaunchSteps.buildOutput) and from where the launch delegate's licence check has passed. The
 * test SDK's adl and adb write their arguments to adl.log and adb.log beside them; the APK packager
 * stand-in writes the package.
 */
class SdkToolsTest {

	private static final String STEPS = "com.adobe.flexide.launching.multiplatform.inside.MobileLaunchSteps";
	private static final String ANDROID = "com.adobe.flexide.multiplatform.android.platform";
	private static final String LAUNCH_STEPS = "com.adobe.flexide.launching.inside.LaunchSteps";
	private static final String SIMULATOR = "com.adobe.flexide.launching.multiplatform.launchhandlers.MultiPlatformADLLaunchHandler";
	private static final String USB = "com.adobe.flexide.multiplatform.android.launching.AndroidOnDeviceLaunchHandler";

	/** The lines the tool stand-in of the test SDK logged after its first before lines. */
	private static List<String> logged(String log, int before) throws Exception {
		List<String> lines = TestProjects.toolLog(log);
		return lines.subList(before, lines.size());
	}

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

	/**
	 * Behind the gate: the simulator launch hands adl the descriptor and content folder of the
	 * build output with the device profile's screen (usable:natural size) and density; in run mode
	 * without debugging.
	 */
	@SuppressWarnings("unchecked")
	@Test
	void simulatorLaunchHandsAdlTheDescriptorAndTheDeviceProfile() throws Exception {
		mobileProject("MobileSim3");
		String descriptor = (String) InProgram.run(LAUNCH_STEPS, "buildOutput", "MobileSim3", true);
		String content = Paths.get(descriptor).getParent().toString();
		int before = TestProjects.toolLog("bin/adl.log").size();
		// no device chosen (mistake): the simulator's validation refuses, adl is not started
		List<String> none = (List<String>) InProgram.run(STEPS, "launchBehindTheGate", "MobileSim3", ANDROID, SIMULATOR, "", "run", "Close");
		assertEquals("not launched: preLaunchCheck", none.get(none.size() - 1), none.toString());
		assertEquals(List.of(), logged("bin/adl.log", before));
		List<String> phone = (List<String>) InProgram.run(STEPS, "launchBehindTheGate", "MobileSim3", ANDROID, SIMULATOR,
				"Android Phone (480 x 800)", "run", "Close");
		assertEquals(List.of("launched"), phone);
		List<String> tablet = (List<String>) InProgram.run(STEPS, "launchBehindTheGate", "MobileSim3", ANDROID, SIMULATOR,
				"Android Tablet (1280 x 800)", "debug", "Close");
		assertEquals(List.of("launched, session"), tablet);
		TestProjects.toolLog("bin/adl.log", before + 2);
		List<String> adl = logged("bin/adl.log", before);
		assertEquals(2, adl.size(), adl.toString());
		assertTrue(adl.get(0).matches("-runtime \\S+ -nodebug -profile mobileDevice -screensize 480x762:480x800 -XscreenDPI 240 "
				+ Pattern.quote(descriptor + " " + content)), adl.get(0));
		assertTrue(adl.get(1).matches("-runtime \\S+ -profile mobileDevice -screensize 1280x752:1280x800 -XscreenDPI 160 "
				+ Pattern.quote(descriptor + " " + content)), adl.get(1));
	}

	/**
	 * Behind the gate: the USB launch finds the device with adb and asks to install the
	 * runtime; accepted, it packages the build output as an APK (in debug mode with the debugger
	 * port), installs the SDK's runtime and the APK with adb and starts the application; in debug
	 * mode it forwards the port and waits for the player on the device, which the device stand-in
	 * does not run: the user cancels the wait.
	 */
	@SuppressWarnings("unchecked")
	@Test
	void usbLaunchInstallsTheRuntimeAndTheApkStartsItAndForwardsTheDebugPort() throws Exception {
		mobileProject("MobileUsb3");
		Path descriptor = Paths.get((String) InProgram.run(LAUNCH_STEPS, "buildOutput", "MobileUsb3", true));
		Path apk = descriptor.resolveSibling("MobileUsb3.apk");
		// the application's Android package: "air." before the descriptor's id
		String app = "air." + Files.readString(descriptor).replaceFirst("(?s).*<id>([^<]*)</id>.*", "$1");
		String runtime = TestProjects.sdkFolder().resolve("runtimes/air/android/device/Runtime.apk").toString();
		int before = TestProjects.toolLog("lib/android/bin/adb.log").size();
		List<String> debug, run;
		try {
			// the runtime install declined (mistake): not launched, nothing packaged
			host("setAnswer", 1);
			List<String> no = (List<String>) InProgram.run(STEPS, "launchBehindTheGate", "MobileUsb3", ANDROID, USB, "", "debug", "Close");
			assertEquals("not launched: preLaunchCheck", no.get(no.size() - 1), no.toString());
			assertFalse(Files.exists(apk));
			host("setAnswer", 0);
			debug = (List<String>) InProgram.run(STEPS, "launchBehindTheGate", "MobileUsb3", ANDROID, USB, "", "debug", "Close");
			assertTrue(Files.isRegularFile(apk), apk.toString());
			run = (List<String>) InProgram.run(STEPS, "launchBehindTheGate", "MobileUsb3", ANDROID, USB, "", "run", "Close");
		} finally {
			host("setAnswer", -1);
		}
		assertTrue(debug.get(debug.size() - 1).startsWith("failed: Debug timed out"), debug.toString());
		assertEquals("launched", run.get(run.size() - 1), run.toString());
		String find = "devices\n-s TEST0001 shell getprop ro.build.version.release\n-s TEST0001 shell pm path com.adobe.air\n";
		String install = "-s TEST0001 uninstall com.adobe.air\n-s TEST0001 install " + Pattern.quote(runtime)
				+ "\n-s TEST0001 install -r " + Pattern.quote(apk.toString()) + "\n";
		String start = "-s TEST0001 shell am start -a android.intent.action.MAIN -n " + Pattern.quote(app + "/.AppEntry") + "\n";
		String adb = String.join("\n", logged("lib/android/bin/adb.log", before)) + "\n";
		assertTrue(adb.matches(find + find + install + "-s TEST0001 forward tcp:(\\d+) tcp:\\1\n" + start + find + install + start), adb);
	}

	/**
	 * Behind the gate: the iOS device launch checks the application ID against the
	 * provisioning profile (com.example.*), then hands the IPA packager the build output, which
	 * first looks for the SDK's AIR-for-iOS tools (lib/aot; the test SDK has none) before it
	 * starts the SDK's adt.
	 */
	@SuppressWarnings("unchecked")
	@Test
	void iosDeviceLaunchChecksTheApplicationIdAndPackagesWithTheSdksIosTools() throws Exception {
		mobileProject("MobileIos3");
		InProgram.run(LAUNCH_STEPS, "buildOutput", "MobileIos3", true);
		Path data = Paths.get("src/test/resources/ios").toAbsolutePath();
		String ios = "com.adobe.flexide.multiplatform.ios.platform";
		String device = "com.adobe.flexide.multiplatform.ios.launching.IOSOnDeviceLaunchHandler";
		String certificate = data.resolve("developer.p12").toString();
		String profile = data.resolve("Test.mobileprovision").toString();
		// an application ID the profile does not cover (mistake): refused before packaging
		InProgram.run(STEPS, "iosSigning", "MobileIos3", certificate, profile, "secret", "org.other.MobileIos3");
		List<String> other = (List<String>) InProgram.run(STEPS, "launchBehindTheGate", "MobileIos3", ios, device, "", "debug", "OK");
		assertTrue(other.get(other.size() - 1).matches("failed: .*org\\.other\\.MobileIos3.*com\\.example\\.\\*.*"), other.toString());
		InProgram.run(STEPS, "iosSigning", "MobileIos3", certificate, profile, "secret", "com.example.MobileIos3");
		List<String> covered = (List<String>) InProgram.run(STEPS, "launchBehindTheGate", "MobileIos3", ios, device, "", "debug", "OK");
		String failed = covered.get(covered.size() - 1);
		assertTrue(failed.startsWith("failed: Missing gpl components"), covered.toString());
	}
}
