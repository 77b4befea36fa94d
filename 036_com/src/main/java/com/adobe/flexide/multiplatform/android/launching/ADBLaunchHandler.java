/*
 * Runs an Android launch in two phases that share instance state. preLaunchCheck picks a debug
 * port for USB debugging and gets the target device from the subclass's getDevice. It also checks
 * whether the device's AIR runtime needs installing or upgrading. launch then resolves the
 * application id, repackages the APK only when the recorded last build no longer matches, installs
 * the runtime if flagged, and deploys. In debug mode, debuggerWaitingForConnection later forwards
 * the USB port and starts the app. The fields applicationId, debugPort, selectedDevice and
 * shouldUpgradeRuntime carry results between these calls, so preLaunchCheck must run before
 * launch.
 */
package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.export.IAPKPackager;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchStatus;
import com.adobe.flexide.launching.multiplatform.MultiPlatformPackageType;
import com.adobe.flexide.launching.multiplatform.RuntimeVersionInfo;
import com.adobe.flexide.launching.multiplatform.launchhandlers.AbstractMultiPlatformLaunchHandler;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.devices.IAndroidDevice;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformNetworkUtils;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import flash.tools.debugger.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStatusHandler;
import org.osgi.framework.Version;

public abstract class ADBLaunchHandler extends AbstractMultiPlatformLaunchHandler
{
	/**
	 * Unique id resolved in launch and reused by debuggerWaitingForConnection to start the app on
	 * the device.
	 */
	protected String applicationId;
	/**
	 * Set only in debug mode: -1 for WiFi debugging, or a free port from the plugin's debug launch
	 * listener for USB debugging.
	 */
	protected int debugPort;
	/**
	 * Device returned by getDevice during preLaunchCheck; packaging, runtime deployment, app
	 * deployment and port forwarding all target it.
	 */
	protected IAndroidDevice selectedDevice;
	/**
	 * Set by validateAIRRuntimeOnDevice; when true, launch pushes the SDK's Runtime.apk before
	 * deploying the app.
	 */
	protected boolean shouldUpgradeRuntime;

	public ADBLaunchHandler()
	{
	}

	public boolean isLaunchOnDevice()
	{
		return true;
	}

	/**
	 * Returns true only for the run and debug mode identifiers.
	 */
	public boolean isEnabledForLaunchMode(String launchModeIdentifier)
	{
        // this launch handler only supports Run or Debug.
        if (!launchModeIdentifier.equals(LaunchMode.RUN.getModeIdentifier()) &&
        	!launchModeIdentifier.equals(LaunchMode.DEBUG.getModeIdentifier()))
        	return false;
		
        return true;
    }

    /**
     * Returns false to stop the launch when no device is chosen, the monitor is cancelled, or the
     * user refuses a runtime install. Each passed stage reports one unit of work.
     */
    public boolean preLaunchCheck(IFlexLaunchConfiguration config, LaunchMode mode, IProgressMonitor monitor) throws CoreException
    {
    	if (monitor == null)
    	{
    		monitor = new NullProgressMonitor();
    	}
    	
    	AndroidLaunchConfiguration androidConfig = new AndroidLaunchConfiguration(config.getLaunchConfiguration());
    	
    	if (mode.equals(LaunchMode.DEBUG))
    	{
    		// Reset to -1 so that WiFi debugging packages with a debug host rather than a port
    		// (see doPackage).
    		debugPort = -1;
    		// Don't get a debug port if we are not running on the device.
    		if (androidConfig.getDeviceDebuggingMethod() == AndroidDeviceDebuggingMethod.WIFI_DEBUGGING)
    		{
    			// WiFi debugging without deploying skips device selection entirely and succeeds at
    			// once, since nothing is installed.
    			if (!androidConfig.isDeployOnDevice())
    				return true;
    		}
    		else if (androidConfig.getDeviceDebuggingMethod() == AndroidDeviceDebuggingMethod.USB_DEBUGGING)
    			debugPort = getFreeDebugPort();
    	}
    	
    	IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject) config.getProject();
    	
    	monitor.subTask(Messages.getString("ADBLaunchHandler.DetermineDevice"));

    	// Subclass hook; a null device ends the launch without raising an error.
    	selectedDevice = getDevice(project, monitor);

    	if (selectedDevice == null)
    		return false;
    	
    	monitor.worked(1);

    	if (monitor.isCanceled())
    		return false;
    	
    	// The runtime is validated only when the app will actually be installed on the device.
    	if (androidConfig.isDeployOnDevice())
    	{
        	monitor.subTask(Messages.getString("ADBLaunchHandler.ValidatingRuntime"));
        	
        	if (!validateAIRRuntimeOnDevice(selectedDevice, project))
        		return false;
    	}
    	
    	monitor.worked(1);
    	
    	return true;
    }
    
    /**
     * Returns false only when the device has no AIR at all and the status handler answers false. A
     * declined upgrade still proceeds, and a missing handler or any exception also lets the launch
     * continue, leaving shouldUpgradeRuntime as last set.
     */
    private boolean validateAIRRuntimeOnDevice(IAndroidDevice device, IMultiPlatformActionScriptProject project)
    {
		// Make sure the correct version of the runtime is on the device
		Version projectRuntimeVersion = project.getProjectSettings().getFlexSDK().getFullAirVersion();
		this.shouldUpgradeRuntime = MultiPlatformLaunchManager.shouldInstallAIR(projectRuntimeVersion, device.getAIRVersion());

		try
		{
			if (!shouldUpgradeRuntime)
				return true;
			
			IStatus status;
			// A null device version means no runtime is installed, which selects the install
			// prompt instead of the upgrade prompt.
			if (device.getAIRVersion() == null)
				status = MultiPlatformLaunchStatus.INSTALL_AIR_RUNTIME;
			else
				status = MultiPlatformLaunchStatus.UPGRADE_AIR_RUNTIME;
			
			IStatusHandler statusHandler = DebugPlugin.getDefault().getStatusHandler(status);
			
			// If no status handler is installed just proceed
			if (statusHandler == null)
				return true;
			
			// Passes the handler the project's runtime version and whether the target is an
			// emulator.
			RuntimeVersionInfo info = new RuntimeVersionInfo();

			info.setIsEmulator(selectedDevice != null ? selectedDevice.isEmulator() : false);
			info.setRuntimeVersion(projectRuntimeVersion);
			
			// The handler's Boolean answer replaces the flag, so a declined upgrade keeps the old
			// runtime and launch skips doDeployRuntime.
			shouldUpgradeRuntime = (Boolean) statusHandler.handleStatus(status, info);
			
			// The user chose not to install the runtime, so stop trying
			if (status == MultiPlatformLaunchStatus.INSTALL_AIR_RUNTIME && shouldUpgradeRuntime == false)
				return false;
			else
				return true;
		}
		catch (Exception e)
		{
			// If anything gets thrown, just proceed with the launch
		}
		
		return true;
    }
    
	/**
	 * Returns null on every path. In debug mode without deployment it stops right after resolving
	 * the application id; otherwise it packages if needed, installs the runtime if flagged, then
	 * deploys.
	 */
	public Session launch(IFlexLaunchConfiguration config, LaunchMode mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject) config.getProject();
		
		if (monitor == null)
		{
			monitor = new NullProgressMonitor();
		}
		
		IFile application = config.getApplication();
		
		IPath relativeToSourceRoot = project.makeSourceRelativePath(application);
		
		IFile appXML = ((IAIRBasedProject) project).getLaunchApplicationXml(mode, relativeToSourceRoot, project.getOutputContainer());
		// The id read from the app descriptor is passed through the platform manager to get the id
		// used on the device, and is stored for debuggerWaitingForConnection.
		this.applicationId = AndroidPlatformManager.getManager().getUniqueApplicationId(project, ApolloProjectCore.getAppXMLModel(appXML.getLocation()).getAppId());

		// Get the launch configuration.
		AndroidLaunchConfiguration androidConfig = new AndroidLaunchConfiguration(config.getLaunchConfiguration());

		
		// If we're debugging and we aren't configured to deploy to the device, just wait to connect.  No launch or
		// package/deploy infrastructure is required with this mode.
		if (mode.equals(LaunchMode.DEBUG) && androidConfig.isDeployOnDevice() == false)
		{
    		return null;
		}

		
		IFile[] filesToPackage = ((IAIRBasedProject) project).getFilesForPackaging("com.adobe.flexide.multiplatform.android.platform", relativeToSourceRoot, project.getOutputContainer());
		
		IPath outputFolder = project.getOutputContainer().getLocation();
        // Example: application /proj/src/Main.mxml loses its extension, gains .apk, and its last
        // segment Main.apk is appended to the output folder location.
        IPath appPackagePath = outputFolder.append(application.getFullPath().removeFileExtension().addFileExtension("apk").lastSegment());

        // Check whether ANE files or the SWF changed in order to see
        // if we need to package
        
        filesToPackage = getAllFilesToPackage(project, filesToPackage, isLaunchOnDevice());

        // Validate permissions if debugging
        if (mode.equals(LaunchMode.DEBUG))
        	validateInternetPermission(project, appXML);
        
        // Packaging is skipped when the mode, debug port, target kind and file timestamps all
        // match the last package built.
        if (isPackagingNecessary(appPackagePath, filesToPackage, mode, debugPort))
        {
        	monitor.subTask(Messages.getString("ADBLaunchHandler.PackagingInfo"));    	
        	// doPackage may cancel the monitor when native extension details are rejected, which
        	// the check below turns into an early return.
        	doPackage(project, appXML, appPackagePath, filesToPackage, mode, debugPort, monitor);
        	monitor.worked(1);
        }
        
        if (monitor.isCanceled())
        	return null;
        
        // Install/update the AIR runtime if required.
        if (shouldUpgradeRuntime)
        {
            // selectedDevice is non-null here because preLaunchCheck returns false otherwise; a
            // null AIR version chooses the install message.
            monitor.subTask((selectedDevice.getAIRVersion() == null) ? 
            		Messages.getString("ADBLaunchHandler.InstallingAdobeAIR"):
            		Messages.getString("ADBLaunchHandler.UpgradingAdobeAIR"));
        	doDeployRuntime(project, selectedDevice, monitor);
        	monitor.worked(1);
        }
        
        if (monitor.isCanceled())
        	return null;
        
        monitor.subTask(Messages.getString("ADBLaunchHandler.DeployingApplication"));
        // In run mode doDeploy also starts the app; in debug mode it only installs, and
        // debuggerWaitingForConnection starts it.
        doDeploy(project, appPackagePath, mode, applicationId, selectedDevice, androidConfig.isClearApplicationData(),  monitor);
        monitor.worked(1);
        
		return null;
	}
	
	/**
	 * Throws only when the descriptor's permissions are read successfully and the INTERNET
	 * permission entry is disabled. An unreadable file, a null permission list, a failed read or
	 * an absent entry keeps the default true, so no error is raised. The throw sits in finally, so
	 * it runs after the stream is closed and the catch has swallowed any exception.
	 */
	private void validateInternetPermission(IMultiPlatformActionScriptProject project, IFile appXml) throws CoreException
	{
		boolean computedValue = true;
		try
		{
			FileInputStream is = new FileInputStream(appXml.getLocation().toFile());
			try
			{
				ApplicationXMLModel appXMLModel = new ApplicationXMLModel(is);
				List<IPlatformPermissions> permissions = MultiPlatformPlugin.getDefault().getPlatformPermissions("com.adobe.flexide.multiplatform.android.platform");

				if (permissions != null)
				{
					// readPermissions fills these clones instead of the objects in the plugin's
					// list.
					List<IPlatformPermissions> clonedPermissions = new ArrayList<IPlatformPermissions>(permissions.size());

					for (IPlatformPermissions perm : permissions)
						clonedPermissions.add(perm.clone());

					// read permission settings from app xml into cloned permissions
					IStatus status = AndroidPlatformManager.getManager().readPermissions(appXMLModel, clonedPermissions);

					if (status.isOK())
					{
						for (IPlatformPermissions p : clonedPermissions)
						{
							for (String id : p.getPermissionIDs())
							{
								if ("android.permission.INTERNET".equals(id))
								{
									computedValue = p.isEnabled();
									// The break only leaves the ID loop; later permission groups
									// are still scanned, so the last group listing INTERNET
									// decides.
									break;
								}
							}
						}
					}
				}
			}
			finally
			{
				is.close();
			}		
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (!computedValue)
				throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.InternetPermissionRequired",appXml.getName()), null);
    	}
	}
	
	private int getFreeDebugPort()
	{
		// Delegates to the plugin's debug launch listener.
		return AndroidPlugin.getDebugLaunchListener().getFreeDebugPort();
	}
	
	
	private void doDeployRuntime(	IMultiPlatformActionScriptProject project,
									IAndroidDevice device,
									IProgressMonitor monitor) throws CoreException
	{
        // Get the location of the runtime to push to the device.
        IPath runtimePath;
        
        // Emulator and physical device targets get different Runtime.apk files from the SDK's
        // runtimes/air/android folder.
        if (device.isEmulator())
        	runtimePath = project.getProjectSettings().getFlexSDK().getLocation().append("/runtimes/air/android/emulator/Runtime.apk");
        else
        	runtimePath = project.getProjectSettings().getFlexSDK().getLocation().append("/runtimes/air/android/device/Runtime.apk");
        
        // Installs the runtime under the package id com.adobe.air, with the clear-data flag passed
        // as true.
        new AndroidDeviceDeployer().deploy(project, runtimePath, "com.adobe.air", device, true, monitor);
	}
	
	/**
	 * Builds the APK signed with the bundled debug certificate, and records the build's mode, port
	 * and emulator flag only when the packager reports no errors. Errors from an exception or from
	 * packager output are thrown as one CoreException at the end. A rejected native extension
	 * check, or a cancel after creation, returns without recording.
	 */
	protected void doPackage(	IActionScriptProject project,
								IFile appDescriptor,
								IPath appPackagePath,
								IFile[] filesToPackage,
								LaunchMode mode,
								int debugPort,	
								IProgressMonitor monitor) throws CoreException
	{
		IAPKPackager apkPackager = null;
		
		try
		{
			IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
			// The packager implementation depends on the project's SDK and must support the AIR
			// feature; a failure is logged and rethrown with its own message.
			apkPackager = sdk.createSDKDependentImplementation(IAPKPackager.class, null, new FlexSDKFeature[] { FlexSDKFeature.AIR });
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(Messages.getString("ADBLaunchHandler.APKPackagerNotFound"), e);
		}
		
		// Use the output folder of the project as the auxilliary output folder.
		IPath output = project.getOutputContainer().getLocation();
		
		apkPackager.init(appPackagePath, filesToPackage, appDescriptor, output, project);
		apkPackager.setCertificate(getDebugCertificate());
		// Password for the bundled debug certificate supplied by getDebugCertificate.
		apkPackager.setCertificatePassword("debug");
		apkPackager.setDebug(mode.equals(LaunchMode.DEBUG));

		if (selectedDevice != null)
		{
			apkPackager.setEmulator(selectedDevice.isEmulator());
		}
		
		// Add the path to the ANE extension directory to enable native extension support.
		IPath aneExtensionDirPath = getANEFolder(project, "com.adobe.flexide.multiplatform.android.platform");
		// A null folder means the packager gets no extension directory.
		if (aneExtensionDirPath != null)
			apkPackager.setExtensionDir(new File(aneExtensionDirPath.toOSString()));
		
		// Verify ANE options and make sure they're correct.
		boolean result = applyNativeExtensionDetails(project, appDescriptor, "com.adobe.flexide.multiplatform.android.platform", true);
		
		// Cancelling the monitor is how a rejected native extension check stops the launch, since
		// launch checks isCanceled right after packaging.
		if (result == false)
		{
			monitor.setCanceled(true);
			return;
		}
			
		if (mode.equals(LaunchMode.DEBUG))
		{
			// USB debugging embeds the port that debuggerWaitingForConnection forwards; WiFi
			// debugging (-1) embeds this machine's address as the debug host instead.
			if (debugPort != -1)
			{
				apkPackager.setDebugPort(debugPort);
			}
			else
			{
				apkPackager.setDebugHost(getDebugHost());
			}
		}
		
		boolean displayError = false;
		Exception exceptionToWrap = null;
		String errorMessage = null;
		
		ArrayList<String> errorString = new ArrayList<String>();
		try
		{
			// If create throws, errorString keeps its empty list, so the exception's message is
			// the one reported.
			errorString = apkPackager.create();
		}
		catch (Exception e)
		{
			displayError = true;
			errorMessage = Messages.format("ADBLaunchHandler.PackagingFailed", e.getLocalizedMessage());
			exceptionToWrap = e;
		}

        if (monitor.isCanceled())
        	return;

        // Get the error output.
        if (errorString.size() > 0)
        {
        	String error = "";
        	
        	for (String errorLine : errorString)
        		error += System.getProperty("line.separator") + errorLine;
        	
        	displayError = true;
        	errorMessage = Messages.format("ADBLaunchHandler.PackagingFailed", error);
        	exceptionToWrap = null;
        }
        else
        {   	
			MultiPlatformPackageType pt = new MultiPlatformPackageType();
			pt.setDebugPort(debugPort);
			pt.setLaunchMode(mode);
			// The emulator flag is stored as Boolean data, which isPackagingNecessary compares on
			// the next launch.
			pt.setData(Boolean.valueOf(selectedDevice != null && selectedDevice.isEmulator()));
			
			// Records the mode, port and target kind only after a successful build, so
			// isPackagingNecessary can reuse this APK next time.
			MultiPlatformLaunchManager.getManager().setPackageType(appPackagePath, pt);
		}
			
		if (displayError)
			throw AndroidPlugin.createCoreException(errorMessage, exceptionToWrap);
	}
	
	/**
	 * Returns true when no build is recorded for this APK path, or when the launch mode, debug
	 * port or emulator flag differs from the record. It also returns true when the APK file is
	 * missing, or when any file to package has a local timestamp newer than the APK. Example: APK
	 * modified at 1000 ms and SWF at 1200 ms means repackaging.
	 */
	private boolean isPackagingNecessary(IPath appPackagePath, IFile[] filesToPackage, LaunchMode mode, int debugPort)
	{
		MultiPlatformPackageType previousPackageType = (MultiPlatformPackageType) MultiPlatformLaunchManager.getManager().getPackageType(appPackagePath);
		
		if (previousPackageType == null)
			return true;
		
		LaunchMode previousDebugMode = previousPackageType.getLaunchMode();
		
		if (previousDebugMode == null || !mode.equals(previousDebugMode))
			return true;
		
		if (debugPort != previousPackageType.getDebugPort())
			return true;
		
		if (!Boolean.valueOf(selectedDevice != null && selectedDevice.isEmulator()).equals(previousPackageType.getData()))
			return true;
		
		File aet = appPackagePath.toFile();
		
		// The package doesn't exist.  No option other than packaging.
		if (!aet.exists())
			return true;
		
		long aetLastModified = aet.lastModified();
		
		for (IFile toPackage : filesToPackage)
		{
			if (aetLastModified < toPackage.getLocalTimeStamp())
				return true;
		}
		
		return false;
	}

	/**
	 * Installs the APK, and only in run mode starts it; a cancel after installing skips the start.
	 */
	private void doDeploy(	IMultiPlatformActionScriptProject project,
							IPath appPackage,
							LaunchMode launchMode,
							String appId,
							IDevice device,
							boolean clearAppData,
							IProgressMonitor monitor) throws CoreException
	{
		AndroidDeviceDeployer deployer = new AndroidDeviceDeployer();
		deployer.deploy(project, appPackage, appId, device, clearAppData, monitor);

		if (monitor.isCanceled())
			return;

		if (launchMode == LaunchMode.RUN)
		{
			AndroidApplicationLauncher launcher = new AndroidApplicationLauncher();
			launcher.launch(project, appId, device, monitor);
		}
	}
	
	/**
	 * Resolves the certificate bundled in the plugin's resources to a file path; an IOException is
	 * logged and turned into a CoreException.
	 */
	private IPath getDebugCertificate() throws CoreException
	{
	    String pathname;
	    
		try
		{
			pathname = FileLocator.resolve(AndroidPlugin.getDefault().getBundle().getEntry("/resources/debug-certificate-android.p12")).getPath();
		} catch (IOException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(Messages.getString("ADBLaunchHandler.DebugCertificateRetrievalFailed"), e);
		}
		
		return new Path(pathname);
	}

	/**
	 * Prefers the address that MultiPlatformNetworkUtils picks for its preferred interface, falls
	 * back to the local host address, and returns null if that lookup fails.
	 */
	private String getDebugHost()
	{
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
		} catch (UnknownHostException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
		
		return null;
	}

	public void debuggerWaitingForConnection(IFlexLaunchConfiguration config, IProgressMonitor monitor) throws CoreException
	{
		AndroidLaunchConfiguration androidLaunchConfig = new AndroidLaunchConfiguration(config.getLaunchConfiguration());
		// A positive port means USB debugging; the same port number is forwarded on both the host
		// and device sides.
		if (debugPort > 0)
		{
			AndroidPortForwarder forwarder = new AndroidPortForwarder();
			forwarder.forwardPort((IMultiPlatformActionScriptProject) config.getProject(), selectedDevice, debugPort, debugPort, monitor);
		}
		
		// With WiFi debugging and no deployment this handler installed nothing, so it does not
		// start the app.
		if (androidLaunchConfig.isDeployOnDevice() == false &&
				androidLaunchConfig.getDeviceDebuggingMethod() == AndroidDeviceDebuggingMethod.WIFI_DEBUGGING)
		{
			return;
		}
		AndroidApplicationLauncher launcher = new AndroidApplicationLauncher();
		launcher.launch((IMultiPlatformActionScriptProject) config.getProject(), applicationId, selectedDevice, monitor);
	}
	
	/**
	 * Makes no configuration checks; every configuration is reported as OK.
	 */
	public IStatus validate(IFlexLaunchConfiguration config)
	{
		return Status.OK_STATUS;
	}

	public int getDebugPort()
	{
		return debugPort;
	}
	
	/**
	 * Subclasses choose the target device; returning null makes preLaunchCheck stop the launch.
	 */
	abstract public IAndroidDevice getDevice(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException;
}
