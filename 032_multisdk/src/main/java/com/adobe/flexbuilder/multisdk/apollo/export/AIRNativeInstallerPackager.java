package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.air.ADT;
import com.adobe.air.nai.DMGPackager;
import com.adobe.air.nai.EXEPackager;
import com.adobe.air.nai.NativePackager;
import com.adobe.flexbuilder.project.air.P12Reader;
import com.adobe.flexbuilder.project.air.export.IAIRNativeInstallerPackager;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.ucf.Packager;
import com.adobe.ucf.UCF;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public class AIRNativeInstallerPackager extends AIRFilePackager implements IAIRNativeInstallerPackager
{
	boolean isNativeUnsigned = true;

	IPath nativeCertificate;

	String nativeCertificatePassword;

	boolean nativeTimestamp = true;

	public AIRNativeInstallerPackager()
	{
		super();
	}

	public ArrayList<String> create() throws CoreException
	{
		String correctFileExtension = "dmg";
		// The installer format follows the host OS: exe on Windows, dmg everywhere else.
		if (Platform.getOS().equals(Platform.OS_WIN32))
		{
			correctFileExtension = "exe";
		}

		validatePackageExtension(correctFileExtension);

		packagerErrors = new ArrayList<String>();
		NativePackager packager = new DMGPackager();
		if (Platform.getOS().equals(Platform.OS_WIN32))
		{
			packager = new EXEPackager();
		}

		try
		{
			// set up descriptor
			packager.setDescriptor(appXMLFile.getLocation().toFile());

			validateDestination();

			// set up output file
			packager.setOutput(destination.toFile());

			// add files to package
			addFilesToPackage((Packager) packager);

			//sign air file
			P12Reader pfxr = new P12Reader(certificate.toFile(), certificatePassword);
			packager.setPrivateKey(pfxr.getPrivateKey());
			packager.setSignerCertificate(pfxr.getCertificate());
			packager.setCertificateChain(pfxr.getCertificateChain());

			if (!timestamp)
			{
				packager.setTimestampURL(null);
			}

			//sign the native installer
			if (!isNativeUnsigned)
			{
				ADT adt = new ADT();
				UCF.SigningOptions signingOptions = adt.new SigningOptions();

				signingOptions.keyStoreFile = nativeCertificate.toString();
				signingOptions.storePass = nativeCertificatePassword;
				if (!nativeTimestamp)
				{
					// A null timestamp URL signs the installer without a timestamp.
					signingOptions.timestampURL = null;
				}

				packager.setNativeSigningOptions(signingOptions);
			}

			packager.createPackage();
		}
		catch (IOException ex)
		{
			//FIXME Need a real error handling mechanism
			packagerErrors.add(ex.getLocalizedMessage());
			GlobalLog.log(ex.getLocalizedMessage(), ex);
		}
		catch (GeneralSecurityException ex)
		{
			//FIXME Need a real error handling mechanism
			packagerErrors.add(ex.getLocalizedMessage());
			GlobalLog.log(ex.getLocalizedMessage(), ex);
		}
		finally
		{
			// Closes the packager and finishes the monitor whether or not packaging succeeded.
			packager.close();
			if (monitor != null)
				monitor.done();
		}

		markDerived();

		return packagerErrors;
	}

	/**
	 * Sets the certificate file location
	 * 
	 * @param value the certificate file location
	 */
	public void setNativeCertificate(IPath value)
	{
		nativeCertificate = value;
	}

	/**
	 * Sets the password for the certificate file
	 * 
	 * @param value the password for the certificate file
	 */
	public void setNativeCertificatePassword(String value)
	{
		nativeCertificatePassword = value;
	}

	/**
	 * Sets the time stamp setting
	 * 
	 * @param value <code>true</code> to enable time stamp
	 */
	public void setNativeTimestampEnabled(boolean value)
	{
		nativeTimestamp = value;
	}

	/**
	 * Sets whether to native installer is unsigned
	 * 
	 * @param value <code>true</code> if unsigned
	 */
	public void setNativeUnsigned(boolean value)
	{
		isNativeUnsigned = value;
	}

}
