/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): a plain packager that takes the settings and reports that it cannot write packages. */
package com.adobe.ucf;

import java.io.File;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects what goes into a package: the application descriptor, the files (each with the folder
 * its package path is relative to), the output file and the signing key. This build has no
 * runtime packager, so creating a package fails with an IOException that says so.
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
				+ (output != null ? output.getName() : kind) + " was not written."); //$NON-NLS-1$
	}

	public void close()
	{
		sources.clear();
	}
}
