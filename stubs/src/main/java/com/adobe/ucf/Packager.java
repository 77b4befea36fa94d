/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): writes the package it is given, a zip of the application descriptor and the files at their package paths, signed as a jar with the given key and certificates (without a timestamp); the intermediate kind unsigned. The native-installer and captive-runtime kinds report that they cannot write packages, naming what they were given. */
package com.adobe.ucf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;
import jdk.security.jarsigner.JarSignerException;

/**
 * Collects what goes into a package: the application descriptor, the files (each with the folder
 * its package path is relative to), the output file and the signing key, and writes the package:
 * a zip holding the descriptor at META-INF/AIR/application.xml (where the program's
 * IApolloConstants places it: APOLLO_META_PATH, APP_XML_FILENAME) and each file at its package
 * path, signed with the JDK's jar signer (META-INF/MANIFEST.MF and the signer's files) when the
 * package is signed. The kinds this build cannot write fail with an IOException that says so and
 * names what the packager was given (descriptor, signer, files).
 */
public class Packager
{
	/** Where a package holds its application descriptor. */
	private static final String DESCRIPTOR_PATH = "META-INF/AIR/application.xml"; //$NON-NLS-1$

	private File descriptor;
	private File output;
	private final List<File[]> sources = new ArrayList<File[]>();
	private PrivateKey privateKey;
	private Certificate signerCertificate;
	private Certificate[] certificateChain;
	private String timestampURL = "default"; //$NON-NLS-1$

	public void setDescriptor(File descriptor)
	{
		this.descriptor = descriptor;
	}

	public void setOutput(File output)
	{
		this.output = output;
	}

	public void addSourceWithRoot(File source, File root)
	{
		sources.add(new File[] { source, root });
	}

	public void setPrivateKey(PrivateKey key)
	{
		this.privateKey = key;
	}

	public void setSignerCertificate(Certificate certificate)
	{
		this.signerCertificate = certificate;
	}

	public void setCertificateChain(Certificate[] chain)
	{
		this.certificateChain = chain;
	}

	public void setTimestampURL(String url)
	{
		this.timestampURL = url;
	}

	/** Fails: the packager of this kind is not part of this build. */
	protected void notAvailable(String kind) throws IOException
	{
		checkDescriptor();
		throw new IOException("The " + kind + " packager is not available in this installation: " //$NON-NLS-1$ //$NON-NLS-2$
				+ (output != null ? output.getName() : kind) + " was not written (" + received() + ")."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void checkDescriptor() throws IOException
	{
		if (descriptor == null || !descriptor.isFile())
			throw new IOException("The application descriptor is missing: " + descriptor); //$NON-NLS-1$
	}

	/**
	 * Writes the package at the output: the descriptor and the files by package path, reporting
	 * each one written to progress; signed with the private key and the certificate chain (the
	 * signer's certificate when no chain was given) when sign is true.
	 */
	protected void write(boolean sign) throws IOException
	{
		checkDescriptor();
		File zip = sign ? File.createTempFile("package", ".zip") : output; //$NON-NLS-1$ //$NON-NLS-2$
		try
		{
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
			{
				add(out, DESCRIPTOR_PATH, descriptor);
				for (int i = 0; i < sources.size(); i++)
				{
					add(out, packagePath(sources.get(i)), sources.get(i)[0]);
					progress(i + 1, sources.size());
				}
			}
			if (sign)
			{
				List<Certificate> chain = certificateChain != null && certificateChain.length > 0 ? Arrays.asList(certificateChain)
						: Arrays.asList(signerCertificate);
				try (ZipFile unsigned = new ZipFile(zip); OutputStream signed = new FileOutputStream(output))
				{
					new JarSigner.Builder(privateKey, CertificateFactory.getInstance("X.509").generateCertPath(chain)).build() //$NON-NLS-1$
							.sign(unsigned, signed);
				}
				catch (GeneralSecurityException | JarSignerException e)
				{
					throw new IOException(output.getName() + " could not be signed: " + e.getMessage(), e); //$NON-NLS-1$
				}
			}
		}
		finally
		{
			if (sign)
				zip.delete();
		}
	}

	private static void add(ZipOutputStream out, String path, File file) throws IOException
	{
		out.putNextEntry(new ZipEntry(path));
		Files.copy(file.toPath(), out);
		out.closeEntry();
	}

	/** Tells how many of the files have been written; the packagers pass it to their listener. */
	protected void progress(int soFar, int total)
	{
	}

	/** The path of a source in the package: relative to its root. */
	private static String packagePath(File[] source)
	{
		return source[1].toURI().relativize(source[0].toURI()).getPath();
	}

	/** What the packager was given: the descriptor, the signer and the files by package path. */
	protected String received()
	{
		StringBuilder b = new StringBuilder("descriptor ").append(descriptor.getName()); //$NON-NLS-1$
		if (signerCertificate instanceof X509Certificate)
			b.append(", signed by ").append(((X509Certificate) signerCertificate).getSubjectX500Principal().getName()); //$NON-NLS-1$
		b.append(", files"); //$NON-NLS-1$
		for (File[] source : sources)
			b.append(' ').append(packagePath(source));
		return b.toString();
	}

	public void close()
	{
		sources.clear();
	}
}
