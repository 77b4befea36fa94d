/*
 * Exports a signed iOS release package for a multi-platform ActionScript project. init reads the
 * certificate, provisioning profile and package type from the project's iOS build target settings.
 * An attribute map may override them, and passing one also switches the handler to command-line
 * behaviour. init then checks the values and validates the stored certificate password. doPackage
 * relies on the fields init set: it checks the app ID against the profile, configures an
 * IPAPackager, and turns packager errors, exceptions or cancellation into one status.
 */
package com.adobe.flexide.multiplatform.ios.exportrelease;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.ios.IOSBuildTargetSettingsWrapper;
import com.adobe.flexide.multiplatform.ios.IOSPlatformManager;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.multiplatform.ios.launching.IOSLaunchStatus;
import com.adobe.flexide.multiplatform.ios.packaging.IPAPackager;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformExportReleaseHandler;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;

public class IOSExportReleaseHandler implements IMultiPlatformExportReleaseHandler
{
	/**
	 * Keys looked up in init's attribute map, each "ios." plus a suffix, for example
	 * "ios.certificate".
	 */
	private static final String ATTR_CERTIFICATE = "iOS".toLowerCase() + ".certificate"; //$NON-NLS-1$
	private static final String ATTR_PROVISIONING = "iOS".toLowerCase() + ".provisioning"; //$NON-NLS-1$
	private static final String ATTR_PACKAGETYPE = "iOS".toLowerCase() + ".packagetype"; //$NON-NLS-1$
	private static final String ATTR_PASSWORD = "iOS".toLowerCase() + ".password"; //$NON-NLS-1$
	
	/**
	 * Set by init and read by doPackage, so init must complete without throwing before packaging.
	 */
	private IPath fCertificate;
	private IPath fProvisioning;
	private IOSBuildTargetSettingsWrapper.IOSPackageType fPackageType;
	private IPath fANEFolder = null;
	private String fNativeSDkPathString;
	
	/**
	 * Set to true once init receives a non-null attribute map; validateAppID then prints
	 * provisioning warnings to standard output instead of prompting.
	 */
	private boolean isCommandLine = false;
	
	public IOSExportReleaseHandler()
	{
	}
	
	/**
	 * Fills the fields in three stages: project settings first, then map overrides, then checks. A
	 * CoreException is thrown when the certificate or profile is missing, empty or not on disk,
	 * when the package type is null, or when the password fails validation.
	 */
	@Override
	public void init(IMultiPlatformActionScriptProject mpProject, HashMap<String, String> attributeMap) throws CoreException
	{
		// Cleared so the certificate null check below reflects only the project settings and the
		// map given to this call.
		fCertificate = null;
		IApolloBuildTargetSettings airSettings = (IApolloBuildTargetSettings)mpProject.getProjectSettings().getBuildTargetSettings("com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$
		if (airSettings != null)
		{
			fCertificate = CertificateManager.resolvePath(airSettings.getCertificatePath(), mpProject);
			IOSBuildTargetSettingsWrapper iosSettings = new IOSBuildTargetSettingsWrapper((IMultiPlatformBuildTargetSettings)airSettings);
			fProvisioning = CertificateManager.resolvePath(iosSettings.getProvisioningPath(), mpProject);
			fPackageType = iosSettings.getReleasePackageType();
		}
		
		if (attributeMap != null)
		{
			isCommandLine = true;
			
			if (attributeMap.containsKey(ATTR_CERTIFICATE))
				fCertificate = new Path(attributeMap.get(ATTR_CERTIFICATE));
			
			// In command-line mode a password is required whenever a certificate is known, whether
			// it came from the map or the settings. It is stored in CertificateManager and read
			// back for validation below and again in doPackage.
			if (fCertificate != null)
			{
				fCertificate = CertificateManager.resolvePath(fCertificate, mpProject);
				
				if (!attributeMap.containsKey(ATTR_PASSWORD))
					throw IOSPlugin.createCoreException(Messages.format("IOSExportReleaseHandler.noPassword", fCertificate.toOSString()), null);
				
				CertificateManager.getInstance().setCertificatePassword(fCertificate, attributeMap.get(ATTR_PASSWORD), false);
			}
			
			if (attributeMap.containsKey(ATTR_PROVISIONING))
			{
				fProvisioning = new Path(attributeMap.get(ATTR_PROVISIONING));
				fProvisioning = CertificateManager.resolvePath(fProvisioning, mpProject);
			}
			
			// The value is upper-cased before valueOf, so "test" looks up the constant TEST; an
			// unknown name makes valueOf throw IllegalArgumentException.
			if (attributeMap.containsKey(ATTR_PACKAGETYPE))
				fPackageType = IOSBuildTargetSettingsWrapper.IOSPackageType.valueOf(attributeMap.get(ATTR_PACKAGETYPE).toUpperCase());
		}
		
		// A null or empty path and a path that does not exist on disk give different messages.
		if ((fCertificate == null) || fCertificate.isEmpty())
			throw IOSPlugin.createCoreException(com.adobe.flexide.multiplatform.ios.launching.Messages.getString("IOSOnDeviceLaunchHandler.CertificateNotFound"), null); //$NON-NLS-1$
		else if (!fCertificate.toFile().exists())
			throw IOSPlugin.createCoreException(com.adobe.flexide.multiplatform.ios.launching.Messages.format("IOSOnDeviceLaunchHandler.CertificateNotExist", fCertificate.toString()), null); //$NON-NLS-1$

		if ((fProvisioning == null) || fProvisioning.isEmpty())
			throw IOSPlugin.createCoreException(com.adobe.flexide.multiplatform.ios.launching.Messages.getString("IOSOnDeviceLaunchHandler.ProvisioningNotFound"), null); //$NON-NLS-1$
		else if (!fProvisioning.toFile().exists())
			throw IOSPlugin.createCoreException(com.adobe.flexide.multiplatform.ios.launching.Messages.format("IOSOnDeviceLaunchHandler.ProvisioningNotExist", fProvisioning.toString()), null); //$NON-NLS-1$
		
		if (fPackageType == null)
			throw IOSPlugin.createCoreException(Messages.getString("IOSExportReleaseHandler.packageTypeRequired"), null); //$NON-NLS-1$
		
		// Both may be null when no iOS ANE handler is registered; doPackage checks them before
		// use.
		fANEFolder = getANEFolder(mpProject);
		fNativeSDkPathString = getNativeSDKFolderPath(mpProject);
		
		try
		{
			// Security and IO failures are logged, then wrapped with the original exception kept
			// as the cause.
			if (!CertificateManager.validatePassword(fCertificate.toFile(), CertificateManager.getInstance().getCertificatePassword(fCertificate)))
			{
				// Password is invalid so warn the user
				throw IOSPlugin.createCoreException(Messages.format("IOSExportReleaseHandler.invalidPassword", fCertificate.toOSString()), null); //$NON-NLS-1$
			}
		}
		catch (GeneralSecurityException e)
		{
			GlobalLog.log(null, e);
			throw IOSPlugin.createCoreException(Messages.format("IOSExportReleaseHandler.errorValidatingPassword", fCertificate.toOSString()), e); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			GlobalLog.log(null, e);
			throw IOSPlugin.createCoreException(Messages.format("IOSExportReleaseHandler.errorValidatingPassword", fCertificate.toOSString()), e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns the registered iOS handler's native SDK path, or null when no handler exists.
	 */
	private String getNativeSDKFolderPath(IMultiPlatformActionScriptProject mpProject) 
	{
		String nativeSDKPath = null;
		IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder("com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$
		if(platformANEHandler != null)
		{
			return platformANEHandler.getNativeSDKFolderPath(mpProject);
		}
		return nativeSDKPath;
	}

	/**
	 * Returns the iOS handler's ANE folder, or null when no handler exists.
	 */
	private IPath getANEFolder(IActionScriptProject project)
    {
		IPath aneFolderPath = null;
		IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder("com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$
		if(platformANEHandler != null)
		{
			aneFolderPath = platformANEHandler.getANEFolder(project, false);
		}
		return aneFolderPath;
    }
	
	/**
	 * Returns the handler's severity, or -1 when no handler is registered for platformId.
	 */
	private int modifyAppXMLforPackaging(IActionScriptProject project, IFile appXml, String platformId)
    {
		int severity = -1;
		IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformId);
		if(platformANEHandler != null)
		{
			severity =platformANEHandler.modifyAppXMLforPackaging(project, appXml);
		}
		return severity;
    }
	
	/**
	 * Returns CANCEL_STATUS if the monitor is canceled by the end, a CoreException's own status
	 * from packager.create, an ERROR status carrying a message, or OK_STATUS.
	 */
	@Override
	public IStatus doPackage(IMultiPlatformActionScriptProject project, IPath destination, IFile application, IFile applicationXml, IPath outputFolder, IContainer outputContainer, IProgressMonitor monitor)
	{
		int erroSeverity = -100; // marker meaning no error has been recorded
		String message = "";
		
		try
		{
			//validate app ID
			validateAppID(applicationXml, fProvisioning, monitor);
			
			// validateAppID cancels the monitor when the user declines the provisioning warning,
			// so packaging stops here before anything is built.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
						
			IPAPackager packager = new IPAPackager();
			
			// The cast requires the project to also be an IAIRBasedProject.
			IFile[] filesToPackage = ((IAIRBasedProject)project).getFilesForPackaging("com.adobe.flexide.multiplatform.ios.platform", application.getLocation(), outputContainer); //$NON-NLS-1$
			packager.init(destination, filesToPackage, applicationXml, outputFolder.makeAbsolute(), project);
			packager.setProgressMonitor(monitor);

			packager.setCertificate(fCertificate);
			packager.setCertificatePassword(CertificateManager.getInstance().getCertificatePassword(fCertificate));
			packager.setPackageType(fPackageType);
			packager.setProvisioningPath(fProvisioning);
			packager.setApplication(application.getFullPath());
			
			// The extension folder is passed only when it exists as a directory.
			if(fANEFolder != null && fANEFolder.toFile().isDirectory())
			{
				packager.setExtensionDir(fANEFolder.toFile());
			}
			
			if(fNativeSDkPathString != null && fNativeSDkPathString.trim().length() != 0)
			{
				packager.setNativeSDKPathString(fNativeSDkPathString);
			}
			
			// The platform handler edits the application XML before create runs.
			modifyAppXMLforPackaging(project,applicationXml,"com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$
						
			monitor.subTask(Messages.getString("IOSExportReleaseHandler.Packaging")); //$NON-NLS-1$
			
			ArrayList<String> errors = new ArrayList<String>();
			
			try
			{
				// create returns a list of error strings, where an empty list means success. If it
				// throws instead, errors stays the empty list from above, so only the exception's
				// message reaches the status.
				errors = packager.create();	
			}
			catch (CoreException ce)
			{
				// This status is returned without logging. The finally block still runs, and its
				// cancel check replaces this return if the monitor was canceled.
				return ce.getStatus();
			}
			catch (Exception ex)
			{
				GlobalLog.log(ex.getLocalizedMessage(), ex);
                erroSeverity = IStatus.ERROR;
                message = Messages.format("IOSExportReleaseHandler.PackagingFailed", ex.getLocalizedMessage()); //$NON-NLS-1$
			}
			
			if (errors.size() > 0)
			{
				String errorMsg = "";
				// Each error is prefixed with the line separator; on Unix the errors "a" and "b"
				// give "\na\nb".
				for (String error:errors)
                {
					errorMsg += System.getProperty("line.separator") + error; //$NON-NLS-1$
                }
                erroSeverity = IStatus.ERROR;
                message = Messages.format("IOSExportReleaseHandler.PackagingFailed", errorMsg); //$NON-NLS-1$
				
			}
		}
		catch (CoreException e)
		{
			// Reached for CoreExceptions thrown before create, such as an app ID error from
			// validateAppID.
			GlobalLog.log(e.getLocalizedMessage(), e);
			erroSeverity = IStatus.ERROR;
            message = Messages.format("IOSExportReleaseHandler.PackagingFailed", e.getLocalizedMessage()); //$NON-NLS-1$
		}
		finally
		{
			// A return inside finally overrides any other return or pending status, so
			// cancellation takes priority over every other result.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
		}
		
		// Still -100 means no failure was recorded.
		if (erroSeverity != -100)
		{
			return new Status(erroSeverity, "com.adobe.flexide.multiplatform.ios.platform", message); //$NON-NLS-1$
		}
		
		return Status.OK_STATUS;
	}

	/**
	 * Reads the app ID from the application XML and asks the platform manager to check it against
	 * the profile. ERROR throws. WARNING is handled only when the profile is not in the ignored
	 * list. Any other severity passes silently.
	 */
	private void validateAppID(IFile appXMLFile, IPath provisioningPath, IProgressMonitor monitor) throws CoreException
	{
		String appID = ApolloProjectCore.getAppXMLModel(appXMLFile.getLocation()).getAppId();
		IStatus appIDStatus = IOSPlatformManager.getManager().validateAppID(appID, provisioningPath);
		if (appIDStatus.getSeverity() == IStatus.ERROR)
		{
			throw new CoreException(appIDStatus);
		}
		else if ((appIDStatus.getSeverity() == IStatus.WARNING) &&
			(!IOSPlatformManager.getManager().isProvisioningFileInIgnoredList(provisioningPath)))
		{
			if(isCommandLine)
			{
				System.out.println(appIDStatus.getMessage());
			}
			else
			{
				// When no status handler is registered, the warning is passed over and packaging
				// continues.
				IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.PROVISIONING_CANNOT_READ);
				if (prompter != null)
				{
					Boolean result = (Boolean) prompter.handleStatus(appIDStatus, provisioningPath);
					// A false answer is signalled through the monitor rather than by an exception,
					// and doPackage checks the monitor right after this returns.
					if (!result)
					{
						monitor.setCanceled(true);
						return;
					}
				}
			}
		}
	}

	/**
	 * Does no deployment work and always reports success.
	 */
	@Override
	public IStatus doDeploy(IMultiPlatformActionScriptProject project, IPath application, String appId, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

}
