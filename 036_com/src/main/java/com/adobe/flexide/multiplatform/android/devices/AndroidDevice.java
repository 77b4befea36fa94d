package com.adobe.flexide.multiplatform.android.devices;

import com.adobe.flexide.multiplatform.android.IAndroidConstants;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.devices.Device;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Android Device
 */
public class AndroidDevice extends Device implements IAndroidDevice
{
	// Is this device an emulator or a real device
	private boolean isEmulator = false;
	
	/**
	 * True when adb did not list the device as "offline"; validate() reports an error without
	 * further checks when this is false.
	 */
	private boolean fStatus;
	
	// AIR version of the device
	private Version fAIRVersion;
	
	// Operating system version of the device
	private String fOSVersion;

	/**
	 * Constructor. Creates a new Android Device
	 * @param name
	 * @param platform
	 * @param id
	 * @param status
	 */
	public AndroidDevice(String name, IPlatform platform, String id, boolean status)
	{
		// fID is set by the superclass here, and initEmulatorStatus() below reads it, so the super
		// call has to come first.
		super(name, platform, id);
		this.fStatus = status;
		this.fAIRVersion = null;
		this.fOSVersion = null;
		// Called from the constructor, so a subclass override runs before the subclass's own
		// fields are initialised.
		initEmulatorStatus();
	}

	// @see IAndroidDevice#isEmulator
	public boolean isEmulator()
	{
		return isEmulator;
	}
	
	/**
	 * Determines whether the device is a real device or an emulator
	 */
	protected void initEmulatorStatus()
	{
		// Real devices are specified using their serial IDs.
		// Emulators are specified using the name of the emulator (e.g. emulator-5554).
		if (fID.startsWith(IAndroidConstants.EMULATOR)) {
			isEmulator = true;
		}
		else {
			isEmulator = false;
		}
	}

	/**
	 * Gets the AIR version of the device.
	 */
	public Version getAIRVersion()
	{
		return this.fAIRVersion;
	}
	
	/**
	 * Gets the OS version of the device.
	 */
	public String getOSVersion()
	{
		return this.fOSVersion;
	}

	// @see IAndroidDevice#getStatus
	public boolean getStatus()
	{
		return fStatus;
	}

	/**
	 * Sets the AIR version of the device.
	 * @param version
	 */
	public void setAIRVersion(String version)
	{
		try
		{
			this.fAIRVersion = new Version(version);
		}
		catch (IllegalArgumentException e)
		{
			// An unparsable AIR version becomes emptyVersion rather than null, so validate()
			// treats the runtime as installed instead of announcing an install.
			this.fAIRVersion = Version.emptyVersion;
		}
	}
	
	/**
	 * Sets the OS version of the device.
	 * @param version
	 */
	public void setOSVersion(String version)
	{
		this.fOSVersion = version;
	}
	
	/**
	 * The OS version of the device. The OS version installed on Android devices is fundamentally a number, 
	 * but it may not follow standard numbering conventions, i.e. include any text.
	 * <p>This method attempts to return a version that will successfully convert into a Version object. If it is not possible to return a
	 * valid version object, null will be returned.
	 * @return
	 */
	public Version getValidatedOSVersion()
	{
		// Returns null both when no OS version was read and when neither the full string nor its
		// numeric prefix parses.
		Version version = null;
		try{
			if(fOSVersion == null){
				return version;
			}
			// If fOSVersion is nonnumberic this will fail
			version = new Version(fOSVersion);
		}catch(Exception e){
			// try explicitly filtering the string to see if it will parse
			int length = 0;
			// Keeps only a leading "d.d" or "d" prefix, e.g. "2.3.4-beta" becomes "2.3" and "4abc"
			// becomes "4"; two-digit parts such as "10.1x" fall to the single-digit branch and
			// yield "1".
			if(fOSVersion.matches("[0-9]\\.[0-9].*"))//$NON-NLS-1$
				length = 3;
			else if(fOSVersion.matches("[0-9].*"))//$NON-NLS-1$
				length = 1;
			if(length > 0)
				try{
					version = new Version(fOSVersion.substring(0, length));
				}catch (Exception e2) {
					version = null;
				}
		}
		return version;
	}
	
	/**
	 * Checks whether the device is online, runs a supported OS version and has the AIR runtime.
	 * @return IStatus describing the result of the check
	 */
	public IStatus validate()
	{
		// If the status is false, don't check for AIR support
		if (!this.fStatus)
		{
			String displayString = Messages.getString("AndroidDevice.DeviceOffline");		 //$NON-NLS-1$
			return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.android", displayString); //$NON-NLS-1$
		}
		
		// Ensure OS version is supported
		Version osVersion = this.getValidatedOSVersion();
		// An unreadable OS version only warns, so launching can still proceed on devices with
		// nonstandard version strings.
		if(osVersion == null)
		{
			// Can't validate the OS version
            String displayString = Messages.getString("AndroidDevice.OSCannotBeValidated"); //$NON-NLS-1$
            return new Status(IStatus.WARNING, "com.adobe.flexide.multiplatform.android", displayString); //$NON-NLS-1$
		}
		else if (osVersion.compareTo(IAndroidConstants.MINUMUM_SUPPORTED_ANDROID_OS_VERSION) < 0)
		{
            String displayString = Messages.getString("AndroidDevice.OSNotSupported"); //$NON-NLS-1$
            return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.android", displayString); //$NON-NLS-1$
		}
		
		// A null AIR version means no runtime was found (or it was never queried); this still
		// returns OK because the runtime gets installed.
		if (this.fAIRVersion == null)
		{
			// Device does not have AIR and the AIR runtime will be installed.
            String displayString = Messages.getString("AndroidDevice.AIRRuntimeWillBeInstalled");			 //$NON-NLS-1$
            return new Status(IStatus.OK, "com.adobe.flexide.multiplatform.android", displayString); //$NON-NLS-1$
		}
		
		// Everything is good.
		return new Status(IStatus.OK, "com.adobe.flexide.multiplatform.android", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
