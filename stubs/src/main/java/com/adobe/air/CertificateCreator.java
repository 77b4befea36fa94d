/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): plain; it reports instead of packaging. */
package com.adobe.air;

import java.io.File;
import java.io.IOException;

/** Creates a self-signed code-signing certificate (PKCS#12). */
public class CertificateCreator
{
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

	/** Fails: no runtime packager is part of this build. */
	public void create() throws IOException
	{
		if (name == null || name.length() == 0)
			throw new IOException("The certificate needs a name."); //$NON-NLS-1$
		if (password == null || password.length() == 0)
			throw new IOException("The certificate needs a password."); //$NON-NLS-1$
		throw new IOException("The certificate tool is not available in this installation: " //$NON-NLS-1$
				+ (output != null ? output.getName() : "the certificate") + " was not written."); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
