package com.adobe.flexide.multiplatform.android.devices;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformProcessBuilder;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.AndroidSDKException;
import com.adobe.flexide.multiplatform.android.IAndroidConstants;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs "adb devices" and optionally per-device adb shell queries to build IAndroidDevice lists
 * filtered by emulator or physical type.
 */
public class AndroidDeviceFinder
{
	private IMultiPlatformActionScriptProject fProject;

	/**
	 * Bit information indicator for physical device
	 */
    public final static int PHYSICAL_DEVICE = 0x1; // 00000001

    /**
     * Bit information indicator for emulator
     */
    public final static int EMULATOR		= 0x2; // 00000010
    
    /**
     * Bit information indicator for AIR version
     */
    public final static int INFO_AIR_VERSION = 0x1; // 00000001
    
    /**
     * Bit information indicator for OS version
     */
    public final static int INFO_OS_VERSION = 0x2; // 00000010
    
    /**
     * Constructor
     */
	public AndroidDeviceFinder(IMultiPlatformActionScriptProject project)
	{
		this.fProject = project;
	}
	
	public IAndroidDevice[] getDevices(int type, IProgressMonitor monitor) throws CoreException
	{
		// Asks for no extra info, so OS and AIR versions stay null on the returned devices.
		return getDevices(type, 0, monitor);
	}

	/**
	 * This method returns a list of Android devices.
	 * @return
	 * @throws CoreException
	 * @param type: Flag to determine which subset of the list to return. Real device, or emulators, or everything.
	 */
	public IAndroidDevice[] getDevices(int type,int neededInfo, IProgressMonitor monitor) throws CoreException
	{
		String adbPath = null;
		try{
			adbPath = AndroidPlatformManager.getManager().getADBPath(fProject);
		}catch(AndroidSDKException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(e.getLocalizedMessage(), e);
		}
		try {
			List<String> cmdList = new ArrayList<String>();
			cmdList.add(adbPath);
			cmdList.add("devices"); //$NON-NLS-1$
			
			MultiPlatformProcessBuilder mppb = new MultiPlatformProcessBuilder();
			mppb.execute(cmdList, monitor);
			
			if(monitor.isCanceled()){
				// Cancellation returns null rather than an empty array, so callers have to handle
				// both.
				return null;
			}
			String commandsOutput = mppb.getOutput();
			// May return null when the output has no device-list header, which skips the version
			// queries below.
			IAndroidDevice[] devices = parseDevicesString(commandsOutput, type);
			monitor.worked(1);
			if(devices != null && devices.length > 0)
			{
				// OS and AIR lookups each run one or more adb commands per device, so they happen
				// only when requested through the neededInfo bits.
				if((neededInfo & INFO_OS_VERSION) != 0)
				{
					this.determineOSVersion(devices, adbPath, monitor);
					monitor.worked(1);
				}
				if((neededInfo & INFO_AIR_VERSION) != 0)
				{
					this.determineAIRVersion(devices, adbPath, monitor);
					monitor.worked(1);
				}
			}
			return devices;
		}catch (InterruptedException e) {
			
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException( 
					Messages.getString("AndroidDeviceFinder.RetrievingFailed"), e); //$NON-NLS-1$
		} catch (IOException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException( 
					Messages.getString("AndroidDeviceFinder.RetrievingFailed"), e); //$NON-NLS-1$
		}
	}
	
	// Constructs a list of Android devices from an adb devices command output, using a filter on the result
	private IAndroidDevice[] parseDevicesString(String commandsOutput, int filter)
	{
		// check for the devices in the output
		int i = commandsOutput.lastIndexOf("List of devices attached"); //$NON-NLS-1$
		// Uses lastIndexOf so that any daemon start-up messages printed before the header are
		// skipped.
		if (-1 == i) {
			// nothing found
			return null;
		}
		
		// strip out the header line
		i += "List of devices attached".length(); //$NON-NLS-1$
		commandsOutput = commandsOutput.substring( i );
		
		// break out the lines; the first one is the rest of the header line
		String lineDelim = System.getProperty("line.separator"); //$NON-NLS-1$
		// Splitting on the host line separator assumes adb output uses the same separator as the
		// host.
		String[] lines = commandsOutput.split( lineDelim );
		
		// Parse
		List<IAndroidDevice> ld = new ArrayList<IAndroidDevice>();
		IPlatform platform = MultiPlatformManager.getManager().getPlatformByID("com.adobe.flexide.multiplatform.android.platform"); //$NON-NLS-1$
		// Starts at 1 because lines[0] is the remainder of the header line.
		for (int j = 1; j < lines.length; j++)
		{
			String line = lines[j];
			int paddingLocation = line.indexOf('\t');
			// Lines without a tab, such as blank trailing lines, are not device entries and are
			// ignored.
			if (paddingLocation > -1)
			{
				String id = line.substring(0, paddingLocation) ;
				// Substring from the tab, trimmed, gives the state column, e.g. "device" or
				// "offline".
				String status = line.substring(paddingLocation).trim();
				// This takes the text after the tab, i.e. the state column, so a device named
				// "device-emulator-5554" is built from "device" and id "emulator-5554".
				String name = line.substring( paddingLocation + 1 );
				
				AndroidDevice d = new AndroidDevice(name + "-" + id, platform, id, !status.equals("offline")); //$NON-NLS-1$ //$NON-NLS-2$
				if (isRequestedDevice(d, filter))
				{
					ld.add(d);
				}
			}
		}
		return ld.toArray(new IAndroidDevice[ld.size()]);
	}
	
	/**
	 * The filter is a bitmask of PHYSICAL_DEVICE and EMULATOR; pass both bits (0x3) to get every
	 * device, or 0 to get none.
	 */
	private boolean isRequestedDevice(AndroidDevice device, int flag)
	{
		if (device.isEmulator())
		{
			if((flag & EMULATOR) != 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			if((flag & PHYSICAL_DEVICE) != 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
    
    /**
     * Determines and sets the OS version of the devices in the provided list.
     * @param devices
     * @param adbPath
     * @throws InterruptedException
     * @throws IOException
     */
    private void determineOSVersion(IAndroidDevice[] devices, String adbPath, IProgressMonitor monitor) throws InterruptedException, IOException
    {

    	// Failures for one device are swallowed per iteration, so the remaining devices are still
    	// queried and a failed device keeps a null OS version.
    	if (devices == null || monitor.isCanceled()){
    		return;
    	}
		// Build the command
    	MultiPlatformProcessBuilder mppb = new MultiPlatformProcessBuilder();
		List<String> cmdList = new ArrayList<String>();
		
    	for (IAndroidDevice device : devices)
    	{
    		try
    		{
    			if(monitor.isCanceled()){
    				return;
    			}
				// Reuse request
				cmdList.clear();
    			// Send properties message/ro.build.version.release			
	    		cmdList.add(adbPath);
	    		cmdList.add("-s");    			 //$NON-NLS-1$
	    		cmdList.add(device.getID());
	    		cmdList.add("shell"); //$NON-NLS-1$
	    		cmdList.add("getprop"); //$NON-NLS-1$
	    		cmdList.add("ro.build.version.release"); //$NON-NLS-1$
	    		// Targets a single device by serial with -s; without it adb fails as soon as more
	    		// than one device is attached.
	    		int exitCode = mppb.execute(cmdList, monitor);
	    		if(exitCode == 0)
	    		{
	    			String output = mppb.getOutput();
	    			((AndroidDevice)device).setOSVersion(this.filterOutLineSeparator(output));
	    		}
    		}
    		catch (Exception e) 
    		{
				// Fail silently and move on.
			}
    	}
    }
        
    /**
     * Determines and sets the AIR runtime version of the devices in the provided list.
     * @param devices 
     * @param adbPath
     * @throws InterruptedException
     * @throws IOException
     */
    private void determineAIRVersion(IAndroidDevice[] devices, String adbPath, IProgressMonitor monitor) throws InterruptedException, IOException
    {
    	if (devices == null || monitor.isCanceled()){
    		return;
    	}
		// Build the command
    	MultiPlatformProcessBuilder mppb = new MultiPlatformProcessBuilder();
		List<String> cmdList = new ArrayList<String>();
		
    	for (IAndroidDevice device : devices)
    	{
    		try
    		{
    			if(monitor.isCanceled()){
    				return;
    			}
    			// Reuse the request
    			cmdList.clear();
	    		cmdList.add(adbPath);
	    		cmdList.add("-s");    			 //$NON-NLS-1$
	    		cmdList.add(device.getID());
	    		cmdList.add("shell"); //$NON-NLS-1$
	    		cmdList.add("pm"); //$NON-NLS-1$
	    		cmdList.add("path"); //$NON-NLS-1$
	    		cmdList.add(IAndroidConstants.AIR_RUNTIME_APP_ID);
	    		int exitCode = mppb.execute(cmdList, monitor);
	    		
	    		if(exitCode == 0)
	    		{
	    			String output = mppb.getOutput();
	    			if (output != null)
	    			{
	    				// "pm path" prints "package:<apk path>"; the 8 added below is the length
	    				// of "package:".
	    				int index = output.indexOf("package:"); //$NON-NLS-1$
	    				if (index >= 0)
	    				{
	    					String qualifiedPath = output.substring(index + 8);
	    					index = qualifiedPath.indexOf(System.getProperty("line.separator")); //$NON-NLS-1$
	    					// Cuts at the first line break, so only the first reported path is
	    					// used.
	    					if (index > 0)
	    					{
	    						qualifiedPath = qualifiedPath.substring(0, index);
	    					}
	    					
	    					cmdList.clear();
	    		    		
	    		    		cmdList.add(adbPath);
	    		    		cmdList.add("-s");    			 //$NON-NLS-1$
	    		    		cmdList.add(device.getID());
	    		    		cmdList.add("shell"); //$NON-NLS-1$
	    		    		// Runs the version class straight from the installed runtime APK on
	    		    		// the device's Dalvik VM, and takes its standard output as the version
	    		    		// string.
	    		    		cmdList.add("/system/bin/dalvikvm"); //$NON-NLS-1$
	    		    		cmdList.add("-classpath"); //$NON-NLS-1$
	    		    		cmdList.add(qualifiedPath);
	    		    		cmdList.add(IAndroidConstants.AIR_RUNTIME_VERSION_INTENT);
	   	   					// A device without the runtime produces no "package:" match and keeps
	   	   					// a null AIR version, which validate() treats as "will be installed".
	   	   					exitCode = mppb.execute(cmdList, monitor);
	   	   					if(exitCode == 0 && !monitor.isCanceled())
	   	    	    		{
	   	    	    			output = mppb.getOutput();
	   	    	    			((AndroidDevice)device).setAIRVersion(this.filterOutLineSeparator(output));
	   	    	    		}
	    				}
	    			}
	    		}
    		}
    		catch (Exception e) 
    		{
				// Fail silently and move on.
			}
    	}
    }
    
    private String filterOutLineSeparator(String string)
    {
    	// The separator is used as a regular expression; "\n" and "\r\n" contain no regex
    	// metacharacters, so this removes them literally.
    	return string.replaceAll(System.getProperty("line.separator"), ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
