package com.adobe.flexbuilder.project;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The jobs whose tools the program loads from the SDK through its SDK class loader (parent: the
 * JVM's class path): building projects (J35) and creating a certificate (J155). They run in the
 * surefire execution "sdk-tools-tests" (program/pom.xml), whose JVM class path holds only the
 * tests, JUnit and the OSGi framework, as the started program's holds only its launcher.
 * Once the UI plug-in's licence check has refused, every build is cancelled (licence rule, stays in
 * force); the certificate goes to the AIR SDK's certificate tool (a plain stand-in that refuses).
 */
class SdkToolsTest {

	private static Object host(String type, String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	@SuppressWarnings("unchecked")
	@Test
	void buildIsCancelledOnceTheLicenceCheckHasRefused() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		// the UI plug-in's start runs the licence check; the licence manager refuses
		host("WizardsHost", "window");
		TestProjects.flexProject("BuildApp2");
		List<String> problems = (List<String>) host("JobsHost", "build", "BuildApp2");
		assertTrue(problems.contains("cancelled"), problems.toString());
		assertFalse(problems.toString().contains("was not compiled"), problems.toString());
	}

	@Test
	void createCertificateRefusesAMismatchedPasswordAndHandsTheCertificateToThePackager() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Cert1");
		host("WizardsHost", "window");
		Path p12 = Files.createTempDirectory("cert").resolve("Cert1.p12");
		String mismatch = (String) host("JobsHost", "createCertificate", "Cert1",
				new String[] { "Tester", "QA", "Example", "US", "secret1", "secret2", p12.toString() });
		assertTrue(mismatch.startsWith("open") && mismatch.contains("rror"), mismatch);
		// the packager of the AIR SDK (a plain stand-in here) refuses to write it: the dialog stays open
		String created = (String) host("JobsHost", "createCertificate", "Cert1",
				new String[] { "Tester", "QA", "Example", "US", "secret1", "secret1", p12.toString() });
		assertTrue(created.startsWith("open"), created);
		assertFalse(Files.exists(p12));
		String log = Files.readString(RunningProgram.get().workspace().resolve(".metadata/.log"));
		assertTrue(log.contains("Cert1.p12 was not written"), "the SDK's certificate tool was not reached");
	}
}
