/*
 * Builds a captive-runtime bundle of the application: a Windows bundle on win32, and an app bundle
 * with the "app" extension elsewhere. create sets the descriptor, output, files, certificate and
 * native extensions through the inherited helpers, and adds native signing options unless the
 * bundle is unsigned. Failures are collected in packagerErrors, and afterwards markDerived marks
 * the output folder as derived when it lies inside the project.
 */
package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.air.ADT;
import com.adobe.air.nai.AppBundlePackager;
import com.adobe.air.nai.NativePackager;
import com.adobe.air.nai.WinBundlePackager;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.IAIRCaptiveRuntimeBundlePackager;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.IPackagerParameterNames;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.ucf.Packager;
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

@SuppressWarnings("restriction")
public class AIRCaptiveRuntimeBundlePackager extends AIRNativeInstallerPackager implements IAIRCaptiveRuntimeBundlePackager
{
	
	@Override
	public ArrayList<String> create() throws CoreException
	{
		String extension = null;
		NativePackager packager;
		// On Windows, extension stays null when it is passed to setOutput.
		if (Platform.getOS().equals("win32"))
		{
			packager = new WinBundlePackager();
		} else
		{
			// non-Windows platforms build an app bundle
			packager = new AppBundlePackager();
			extension = "app";
		}

		packagerErrors = new ArrayList<String>();

		try
		{
			AIRPackageParameterModificationHandler parameterModificationHandler = getModificationPackageHandler();
			
            setDescriptor(packager, appXMLFile.getLocation().toFile(), parameterModificationHandler);

			// set the output location
			setOutput(packager, destination.toFile(), parameterModificationHandler, extension);
			
			// The cast is needed because the file-adding helper takes the UCF Packager type.
			addFilesToPackage((Packager) packager, parameterModificationHandler);
			
			setCertificate(packager, certificate.toFile(), certificatePassword, parameterModificationHandler);
			
			setNativeExtensionDetails(packager, parameterModificationHandler);
			
			if (!timestamp)
            {
                packager.setTimestampURL(null);
            }
			
			// Native signing options use the native certificate and password, apart from the AIR
			// certificate set above. Clearing their timestamp URL turns off native timestamping.
			if(!isNativeUnsigned)
			{
				ADT adt = new ADT();
				UCF.SigningOptions options = new UCF.SigningOptions(adt);
				
				options.keyStoreFile = nativeCertificate.toString();
				options.storePass = nativeCertificatePassword;
				if(!nativeTimestamp)
		            options.timestampURL = null;
			    
				packager.setNativeSigningOptions(options);
			}
			
			//Create the package
			packager.createPackage();

		} catch (IOException ex)
		{
			packagerErrors.add(ex.getLocalizedMessage());
			GlobalLog.log(ex.getLocalizedMessage(),ex);
		} catch (GeneralSecurityException ex)
		{
			packagerErrors.add(ex.getLocalizedMessage());
			GlobalLog.log(ex.getLocalizedMessage(),ex);
		} finally
		{
			// Closes the packager and finishes the monitor even when packaging failed.
			packager.close();
			if (monitor != null)
				monitor.done();
		}

		markDerived();
		return packagerErrors;

	}
	
	@Override
	protected void markDerived() throws CoreException
	{
		// Works only when the destination is inside the project. The depth-zero refresh makes the
		// workspace see the new folder before the exists check and setDerived.
		if(project.getProject().getLocation().isPrefixOf(destination))
		{
			// mark output as derived
			IContainer projectRoot = project.getProject();			  
			IPath projectRelativePath = PathUtils.absoluteToRelative(destination, projectRoot.getLocation());
			IFolder f = projectRoot.getFolder(projectRelativePath);
	        f.refreshLocal(IResource.DEPTH_ZERO, null);
			if(f.exists())
				f.setDerived(true);
		}
	}

	/**
	 * Always the captive target, whatever the settings.
	 */
	@Override
	public IPackagerParameterNames.TargetType getTargetType()
	{
		return IPackagerParameterNames.TargetType.AIR_CAPTIVE;
	}

	/**
	 * Adds no extra parameters.
	 */
	@Override
	public void addAdditionalParameters(ArrayList<ILaunchParameter> parameters) {

	}

}
