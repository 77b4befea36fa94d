package com.adobe.flexide.multiplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;

/**
 * A release package for Android, tried from behind the licence gate: the packaging step of
 * Export Release Build hands the platform's export handler the release build's output, which is
 * cancelled once the licence check has refused (stays in force; MobileReleaseExportTest shows the
 * wizard stopping there): the test writes that output and calls the handler as the step does. The
 * program loads the APK packager from the SDK through its SDK class loader: this class runs in the
 * surefire execution "sdk-tools-tests". The packager stand-in writes the package, a zip of the
 * descriptor and the files, jar-signed with the certificate's key.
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
		assertFalse(Files.exists(Paths.get(destination)));

		List<String> signed = (List<String>) InProgram.run(steps, "androidPackage", "MobileRelease2", certificate, "secret123", destination);
		assertEquals(List.of("package: OK"), signed);
		try (JarFile apk = new JarFile(destination, true)) {
			assertTrue(new String(signedContent(apk, "META-INF/AIR/application.xml"), StandardCharsets.UTF_8).contains("<content>MobileRelease2.swf</content>"));
			assertTrue(signedContent(apk, "MobileRelease2.swf").length > 0);
			assertEquals("read me", new String(signedContent(apk, "assets/readme.txt"), StandardCharsets.UTF_8));
		}
	}

	/** The entry's content, read through the jar's verification, once its signer is the certificate's. */
	private static byte[] signedContent(JarFile jar, String name) throws Exception {
		JarEntry entry = jar.getJarEntry(name);
		byte[] content = jar.getInputStream(entry).readAllBytes();
		assertEquals("CN=Test Signer,O=Example",
				((X509Certificate) entry.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0)).getSubjectX500Principal().getName(), name);
		return content;
	}
}
