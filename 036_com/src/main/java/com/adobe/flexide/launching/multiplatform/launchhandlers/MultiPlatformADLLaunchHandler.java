package com.adobe.flexide.launching.multiplatform.launchhandlers;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApplicationXMLModel;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.CSIDL;
import com.adobe.flexbuilder.utils.osnative.OSNative;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.air.ADLLaunchHandler;
import com.adobe.flexide.launching.air.IApolloLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.devices.IDevice;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferences;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;

import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.Session;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;

/**
 * Multi-platform launch handler that launches the application on the AIR desktop runtime (ADL).
 */
public class MultiPlatformADLLaunchHandler extends ADLLaunchHandler implements IMultiPlatformLaunchHandler2 
{
	private static final String LOCAL_STORE_FOLDER = "Local Store";
	
	private static final String ID = "com.adobe.flexide.launching.multiplatform.launchhandlers.MultiPlatformADLLaunchHandler"; //$NON-NLS-1$
	
	private IMultiPlatformLaunchHandler[] childLaunchHandlers;
	private String parentClass;
	
	/** 
	 * Returns the list of devices supported by the handler.
	 */
	public IDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor progressMonitor)
	{
		// could do some filtering here, but for now just return everything.
		IDevicePreferences devicePreferences = MultiPlatformPlugin.getDefault().getDevicePreferences();
		return (IDevice[]) devicePreferences.getItems();
	}
	
	/**
	 * The display name of the handler as it appears in the UI.
	 */
	public String getName()
	{
		// The shorter desktop label is used when this handler is not hosted under a parent class,
		// or when emulator support is off.
		if (this.parentClass == null || !MultiPlatformLaunchManager.IS_EMULATOR_ENABLED)
		{
			return Messages.getString("ADLLaunchHandler.OnDesktopName"); //$NON-NLS-1$
		}
		return Messages.getString("ADLLaunchHandler.Name"); //$NON-NLS-1$
	}
	
	/**
	 * Does the handler support launching on target device.
	 */
	public boolean isLaunchOnDevice()
	{
		return false;
	}

	/**
	 * Return the id of the handler.
	 */
	public String getId()
	{
		return ID;
	}
	
	/**
	 * Returns the status of the launch configuration.
	 */
	public IStatus validate(IFlexLaunchConfiguration launchConfiguration) 
	{
		MultiPlatformLaunchConfiguration mpLaunchConfiguration = new MultiPlatformLaunchConfiguration(launchConfiguration.getLaunchConfiguration());
    	String deviceName = mpLaunchConfiguration.getDeviceName();
   	    // The returned handler is discarded, so this call has no effect on the result.
   	    mpLaunchConfiguration.getLaunchHandler();
   	    
		// validate that there is a device selected.
	    IVirtualDevice virtualDevice = null;
		// A null or empty device name skips the lookup, so the validation reports that a device is
		// required.
		if (deviceName != null && deviceName.length() > 0)
		{
			IDevicePreferences devicePreferences = MultiPlatformPlugin.getDefault().getDevicePreferences();
			virtualDevice = devicePreferences.getItem(deviceName);
		}
		
		if (virtualDevice == null)
		{
			return new Status(IStatus.ERROR, "com.adobe.flexide.launching.multiplatform",  //$NON-NLS-1$
					Messages.getString("MultiPlatformADLLaunchHandler.deviceRequired")); //$NON-NLS-1$
		}
	
		return Status.OK_STATUS;
	}
	
	/**
	 * Override the launch method to add code to clear/delete application storage directory if clear application data change is set in launch configuration.
	 */
	public Session launch(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		IMultiPlatformLaunchConfiguration mpLaunchConfiguration = (IMultiPlatformLaunchConfiguration)launchConfiguration;
		// Storage is cleared before the base launch starts, so the application starts with an
		// empty local store.
		if(mpLaunchConfiguration.isClearApplicationData()){
			clearAppStorage(mpLaunchConfiguration.getApplication(), mpLaunchConfiguration.getProject(), launchMode);
		}
		String platformId = mpLaunchConfiguration.getPlatform().getPlatformId();
		// The platform id has to be set before super.launch, which runs with whatever platform id
		// is current.
		setPlatformId(platformId);
		return super.launch(launchConfiguration, launchMode, launch, monitor);		
	}
	
	private void clearAppStorage(IFile applicationFile, IActionScriptProject project, LaunchMode launchMode){
		try{
			// This assumes the project is AIR-based. If it is not, the cast fails, and the catch
			// below only logs the failure, so clearing is skipped.
			IFile appXml = ((IAIRBasedProject) project).getLaunchApplicationXml(launchMode, project.makeSourceRelativePath(applicationFile), 
					project.getOutputContainer());
			IApplicationXMLModel appXMLModel = ApolloProjectCore.getAppXMLModel(appXml.getLocation());
			String publisherId = appXMLModel.getPublisherId();
			String appId = appXMLModel.getAppId();
			String appStorageDirName = appId;
			// The storage folder name is appId, with ".publisherId" appended only when a publisher
			// id is present. For example, "com.ex.App" with publisher "ABC" gives
			// "com.ex.App.ABC".
			if(publisherId != null && publisherId.length() > 0){
				appStorageDirName += "." + publisherId;
			}
			String appStoragePath = null;
			String os = System.getProperty("os.name"); //$NON-NLS-1$
			// Any os.name containing "win", in any case, takes the Windows application-data path.
			if(os.toLowerCase().contains("win")) { //$NON-NLS-1$
				appStoragePath = OSNative.getSpecialFolderPath(CSIDL.CSIDL_APPDATA, false) + File.separator + appStorageDirName + File.separator + LOCAL_STORE_FOLDER;
	        } else { 
	        	// four-character folder type code 'pref'
	        	String specialFolderPath = OSNative.getSpecialFolderPath('p' << 24 | 'r' << 16 | 'e' << 8 | 'f', false);
	        	if(specialFolderPath != null && !specialFolderPath.equals("")){ //$NON-NLS-1$
	        		appStoragePath = specialFolderPath + File.separator + appStorageDirName + File.separator + LOCAL_STORE_FOLDER;
	        	}
	        }
			// If the special folder lookup came back null or empty, appStoragePath is still null
			// here. The File constructor then throws, and the catch logs the exception.
			File appStorageDirectory = new File(appStoragePath);
			if(appStorageDirectory.exists()){
				deleteDir(appStorageDirectory);
			}
		}
		catch (Exception e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
	}
	
	private boolean deleteDir(File dir) {
		// listFiles returns null for a non-directory or on an I/O error; in that case only the
		// dir.delete call is attempted.
		File[] children = dir.listFiles();
		if(children != null){
			for (int i = 0; i < children.length; i++) {
				if(children[i] != null){
					if(children[i].isDirectory())
						deleteDir(children[i]);
					// The per-child delete results are ignored, so a leftover child makes only the
					// final dir.delete return false.
					children[i].delete();
				}
			}
		}
        return dir.delete();
    }

	/**
	 * Return the starting port that the debug daemon will listen to connections from.
	 * -1 is used to say "use the standard defaults".
	 * 
	 * @return int
	 */
	public int getDebugPort()
	{
		// A value of -1 tells the debugger to use its standard default port.
		return -1;
	}
	
	/**
	 * Return if the connection should be reversed, e.g. connection from device or simulator.
	 * 
	 * @return boolean
	 */
	public boolean isDebugConnectionReversed()
	{
		return false;
	}
	
	/**
	 * Returns if application data can be cleared for this launch handler. 
	 * @return True or false based on whether application should be cleared or not. 
	 */
	public boolean canClearApplicationData()
	{
		return true;
	}
	
	
	protected AIRLaunchInfo getAIRLaunchInfo(IApolloLaunchConfiguration launchConfiguration, LaunchMode launchMode)
	{
		// Only versionPlatform is overridden; everything else comes from the base launch info.
		AIRLaunchInfo info = super.getAIRLaunchInfo(launchConfiguration, launchMode);
		
		if (launchConfiguration instanceof IMultiPlatformLaunchConfiguration)
		{
			IMultiPlatformLaunchConfiguration mlc = (IMultiPlatformLaunchConfiguration) launchConfiguration;
			
			IPlatform platform = mlc.getPlatform();
			
			// Without a platform, versionPlatform is left as the base method set it.
			if (platform != null) {
			    info.versionPlatform = MultiPlatformLaunchManager.getManager().getPlatformAIRIdentifier(platform);
			}
		}
	
		return info;
	}

	public void setChildLaunchHandlers(IMultiPlatformLaunchHandler[] children) {
		this.childLaunchHandlers = children;
	}

	public IMultiPlatformLaunchHandler[] getChildLaunchHandlers() {
		return this.childLaunchHandlers;
	}

	public void setParentClass(String parentClass) {
		this.parentClass = parentClass;	
	}

	public String getParentClass() {
		return parentClass;
	}
	

public boolean isSelectedHandlerEnabledForLaunchMode(String mode) {
	// This delegates to the inherited mode check, so it does not depend on the selected handler
	// name.
	return this.isEnabledForLaunchMode(mode);
}

@Override
public void setSelectedLaunchHandlerName(String launchHandlerName) {
}

@Override
public String getSelectedLaunchHandlerName() {
	return null;
}
}
