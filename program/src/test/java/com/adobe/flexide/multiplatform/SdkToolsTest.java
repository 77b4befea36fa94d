package com.adobe.flexide.multiplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J165, a release package for Android, tried from behind the licence gate: the packaging step of
 * Export Release Build hands the platform's export handler the release build's output, which is
 * cancelled once the licence check has refused (stays in force; MobileReleaseExportTest shows the
 * wizard stopping there): the test writes that output and calls the handler as the step does. The
 * program loads the APK packager from the SDK through its SDK class loader: this class runs in the
 * surefire execution "sdk-tools-tests". The packager stand-in reports what it was given.
 */
class SdkToolsTest {

	private static Object host(String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass("WizardsHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	@SuppressWarnings("unchecked")
	@Test
	void androidReleasePackageGetsTheReleaseDescriptorTheCertificateAndTheFiles() throws Exception {
		InProgram.workbench();
		assertEquals("OK", TestProjects.installSdk());
		host("window");
		host("openWizard", "new", "com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectWizard", null);
		host("type", 0, "MobileRelease2");
		assertTrue((Boolean) host("nextUntilFinish"), (String) host("pageState"));
		assertTrue((Boolean) host("finish"));
		host("waitForJobs");
		String certificate = Paths.get("src/test/resources/com/adobe/flexbuilder/project/air/signing.p12").toAbsolutePath().toString();
		String destination = Files.createTempDirectory("release").resolve("MobileRelease2.apk").toString();
		String steps = "com.adobe.flexide.multiplatform.inside.ExportSteps";

		// a wrong certificate password (mistake): the handler refuses it before packaging
		List<String> wrong = (List<String>) InProgram.run(steps, "androidPackage", "MobileRelease2", certificate, "wrong", destination);
		assertEquals(1, wrong.size(), wrong.toString());
		assertTrue(wrong.get(0).startsWith("init: ") && wrong.get(0).contains("signing.p12"), wrong.toString());

		List<String> signed = (List<String>) InProgram.run(steps, "androidPackage", "MobileRelease2", certificate, "secret123", destination);
		assertEquals(1, signed.size(), signed.toString());
		assertTrue(signed.get(0).matches("(?s)package: .*MobileRelease2\\.apk was not written \\(descriptor MobileRelease2-app\\.xml, "
				+ "signed by CN=Test Signer,O=Example, files (MobileRelease2\\.swf assets/readme\\.txt|assets/readme\\.txt MobileRelease2\\.swf), apk\\).*"),
				signed.toString());
	}
}
