package com.adobe.flexbuilder.multisdk.apollo.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J156, packaging a desktop application: the packaging step of File &gt; Export &gt; Release Build
 * (the export's manager, as the wizard and the Ant task run it after the release build), tried
 * from behind the licence gate: the release build is cancelled once the licence check has refused
 * (stays in force; exportimport.SdkToolsTest shows the wizard stopping there), so the test writes
 * its output and the manager packages it (PackagingSteps.export). The program loads the packager
 * from the SDK through its SDK class loader, so this class runs in the surefire execution
 * "sdk-tools-tests" (program/pom.xml). The packager is the stand-in of the SDK's: it reports what
 * it was given instead of writing the package.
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

		List<String> signed = (List<String>) InProgram.run(STEPS, "export", "DeskPack2", certificate, "secret123", destination.toString(), assets);
		assertEquals(1, signed.size(), signed.toString());
		assertTrue(signed.get(0).matches("export: (?s).*DeskPack2\\.air was not written \\(descriptor DeskPack2-app\\.xml, "
				+ "signed by CN=Test Signer,O=Example, files (DeskPack2\\.swf assets/readme\\.txt|assets/readme\\.txt DeskPack2\\.swf)\\)\\..*"), signed.toString());
	}
}
