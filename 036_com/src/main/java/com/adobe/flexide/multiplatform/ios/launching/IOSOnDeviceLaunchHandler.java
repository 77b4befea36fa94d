/*
 * Launches an AIR app on an iOS device by packaging it into an IPA file; launch itself always
 * returns null rather than a session. preLaunchCheck runs validate, and launch then works out the
 * IPA path and file list, asks isPackagingNecessary, and calls doPackage to prompt and drive
 * IPAPackager. Prompts go through debug status handlers keyed by IOSLaunchStatus, each handed the
 * fPackageInfo built in launch, so debuggerWaitingForConnection relies on launch having run first.
 * A successful package records its mode and quick flag for the next rebuild decision.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.MultiPlatformPackageType;
import com.adobe.flexide.launching.multiplatform.launchhandlers.AbstractMultiPlatformLaunchHandler;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler2;
import com.adobe.flexide.multiplatform.ios.IOSBuildTargetSettingsWrapper;
import com.adobe.flexide.multiplatform.ios.IOSPlatformManager;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.multiplatform.ios.packaging.IPAPackager;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.MultiPlatformNetworkUtils;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import flash.tools.debugger.Session;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;

public class IOSOnDeviceLaunchHandler extends AbstractMultiPlatformLaunchHandler implements IMultiPlatformLaunchHandler2 
{	
	private static final String ID = "com.adobe.flexide.multiplatform.ios.launching.IOSOnDeviceLaunchHandler"; //$NON-NLS-1$
	/**
	 * Replaced by each launch call and handed to the status handlers in launch, doPackage and
	 * debuggerWaitingForConnection; null until the first launch.
	 */
	private IOSOnDevicePackageInfo fPackageInfo;
	/**
	 * Only stored and returned; nothing else in this class reads it.
	 */
	private String parentClass;
		
	@Override
	public String getId() 
	{
		return ID;
	}

	@Override
	public String getName() 
	{
		return Messages.getString("iOSOnDeviceLaunchHandler.Name"); //$NON-NLS-1$;
	}
	
	/**
	 * The on-device launch handler never launches on an emulator, so this should
	 * always just be a no-op.
	 */
	@Override
	public IDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException 
	{
		return null;
	}

	/**
	 * The on-device launch handler always launches on a device.
	 */	
	@Override
	public boolean isLaunchOnDevice() 
	{		
		return true;
	}

	@Override
	public boolean isEnabledForLaunchMode(String mode) 
	{
		// Only run and debug are enabled; any other mode, such as profile, gives false.
		if (mode.equals(ILaunchManager.RUN_MODE) || mode.equals(ILaunchManager.DEBUG_MODE))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Clearing application data is not supported for on-device launches.
	 */
	@Override
	public boolean canClearApplicationData() {		
		return false;
	}

	/**
	 * The on-device launch handler always allows direct connection.
	 */	
	@Override
	public boolean isDebugConnectionReversed() 
	{
		return false;
	}
	
	@Override
	public int getDebugPort() 
	{
		return -1;
	}
	
	@Override
	public boolean preLaunchCheck(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, IProgressMonitor monitor) throws CoreException 
	{
		// validate returns only OK or an ERROR from its first failing check, so the launch is
		// refused exactly when a check fails, and that status's message travels in the exception.
		IStatus status = validate(launchConfiguration);
		if (status.getSeverity() == IStatus.ERROR) 
		{
			throw new CoreException(status);
		}
		
		return true;
	}
	
	@Override
	public Session launch(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		// A null monitor is replaced so the subTask, worked and isCanceled calls below need no
		// null checks.
		if (monitor == null)
		{
			monitor = new NullProgressMonitor();
		}		
		// The project is assumed to be both multi-platform and AIR-based; the casts below fail
		// otherwise.
		IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject)launchConfiguration.getProject();		
		
		// the application is a leaf file in the default location of the project
		IFile application = launchConfiguration.getApplication();
		// the destination is the ipa file that will be generated
		IPath outputFolder = project.getOutputContainer().getLocation();
		// For example, /Proj/src/Main.mxml gives Main.ipa, placed directly in the output folder
		// location (for example .../bin-debug/Main.ipa) whatever the source subfolder.
		IPath destination = outputFolder.append(application.getFullPath().removeFileExtension().addFileExtension("ipa").lastSegment()); //$NON-NLS-1$
		// the source-relative path of the application
		IPath srcRelativeAppPath = project.makeSourceRelativePath(application);
		// the application xml file used for the launch
		IFile appXml = ((IAIRBasedProject)project).getLaunchApplicationXml(launchMode, srcRelativeAppPath, project.getOutputContainer());
		// the files that should be packaged
		IFile[] projFilesToPackage = ((IAIRBasedProject)project).getFilesForPackaging("com.adobe.flexide.multiplatform.ios.platform", srcRelativeAppPath, project.getOutputContainer()); //$NON-NLS-1$
		// The full list, including what the base handler adds for a device launch, is what
		// isPackagingNecessary compares timestamps against.
		IFile[] filesToPackage = getAllFilesToPackage(project, projFilesToPackage, isLaunchOnDevice());
		// project's original application xml file
		IFile sourceAppXml = ((IAIRBasedProject)project).getSourceApplicationXml(srcRelativeAppPath);
		// the app name is read from the source application xml and shown in the packaging progress
		String appName = ApolloProjectCore.getAppXMLModel(sourceAppXml.getLocation()).getName();			
		
		// Replaces the info from any earlier launch; this same object goes to every status handler
		// for this launch.
		fPackageInfo = new IOSOnDevicePackageInfo(destination, appName, monitor);			
		// Read from a fresh IOSLaunchConfiguration wrapper of the same configuration, so an unset
		// attribute means full packaging.
		boolean isInterpretedPackaging = new IOSLaunchConfiguration(launchConfiguration.getLaunchConfiguration()).isQuickPackaging();
		// package files if needed
		if (isPackagingNecessary(destination, filesToPackage, launchMode, isInterpretedPackaging)) 
		{				
			monitor.subTask(Messages.format("IOSOnDeviceLaunchHandler.PackagingInfo", fPackageInfo.getAppName())); //$NON-NLS-1$
			doPackage(project, application, isInterpretedPackaging, appXml, sourceAppXml, destination, filesToPackage, launchMode, monitor);					
			// One unit of work is reported only when packaging actually ran.
			monitor.worked(1);
		}		
		// doPackage cancels the monitor when the user declines the provisioning warning, supplies
		// no password, or native-extension handling says stop. In those cases this returns without
		// showing the completion prompt.
		if (monitor.isCanceled())
		{
			return null;
		}
		// Only a run launch reports completion here; a debug launch is followed by
		// debuggerWaitingForConnection using the same package info.
		if (launchMode.equals(LaunchMode.RUN))
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.PACKAGING_COMPLETED);
			if (prompter != null)
			{
				prompter.handleStatus(IOSLaunchStatus.PACKAGING_COMPLETED, fPackageInfo);
			}
		}
		return null;
	}
	
	private void doPackage(IActionScriptProject project, IFile application, boolean isInterpretedPackaging, IFile launchAppXml, IFile sourceAppXml, IPath destination, 
									IFile[] filesToPackage, LaunchMode launchMode, IProgressMonitor monitor) throws CoreException
	{		
		// The cast relies on validate having confirmed that the iOS target settings are
		// multi-platform settings.
		IMultiPlatformBuildTargetSettings buildTargetSettings = (IMultiPlatformBuildTargetSettings)project.getProjectSettings().getBuildTargetSettings("com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$
		IOSBuildTargetSettingsWrapper iosSettings = new IOSBuildTargetSettingsWrapper(buildTargetSettings);		
		
		// resolve any relative provisioning path
		IPath provisioningPath = CertificateManager.resolvePath(iosSettings.getProvisioningPath(), project);
		
		// The app ID check comes before the password prompt, so declining the provisioning warning
		// ends the launch without asking for the password.
		validateAppID(sourceAppXml, provisioningPath, monitor);
		if (monitor.isCanceled())
		{
			return;
		}
		IPath certificatePath = CertificateManager.resolvePath(buildTargetSettings.getCertificatePath(), project);
		String password = getCertificatePassword(certificatePath);		
		// A null password is handled as a user cancel rather than an error. It happens when no
		// password is stored and the prompt gives none or no handler exists.
		if (password == null)
		{
			monitor.setCanceled(true);
			return;
		}
		IPAPackager packager = new IPAPackager();
		packager.init(destination, filesToPackage, launchAppXml, project.getOutputContainer().getLocation(), project);
        packager.setProgressMonitor(monitor);
        packager.setCertificate(certificatePath);
        packager.setCertificatePassword(password);
        packager.setProvisioningPath(provisioningPath);
        packager.setApplication(application.getFullPath());
        
        // native extensions folder for the iOS platform, if any
        IPath aneFolder = getANEFolder(project, "com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$
        // Both settings are optional: a missing extensions folder is skipped, and so is a null,
        // empty or whitespace-only native SDK path.
        if (aneFolder != null)
       	    packager.setExtensionDir(new File(aneFolder.toOSString()));
        
        String nativeSDkPathString = getNativeSDKFolderPath(project, "com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$
        if (nativeSDkPathString != null && nativeSDkPathString.trim().length() != 0)
        {        	
        	packager.setNativeSDKPathString(nativeSDkPathString);
        }
        		
		// A false result from the base handler stops the launch the same way a cancel does.
		boolean proceed = applyNativeExtensionDetails(project, launchAppXml, "com.adobe.flexide.multiplatform.ios.platform", true); //$NON-NLS-1$
		
		if (!proceed)
		{
			monitor.setCanceled(true);
			return;
		}
		
		// Run mode gives TEST, or TEST_INTERPRETER with quick packaging. Debug mode gives DEBUG or
		// DEBUG_INTERPRETER and also sets the debug host, which may be null if no local address
		// resolves.
		if (launchMode.equals(LaunchMode.RUN))
		{
			// package
			packager.setPackageType(isInterpretedPackaging ? IOSBuildTargetSettingsWrapper.IOSPackageType.TEST_INTERPRETER : IOSBuildTargetSettingsWrapper.IOSPackageType.TEST);
		}
		else if (launchMode.equals(LaunchMode.DEBUG))
		{
			// debug (connect to the debugger)
			packager.setPackageType(isInterpretedPackaging ? IOSBuildTargetSettingsWrapper.IOSPackageType.DEBUG_INTERPRETER : IOSBuildTargetSettingsWrapper.IOSPackageType.DEBUG);
			packager.setDebugHost(getDebugHost());				
		}
		
		ArrayList<String> errors = new ArrayList<String>();
        // A listener is sought only for full packaging, so quick packaging shows no in-progress
        // prompt.
        IIOSPackagingListener listener = null;
        if (!isInterpretedPackaging)  // interpreted packaging is quick packaging, so don't notify
        {
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.PACKAGING_IN_PROGRESS);
			if (prompter != null)
			{					
				// The handler's return value is kept only if it implements IIOSPackagingListener;
				// any other result leaves the listener null.
				Object result = prompter.handleStatus(IOSLaunchStatus.PACKAGING_IN_PROGRESS, fPackageInfo);
				if (result instanceof IIOSPackagingListener)
				{
					listener = (IIOSPackagingListener)result;
				}
			}
        }	
		// CoreExceptions pass through unchanged, and anything else is wrapped with the
		// PackagingFailed message. The finally block notifies the listener in every case, so its
		// progress display ends even when packaging throws.
		try
		{
			errors = packager.create();
		}
		catch (CoreException ce)
		{
			throw ce;
		}
		catch(Exception ex)
		{			
			throw IOSPlugin.createCoreException(Messages.format("IOSOnDeviceLaunchHandler.PackagingFailed", ex.getLocalizedMessage()), ex); //$NON-NLS-1$
		}
		finally
		{
			if(listener != null)
			{
				listener.packagingCompleted();
			}
		}
		// A cancel during packaging skips error reporting and leaves the recorded package type
		// untouched.
		if (monitor.isCanceled())
		{
			return;
		}
		
		if (errors.size() > 0)
		{
			// Each error is prefixed with the line separator, so errors A and B become separator,
			// A, separator, B, with a leading break.
			String errorMsg = "";  //$NON-NLS-1$
			for (String error : errors)
			{
				errorMsg = errorMsg + System.getProperty("line.separator") + error; //$NON-NLS-1$
			}
			throw IOSPlugin.createCoreException(Messages.format("IOSOnDeviceLaunchHandler.PackagingFailed", errorMsg), null); //$NON-NLS-1$
		}
				
		// Recorded only after packaging finishes without errors or cancel; isPackagingNecessary
		// reads this mode and Boolean data on the next launch for the same destination.
		MultiPlatformPackageType packageType = new MultiPlatformPackageType(launchMode);
		packageType.setData(isInterpretedPackaging);
		MultiPlatformLaunchManager.getManager().setPackageType(destination, packageType);				
	}
	
	/**
	 * Validates the app ID against the provisioning file; cancels the monitor
	 * if the user chooses not to continue.
	 */
	private void validateAppID(IFile appXMLFile, IPath provisioningPath, IProgressMonitor monitor) throws CoreException
	{
        // The app ID is read from the project's source descriptor, not from the launch copy.
        String appID = ApolloProjectCore.getAppXMLModel(appXMLFile.getLocation()).getAppId();        
        IStatus appIDStatus = IOSPlatformManager.getManager().validateAppID(appID, provisioningPath);
        // ERROR aborts the launch with an exception. WARNING prompts only when the provisioning
        // file is not on the ignored list, and any other severity passes silently.
        if (appIDStatus.getSeverity() == IStatus.ERROR)
        {
        	throw new CoreException(appIDStatus);
        }
        if (appIDStatus.getSeverity() == IStatus.WARNING && !IOSPlatformManager.getManager().isProvisioningFileInIgnoredList(provisioningPath))
        {
        	IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.PROVISIONING_CANNOT_READ);
	        if (prompter != null)
	        {
	        	// The handler is found through PROVISIONING_CANNOT_READ but receives the real
	        	// validation status and the provisioning path. A false answer cancels the monitor,
	        	// which doPackage checks right after this returns.
	        	Boolean result = (Boolean)prompter.handleStatus(appIDStatus, provisioningPath);
	        	if (result == false)
	        	{
	        		// cancel out of this launch
	        		monitor.setCanceled(true);
	        		return;
	        	}
	        }
        }
	}
	
	/**
	 * Returns false only when all of these hold: debug mode, a recorded debug package, the same
	 * quick flag, an existing IPA, and no packaged file newer than it. For example, an IPA
	 * modified at 1000 ms and a packaged file stamped 1200 ms force a repackage.
	 */
	private boolean isPackagingNecessary(IPath destination, IFile[] filesToPackage, LaunchMode launchMode, boolean isInterpretedPackaging)
	{
		// always package if we're in RUN mode
		if (LaunchMode.RUN.equals(launchMode))
			return true;
		
		MultiPlatformPackageType packageType = (MultiPlatformPackageType)MultiPlatformLaunchManager.getManager().getPackageType(destination);
		if (packageType == null)
			return true;
		
		LaunchMode mode = packageType.getLaunchMode();
		// A package recorded for run, or one with no recorded mode, is never reused for a debug
		// launch.
		if (mode == null || LaunchMode.RUN.equals(mode))
			return true;
		
		// we did in the past package, check if we touched the source files
		Boolean wasInterpretedPackaging = (Boolean)packageType.getData();
		
		// if we're changing the type of packaging, always package!
		if (isInterpretedPackaging != wasInterpretedPackaging.booleanValue())
			return true;
		
		File existingPackage = destination.toFile();
		if (!existingPackage.exists())
			return true;
		long lastModified = existingPackage.lastModified();
		
		// now check the time to the IFiles we're packaging
		for (IFile resource : filesToPackage)
		{
			if (lastModified < resource.getLocalTimeStamp())
				return true;			
		}
		
		return false;
	}
	
	private String getDebugHost()
	{	
		// Prefers the address MultiPlatformNetworkUtils picks for its preferred interface and
		// falls back to the local host address. If that cannot be resolved, the error is logged
		// and null is returned.
		NetworkInterface netint = MultiPlatformNetworkUtils.getPreferredNetworkInterface();
		if (netint != null)
		{
			InetAddress address = MultiPlatformNetworkUtils.getPreferredInetAddressForNetworkInterface(netint);
			if (address != null)
			{
				return address.getHostAddress();
			}
		}				
		
		try 
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e) 
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			return null;
		}
	}
	
	private String getCertificatePassword(IPath certificatePath) throws CoreException
	{
		 // A password already held by CertificateManager is used without prompting. Otherwise the
		 // PASSWORD_NEEDED handler is asked with the certificate path, and null results when there
		 // is no handler or it returns none.
		 String password = CertificateManager.getInstance().getCertificatePassword(certificatePath);		        
	     if (password == null)
	     {
	    	 IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.PASSWORD_NEEDED);
	         if (prompter != null)
	         {
	        	 password = (String)prompter.handleStatus(IOSLaunchStatus.PASSWORD_NEEDED, certificatePath);
	         }
	     }
	     return password;
	}
	
	@Override
	public void debuggerWaitingForConnection(IFlexLaunchConfiguration launchConfiguration, IProgressMonitor monitor) throws CoreException 
	{
		
		// Skips the waiting prompt once the launch is canceled; the prompt receives the
		// fPackageInfo built by the preceding launch call.
		if (monitor.isCanceled())
		{
			return;
		}
		
        IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.WAITING_FOR_DEBUGGER);
        if (prompter != null)
        {
        	prompter.handleStatus(IOSLaunchStatus.WAITING_FOR_DEBUGGER, fPackageInfo);
        }
	}

	@Override
	public IStatus validate(IFlexLaunchConfiguration launchConfiguration) 
	{		
		// Checks run in a fixed order and the first failure is returned: iOS target settings
		// present and multi-platform, certificate path set, certificate file exists, provisioning
		// path set, provisioning file exists.
		MultiPlatformLaunchConfiguration mpLaunchConfiguration = new MultiPlatformLaunchConfiguration(launchConfiguration.getLaunchConfiguration());
		IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject)mpLaunchConfiguration.getProject();
		IActionScriptBuildTargetSettings buildTargetSettings = project.getProjectSettings().getBuildTargetSettings("com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$
		if (!(buildTargetSettings instanceof IMultiPlatformBuildTargetSettings))
		{
			return new Status(IStatus.ERROR, IOSPlugin.PLUGIN_ID, Messages.getString("IOSOnDeviceLaunchHandler.BuildTargetNotFound")); //$NON-NLS-1$
		}
		IMultiPlatformBuildTargetSettings mpBuildTargetSettings = (IMultiPlatformBuildTargetSettings)buildTargetSettings;
		IPath certificatePath = mpBuildTargetSettings.getCertificatePath();
		// Relative paths are resolved against the project before the empty and existence checks,
		// for both the certificate and the provisioning file.
		certificatePath = CertificateManager.resolvePath(certificatePath, project);
		if (certificatePath == null || certificatePath.isEmpty())
		{
			return new Status(IStatus.ERROR, IOSPlugin.PLUGIN_ID, Messages.getString("IOSOnDeviceLaunchHandler.CertificateNotFound")); //$NON-NLS-1$
		}
		if (!certificatePath.toFile().exists())
		{
			return new Status(IStatus.ERROR, IOSPlugin.PLUGIN_ID, Messages.format("IOSOnDeviceLaunchHandler.CertificateNotExist", certificatePath.toString())); //$NON-NLS-1$
		}
				
		IOSBuildTargetSettingsWrapper iosSettings = new IOSBuildTargetSettingsWrapper(mpBuildTargetSettings);
		IPath provisioningPath = iosSettings.getProvisioningPath();
		provisioningPath = CertificateManager.resolvePath(provisioningPath, project);
		if (provisioningPath == null || provisioningPath.isEmpty())
		{
			return new Status(IStatus.ERROR, IOSPlugin.PLUGIN_ID, Messages.getString("IOSOnDeviceLaunchHandler.ProvisioningNotFound")); //$NON-NLS-1$
		}
		if (!provisioningPath.toFile().exists())
		{
			return new Status(IStatus.ERROR, IOSPlugin.PLUGIN_ID, Messages.format("IOSOnDeviceLaunchHandler.ProvisioningNotExist", provisioningPath.toString())); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
		
	}

	/**
	 * This is not needed for on device launch as we directly package for the device
	 * and there are no launch handlers here for emulator.
	 */
	@Override
	public void setSelectedLaunchHandlerName(String launchHandlerName) 
	{
		
	}

	/**
	 * This is not needed for on device launch as we directly package for the device
	 * and there are no launch handlers here for emulator.
	 */
	@Override
	public String getSelectedLaunchHandlerName() 
	{		
		return null;
	}

	@Override
	public void setParentClass(String parentClass) 
	{
		this.parentClass = parentClass;

	}

	@Override
	public String getParentClass() 
	{
		return parentClass;
	}
	

	public boolean isSelectedHandlerEnabledForLaunchMode(String mode)
	{
		// used by the launch configuration to decide whether a run/debug icon is enabled
		return isEnabledForLaunchMode(mode);
	}
}
