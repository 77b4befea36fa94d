package com.adobe.flexbuilder.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The jobs whose tools the program loads from the SDK through its SDK class loader (parent: the
 * JVM's class path): building projects and creating a certificate. They run in the
 * surefire execution "sdk-tools-tests" (program/pom.xml), whose JVM class path holds only the
 * tests, JUnit and the OSGi framework, as the started program's holds only its launcher.
 * Once the UI plug-in's licence check has refused, every build is cancelled (licence rule, stays in
 * force); the certificate is made by the AIR SDK's certificate tool (the stubs/ stand-in, which
 * writes a self-signed PKCS#12 certificate) and read back with the program's P12Reader, as the
 * packaging page checks a signing certificate's password.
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
	void createCertificateRefusesAMismatchedPasswordAndWritesTheCertificateThePackagingPageOpens() throws Exception {
		RunningProgram program = RunningProgram.get();
		assertTrue(program.awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Cert1");
		host("WizardsHost", "window");
		Path p12 = Files.createTempDirectory("cert").resolve("Cert1.p12");
		// a confirmation that differs from the password (mistake): refused, the dialog stays open
		String mismatch = (String) host("JobsHost", "createCertificate", "Cert1",
				new String[] { "Tester", "QA", "Example", "US", "secret1", "secret2", p12.toString(), "Rsa2048" });
		assertTrue(mismatch.startsWith("open") && mismatch.contains("rror"), mismatch);
		assertFalse(Files.exists(p12));

		// the SDK's certificate tool writes it and the dialog closes
		String created = (String) host("JobsHost", "createCertificate", "Cert1",
				new String[] { "Tester", "QA", "Example", "US", "secret1", "secret1", p12.toString(), "Rsa2048" });
		assertEquals("closed []", created);
		assertTrue(Files.exists(p12));

		// opened as the packaging page and the packagers open a signing certificate: the program's P12Reader
		Class<?> readerType = program.load("com.adobe.flexbuilder.project.air.P12Reader");
		Object reader = readerType.getConstructor(File.class, String.class).newInstance(p12.toFile(), "secret1");
		X509Certificate certificate = (X509Certificate) readerType.getMethod("getCertificate").invoke(reader);
		PrivateKey key = (PrivateKey) readerType.getMethod("getPrivateKey").invoke(reader);
		assertEquals(1, ((Object[]) readerType.getMethod("getCertificateChain").invoke(reader)).length);
		assertEquals("CN=Tester,OU=QA,O=Example,C=US", certificate.getSubjectX500Principal().getName());
		assertEquals(certificate.getSubjectX500Principal(), certificate.getIssuerX500Principal());
		certificate.verify(certificate.getPublicKey());
		assertEquals("RSA", key.getAlgorithm());
		assertEquals(2048, ((RSAPublicKey) certificate.getPublicKey()).getModulus().bitLength());
		assertTrue(certificate.getExtendedKeyUsage().contains("1.3.6.1.5.5.7.3.3"), "code signing");
		// the dialog asks for 25 years (SDK 4.5.0 and later; the test SDK is 4.6.0)
		Calendar notAfter = Calendar.getInstance();
		notAfter.setTime(certificate.getNotBefore());
		notAfter.add(Calendar.YEAR, 25);
		assertTrue(Math.abs(notAfter.getTimeInMillis() - certificate.getNotAfter().getTime()) < 60_000, certificate.getNotAfter().toString());
		// the wrong password does not open it
		InvocationTargetException wrong = assertThrows(InvocationTargetException.class,
				() -> readerType.getConstructor(File.class, String.class).newInstance(p12.toFile(), "secret2"));
		assertTrue(wrong.getCause() instanceof IOException, wrong.getCause().toString());
	}
}
