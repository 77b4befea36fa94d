/*
 * Holds an application store's platform ID, name and AIR runtime URL exactly as given to the
 * constructor, and resolves the platform from its ID through the shared manager.
 */
package com.adobe.flexide.project.multiplatform.deployment;

import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

/**
 * Concrete implementation of a Application Store interface
 *
 */
public class MultiPlatformAppStore implements IMultiPlatformAppStore {

	private String fPlatformId;
	private String fName;
	private String fAIRRuntimeURL;
	
	public MultiPlatformAppStore(String p, String n, String airURL) {
		fPlatformId = p;
		fName = n;
		fAIRRuntimeURL = airURL;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.project.multiplatform.deployment.IMultiPlatformAppStore#getPlatform()
	 */
	public IPlatform getPlatform() {
		// The platform is looked up again on every call rather than cached, so the result follows
		// whatever the manager holds for this ID at that moment.
		return MultiPlatformManager.getManager().getPlatformByID(fPlatformId);
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.project.multiplatform.deployment.IMultiPlatformAppStore#getName()
	 */
	public String getName() {
		return fName;
	}

	public String getAIRRuntimeURL() {
		return fAIRRuntimeURL;
	}

}
