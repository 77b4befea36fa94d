/*
 * Builds a native installer, an .exe on Windows and a .dmg elsewhere, from the inherited
 * descriptor and export files. The installer carries the AIR signature from the PKCS#12
 * certificate. A separate native signature is added only when isNativeUnsigned is false. Before
 * building, the descriptor is passed to the platform's ANE handler for adjustment, and a valid
 * native-extension folder is added. The package-private native-signing fields are shared with the
 * captive-runtime subclass, which reads them in its own create.
 */
package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.air.ADT;
import com.adobe.air.nai.DMGPackager;
import com.adobe.air.nai.EXEPackager;
import com.adobe.air.nai.NativePackager;
import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.P12Reader;
import com.adobe.flexbuilder.project.air.export.IAIRNativeInstallerWithNativeExtensionPackager;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.ucf.UCF;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public class AIRNativeInstallerPackager extends AIRFilePackager implements IAIRNativeInstallerWithNativeExtensionPackager 
{
	/**
	 * Defaults to true, meaning no native signature is added unless setNativeUnsigned(false) is
	 * called.
	 */
	boolean isNativeUnsigned = true;
	IPath nativeCertificate;
	String nativeCertificatePassword;
	/**
	 * Defaults to true. When false, the native signing options are given a null timestamp URL.
	 */
	boolean nativeTimestamp = true;
	private IPath nativeExtensionFolder = null;
	
	@Override
	public ArrayList<String> create() throws CoreException
	{
		String correctFileExtension = Platform.getOS()
		.equals(Platform.OS_WIN32) ? "exe" : "dmg";
		validatePackageExtension(correctFileExtension);
	
		packagerErrors = new ArrayList<String>();
		// A DMGPackager is created first and is replaced only on Windows, which keeps the packager
		// type matched to the extension validated above.
		NativePackager packager = new DMGPackager();
		
		if (Platform.getOS().equals(Platform.OS_WIN32))
			packager = new EXEPackager();
		
		try
		{
			packager.setDescriptor(appXMLFile.getLocation().toFile());
			validateDestination();
			packager.setOutput(destination.toFile());
			addFilesToPackage(packager);
			
			P12Reader pfxr = new P12Reader(certificate.toFile(), certificatePassword);
			packager.setPrivateKey(pfxr.getPrivateKey());
			packager.setSignerCertificate(pfxr.getCertificate());
			packager.setCertificateChain(pfxr.getCertificateChain());
			
            if (!timestamp)
                packager.setTimestampURL(null);
			
			if (!isNativeUnsigned)
			{
				UCF.SigningOptions nativeSigningOptions = new UCF.SigningOptions(new ADT());
				nativeSigningOptions.keyStoreFile = nativeCertificate.toString();
				nativeSigningOptions.storePass = nativeCertificatePassword;
				if (!nativeTimestamp)
					nativeSigningOptions.timestampURL = null;	
				
				packager.setNativeSigningOptions(nativeSigningOptions);				
			}
			
			// The descriptor change happens after signing is configured but before createPackage,
			// so the handler's edits are what gets packaged.
			this.modifyAppXMLforPackaging(project, appXMLFile, "com.adobe.flexbuilder.project.air.native");
			
			// add native extensions
			if (nativeExtensionFolder != null)
			{
				// The folder is added only when the path is non-empty and names an existing
				// directory; any other value is silently ignored.
				if (nativeExtensionFolder.toOSString().length()!=0)
				{
					File aneFoler = nativeExtensionFolder.toFile();
					if (aneFoler !=null && aneFoler.exists() && aneFoler.isDirectory())
					{
						packager.addExtensionDir(aneFoler);
					}
				}
			}		

			packager.createPackage();
		}
		catch (IOException ex)
		{
			packagerErrors.add(ex.getLocalizedMessage());
			GlobalLog.log(ex.getLocalizedMessage(), ex);
		}
		catch (GeneralSecurityException ex)
		{
			packagerErrors.add(ex.getLocalizedMessage());
			GlobalLog.log(ex.getLocalizedMessage(), ex);
		}
		finally
		{
			// Whatever happened, the packager is closed and the monitor finished before
			// markDerived runs.
			packager.close();
			
			if (monitor != null)
			{
				monitor.done();
			}
		}
		
		markDerived();
		
		return packagerErrors;
	}
	
	/**
	 * Does nothing when no global ANEPackageHandler exists or when no handler is registered for
	 * airPlatformId.
	 */
	private void modifyAppXMLforPackaging(IActionScriptProject project, IFile appXMLFile, String airPlatformId)
	{
		ANEPackageHandler aneHandler = ANEPackageHandler.getHandler();
		if (aneHandler!=null)
		{
			IANEPackageHandler handler = aneHandler.getPlatformANEHandlder(airPlatformId);
			if (handler!=null)
				handler.modifyAppXMLforPackaging(project, appXMLFile);
		}
	}
	
	/**
	 * The path is converted with toString to become the keystore file of the native signing
	 * options.
	 */
	public void setNativeCertificate(IPath certificate)
	{
		this.nativeCertificate = certificate;
	}

	public void setNativeCertificatePassword(String password)
	{
		this.nativeCertificatePassword = password;
	}
	
	public void setNativeTimestampEnabled(boolean enabled)
	{
		this.nativeTimestamp = enabled;
	}

	public void setNativeUnsigned(boolean isUnsigned)
	{
		this.isNativeUnsigned = isUnsigned;
	}

	@Override
	public void setNativeExtensionFolder(IPath nativeExtensionDir)
	{
		this.nativeExtensionFolder = nativeExtensionDir;
		
	}
}
