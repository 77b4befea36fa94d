/*
 * Packages the application as a captive-runtime bundle, using WinBundlePackager on Windows and
 * AppBundlePackager elsewhere. It inherits the native-signing fields from
 * AIRNativeInstallerPackager. create signs the bundle with the PKCS#12 certificate and, when
 * native signing is enabled, adds a second signature through UCF signing options. IO and security
 * failures are returned in the error list instead of being thrown. The markDerived override marks
 * the destination as derived when that destination lies inside the project.
 */
package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.air.ADT;
import com.adobe.air.nai.AppBundlePackager;
import com.adobe.air.nai.NativePackager;
import com.adobe.air.nai.WinBundlePackager;
import com.adobe.flexbuilder.project.air.P12Reader;
import com.adobe.flexbuilder.project.air.export.IAIRCaptiveRuntimeBundlePackager;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.ucf.UCF;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public class AIRCaptiveRuntimeBundlePackager extends AIRNativeInstallerPackager implements IAIRCaptiveRuntimeBundlePackager
{
	public ArrayList<String> create() throws CoreException
	{
		NativePackager packager = null;
		
		// The .app extension is validated only on the non-Windows path; the Windows branch
		// performs no extension check.
		if (Platform.getOS().equals(Platform.OS_WIN32))
			packager = new WinBundlePackager();
		else
		{
			packager = new AppBundlePackager();
            validatePackageExtension("app");
		}
		
		packagerErrors = new ArrayList<String>();
		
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
			
			// isNativeUnsigned defaults to true, so the native signature is added only after
			// setNativeUnsigned(false). That signature reads its keystore and password from the
			// native certificate fields.
			if (!isNativeUnsigned)
			{
				UCF.SigningOptions nativeSigningOptions = new UCF.SigningOptions(new ADT());
				nativeSigningOptions.keyStoreFile = nativeCertificate.toString();
				nativeSigningOptions.storePass = nativeCertificatePassword;
				if (!nativeTimestamp)
					nativeSigningOptions.timestampURL = null;
				
				packager.setNativeSigningOptions(nativeSigningOptions);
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
			// Closing and finishing the monitor run whether or not packaging failed, before
			// markDerived.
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
	 * The destination is marked through an IFolder instead of an IFile, which the override points
	 * to as the destination type. Destinations outside the project location are left untouched.
	 */
	@Override
	protected void markDerived()throws CoreException
	{
		// check whether the destination location is inside of the project
        if (project.getProject().getLocation().isPrefixOf(destination))
        {
    		IContainer projectRoot = project.getProject();
    		IPath projectRelativePath = PathUtils.absoluteToRelative(destination, projectRoot.getLocation());
    		IFolder folder = projectRoot.getFolder(projectRelativePath);
    		// The folder is refreshed to depth zero first, so that exists reflects what packaging
    		// just wrote to disk.
    		folder.refreshLocal(IResource.DEPTH_ZERO, null);
    		if (folder.exists())
    		{
    			folder.setDerived(true);
    		}
        }
	}

}
