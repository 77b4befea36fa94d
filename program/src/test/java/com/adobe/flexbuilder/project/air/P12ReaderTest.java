package com.adobe.flexbuilder.project.air;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

/**
 * The signing certificate chosen on the packaging page is opened with its password to get
 * the key and certificate chain packages are signed with.
 */
class P12ReaderTest
{
	private static InputStream certificate()
	{
		return P12ReaderTest.class.getResourceAsStream("signing.p12");
	}

	@Test
	void theCertificateOpensWithItsPassword() throws Exception
	{
		P12Reader reader = new P12Reader(certificate(), "secret123");
		assertNotNull(reader.getPrivateKey());
		assertEquals("CN=Test Signer,O=Example", ((X509Certificate) reader.getCertificate()).getSubjectX500Principal().getName());
		assertEquals(1, reader.getCertificateChain().length);
	}

	@Test
	void aWrongPasswordIsRefused()
	{
		assertThrows(IOException.class, () -> new P12Reader(certificate(), "wrong"));
	}

	@Test
	void anEmptyStoreHasNoKeyNorCertificate() throws Exception
	{
		KeyStore empty = KeyStore.getInstance("PKCS12");
		empty.load(null, "pw".toCharArray());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		empty.store(bytes, "pw".toCharArray());
		P12Reader reader = new P12Reader(new ByteArrayInputStream(bytes.toByteArray()), "pw");
		assertNull(reader.getPrivateKey());
		assertNull(reader.getCertificate());
		assertNull(reader.getCertificateChain());
	}
}
