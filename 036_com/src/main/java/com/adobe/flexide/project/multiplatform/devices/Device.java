package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexide.project.multiplatform.IPlatform;

import org.eclipse.core.runtime.PlatformObject;

/**
 * A device that can be deployed and debugged.
 *
 */
public class Device extends PlatformObject implements IDevice {

	protected String	fName;
	protected IPlatform	fPlatform;
	protected String	fID;

	/**
	 * The id starts empty and the name null; equals and clone then throw on the null name.
	 */
	public Device() {
		fID = "";//$NON-NLS-1$
	}

	public Device(String n, IPlatform p, String id) {
		fName = n;
		fPlatform = p;
		fID = id;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.project.multiplatform.devices.IDevice#getID()
	 */
	public String getID() {
		return fID;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.project.multiplatform.devices.IDevice#getName()
	 */
	public String getName() {
		return fName;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.project.multiplatform.devices.IDevice#getPlatform()
	 */
	public IPlatform getPlatform() {
		return fPlatform;
	}
	
	/*
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Device clone() {
		// Name and id are copied into new strings; the platform is shared, not copied.
		return new Device(new String(fName), fPlatform, new String(fID));
	}
	
	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof IDevice) {
			IDevice t = (IDevice) other;
			
			// The platform is compared by identity, so two devices are equal only when they refer
			// to the same IPlatform instance. hashCode below is kept consistent with this equals.
			if (fName.equals(t.getName()) && (fPlatform == t.getPlatform()) && (fID.equals(t.getID()))) {
				return true;
			}
			
		}
		return false;
	}

	/*
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int h = (fName == null) ? 0 : fName.hashCode();
		h = 31 * h + System.identityHashCode(fPlatform);
		h = 31 * h + ((fID == null) ? 0 : fID.hashCode());
		return h;
	}

}
