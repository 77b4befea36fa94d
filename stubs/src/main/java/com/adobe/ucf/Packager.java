/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): a plain packager that takes the settings and reports that it cannot write packages, naming what it was given. */
package com.adobe.ucf;

import java.io.File;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects what goes into a package: the application descriptor, the files (each with the folder
 * its package path is relative to), the output file and the signing key. This build has no
 * runtime packager, so creating a package fails with an IOException that says so and names what
 * it was given (descriptor, signer, files).
 */
public class Packager
{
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

	/** Fails: no runtime packager is part of this build. */
	protected void notAvailable(String kind) throws IOException
	{
		if (descriptor == null || !descriptor.isFile())
			throw new IOException("The application descriptor is missing: " + descriptor); //$NON-NLS-1$
		throw new IOException("The " + kind + " packager is not available in this installation: " //$NON-NLS-1$ //$NON-NLS-2$
				+ (output != null ? output.getName() : kind) + " was not written (" + received() + ")."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** What the packager was given: the descriptor, the signer and the files by package path. */
	protected String received()
	{
		StringBuilder b = new StringBuilder("descriptor ").append(descriptor.getName()); //$NON-NLS-1$
		if (signerCertificate instanceof X509Certificate)
			b.append(", signed by ").append(((X509Certificate) signerCertificate).getSubjectX500Principal().getName()); //$NON-NLS-1$
		b.append(", files"); //$NON-NLS-1$
		for (File[] source : sources)
			b.append(' ').append(source[1].toURI().relativize(source[0].toURI()).getPath());
		return b.toString();
	}

	public void close()
	{
		sources.clear();
	}
}
