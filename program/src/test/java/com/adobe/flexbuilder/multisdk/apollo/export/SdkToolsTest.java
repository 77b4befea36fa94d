package com.adobe.flexbuilder.multisdk.apollo.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;

/**
 * Packaging a desktop application: the packaging step of File &gt; Export &gt; Release Build
 * (the export's manager, as the wizard and the Ant task run it after the release build), tried
 * from behind the licence gate: the release build is cancelled once the licence check has refused
 * (stays in force; exportimport.SdkToolsTest shows the wizard stopping there), so the test writes
 * its output and the manager packages it (PackagingSteps.export). The program loads the packager
 * from the SDK through its SDK class loader, so this class runs in the surefire execution
 * "sdk-tools-tests" (program/pom.xml). The packager is the stand-in of the SDK's: it writes the
 * package, a zip of the descriptor and the files, jar-signed with the certificate's key.
 */
class SdkToolsTest {

	private static final String STEPS = "com.adobe.flexbuilder.multisdk.apollo.export.inside.PackagingSteps";

	private static Object host(String type, String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	@SuppressWarnings("unchecked")
	@Test
	void desktopPackageGetsTheReleaseDescriptorTheCertificateAndTheFiles() throws Exception {
		InProgram.workbench();
		assertEquals("OK", TestProjects.installSdk());
		TestProjects.desktopProject("DeskPack2");
		host("JobsHost", "file", "DeskPack2", "src/assets/readme.txt", "read me");
		String certificate = Paths.get("src/test/resources/com/adobe/flexbuilder/project/air/signing.p12").toAbsolutePath().toString();
		Path destination = Files.createTempDirectory("package").resolve("DeskPack2.air");
		String[] assets = { "assets/readme.txt" };

		// a wrong certificate password (mistake): refused before anything is built
		List<String> wrong = (List<String>) InProgram.run(STEPS, "export", "DeskPack2", certificate, "wrong", destination.toString(), assets);
		assertEquals(1, wrong.size(), wrong.toString());
		assertTrue(wrong.get(0).startsWith("init: ") && wrong.get(0).contains("signing.p12"), wrong.toString());
		assertFalse(Files.exists(destination));

		List<String> signed = (List<String>) InProgram.run(STEPS, "export", "DeskPack2", certificate, "secret123", destination.toString(), assets);
		assertEquals(List.of("export: OK"), signed);
		try (JarFile air = new JarFile(destination.toFile(), true)) {
			assertTrue(new String(signedContent(air, "META-INF/AIR/application.xml"), StandardCharsets.UTF_8).contains("<content>DeskPack2.swf</content>"));
			assertTrue(signedContent(air, "DeskPack2.swf").length > 0);
			assertEquals("read me", new String(signedContent(air, "assets/readme.txt"), StandardCharsets.UTF_8));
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
