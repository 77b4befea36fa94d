package com.adobe.flexide.project.multiplatform.deployment;

import com.adobe.flexide.project.multiplatform.IPlatform;

/**
 * Interface which defines a store that hosts an application. 
 *
 */
public interface IMultiPlatformAppStore {
	/**
	 * May be null when no platform with the stored id is registered.
	 */
	public IPlatform getPlatform();
	public String getName();
	public String getAIRRuntimeURL();
}
