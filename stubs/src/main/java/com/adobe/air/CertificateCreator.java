/*
 * Stand-in for the certificate tool of the desktop/mobile runtime packager (not served on Maven
 * Central): it makes the self-signed code-signing certificate for real, with the JDK's security
 * classes (key pair, RSA signature, PKCS#12 key store) and BouncyCastle's ASN.1 classes (bcprov,
 * provided by the runtime) for the X.509 certificate, which the JDK cannot build without internals.
 */
package com.adobe.air;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

/**
 * Creates a self-signed code-signing certificate (PKCS#12): a new RSA key pair of the key type
 * ("1024-RSA" or "2048-RSA" as the packager's command line names them; "Rsa1024" or "Rsa2048" as
 * the Create Certificate dialog offers them), a certificate whose subject is CN=name, OU=unit,
 * O=organization, C=country (empty parts left out), valid for the given years (5 when none is
 * given), signed with SHA256withRSA, stored with the password as the output file's only entry.
 */
public class CertificateCreator
{
	/** The message the Create Certificate dialog shows its key store error for. */
	private static final String KEY_STORE_ERROR = "key store error"; //$NON-NLS-1$
	private static final int DEFAULT_VALIDITY_YEARS = 5;
	private static final int DEFAULT_KEY_SIZE = 2048;

	private String name;
	private String organizationalUnit;
	private String organizationName;
	private String country;
	private String keyType;
	private String password;
	private String validity;
	private File output;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOrganizationalUnit(String unit)
	{
		this.organizationalUnit = unit;
	}

	public void setOrganizationName(String organizationName)
	{
		this.organizationName = organizationName;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public void setKeyType(String keyType)
	{
		this.keyType = keyType;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setValidity(String years)
	{
		this.validity = years;
	}

	public void setOutput(File output)
	{
		this.output = output;
	}

	/**
	 * Writes the certificate to the output file. Refuses (IOException) a missing name, password or
	 * output, an unknown key type or validity; a failure of the key store or the signature is
	 * reported as "key store error"; a file that cannot be written as the write's IOException.
	 */
	public void create() throws IOException
	{
		if (name == null || name.length() == 0)
			throw new IOException("The certificate needs a name."); //$NON-NLS-1$
		if (password == null || password.length() == 0)
			throw new IOException("The certificate needs a password."); //$NON-NLS-1$
		if (output == null)
			throw new IOException("The certificate needs an output file."); //$NON-NLS-1$
		int keySize = keySize(keyType);
		int years = years(validity);
		byte[] store;
		try
		{
			store = keyStore(keySize, years);
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(KEY_STORE_ERROR, e);
		}
		Files.write(output.toPath(), store);
	}

	/** 1024 or 2048 from "1024-RSA"/"2048-RSA" (the packager's) or "Rsa1024"/"Rsa2048" (the dialog's). */
	private static int keySize(String type) throws IOException
	{
		if (type == null || type.length() == 0)
			return DEFAULT_KEY_SIZE;
		String t = type.trim().toUpperCase(Locale.ENGLISH).replace("-", "").replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (t.equals("1024RSA") || t.equals("RSA1024")) //$NON-NLS-1$ //$NON-NLS-2$
			return 1024;
		if (t.equals("2048RSA") || t.equals("RSA2048")) //$NON-NLS-1$ //$NON-NLS-2$
			return 2048;
		throw new IOException("Unknown key type: " + type); //$NON-NLS-1$
	}

	private static int years(String validity) throws IOException
	{
		if (validity == null || validity.trim().length() == 0)
			return DEFAULT_VALIDITY_YEARS;
		try
		{
			int years = Integer.parseInt(validity.trim());
			if (years > 0)
				return years;
		}
		catch (NumberFormatException e)
		{
			// refused below
		}
		throw new IOException("Invalid validity period: " + validity); //$NON-NLS-1$
	}

	private byte[] keyStore(int keySize, int years) throws GeneralSecurityException, IOException
	{
		SecureRandom random = new SecureRandom();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA"); //$NON-NLS-1$
		generator.initialize(keySize, random);
		KeyPair keys = generator.generateKeyPair();

		X500NameBuilder subjectBuilder = new X500NameBuilder(BCStyle.INSTANCE);
		// most significant first: shown (RFC 2253) as CN=..., OU=..., O=..., C=...
		if (present(country))
			subjectBuilder.addRDN(BCStyle.C, country.trim());
		if (present(organizationName))
			subjectBuilder.addRDN(BCStyle.O, organizationName);
		if (present(organizationalUnit))
			subjectBuilder.addRDN(BCStyle.OU, organizationalUnit);
		subjectBuilder.addRDN(BCStyle.CN, name);
		X500Name subject = subjectBuilder.build();

		Calendar calendar = Calendar.getInstance();
		Date start = calendar.getTime();
		calendar.add(Calendar.YEAR, years);
		Date end = calendar.getTime();

		SubjectPublicKeyInfo publicKey = SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded());
		byte[] keyId = MessageDigest.getInstance("SHA-1").digest(publicKey.getPublicKeyData().getBytes()); //$NON-NLS-1$
		Extensions extensions = new Extensions(new Extension[] {
				new Extension(Extension.basicConstraints, false, new DEROctetString(new BasicConstraints(false))),
				new Extension(Extension.keyUsage, true, new DEROctetString(new KeyUsage(KeyUsage.digitalSignature))),
				new Extension(Extension.extendedKeyUsage, false, new DEROctetString(new ExtendedKeyUsage(KeyPurposeId.id_kp_codeSigning))),
				new Extension(Extension.subjectKeyIdentifier, false, new DEROctetString(new SubjectKeyIdentifier(keyId))) });

		AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		V3TBSCertificateGenerator tbsGenerator = new V3TBSCertificateGenerator();
		tbsGenerator.setSerialNumber(new ASN1Integer(new BigInteger(63, random).add(BigInteger.ONE)));
		tbsGenerator.setSignature(signatureAlgorithm);
		tbsGenerator.setIssuer(subject);
		tbsGenerator.setSubject(subject);
		tbsGenerator.setStartDate(new Time(start));
		tbsGenerator.setEndDate(new Time(end));
		tbsGenerator.setSubjectPublicKeyInfo(publicKey);
		tbsGenerator.setExtensions(extensions);
		TBSCertificate tbs = tbsGenerator.generateTBSCertificate();

		Signature signature = Signature.getInstance("SHA256withRSA"); //$NON-NLS-1$
		signature.initSign(keys.getPrivate(), random);
		signature.update(tbs.getEncoded(ASN1Encoding.DER));
		ASN1EncodableVector certificate = new ASN1EncodableVector();
		certificate.add(tbs);
		certificate.add(signatureAlgorithm);
		certificate.add(new DERBitString(signature.sign()));
		X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509") //$NON-NLS-1$
				.generateCertificate(new ByteArrayInputStream(new DERSequence(certificate).getEncoded(ASN1Encoding.DER)));
		x509.verify(keys.getPublic());

		KeyStore store = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
		store.load(null, null);
		store.setKeyEntry(name, keys.getPrivate(), password.toCharArray(), new X509Certificate[] { x509 });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		store.store(bytes, password.toCharArray());
		return bytes.toByteArray();
	}

	private static boolean present(String value)
	{
		return value != null && value.trim().length() > 0;
	}
}
