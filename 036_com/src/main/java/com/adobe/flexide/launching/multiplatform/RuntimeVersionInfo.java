package com.adobe.flexide.launching.multiplatform;

import org.osgi.framework.Version;

/**
 * Contains information about project's runtime version (from the project's compiler or target platform setting)
 * and whether the project in run mode is set to launch on emulator or device.
 */
public class RuntimeVersionInfo {
	/**
	 * Null until setRuntimeVersion is called; getRuntimeVersion returns it as stored.
	 */
	private Version projectRuntimeVersion;
	/**
	 * Defaults to false, meaning device, until setIsEmulator is called.
	 */
	private boolean isEmulator = false;

	/**
	 * Get the target platform or AIR version specified in the project's compiler or target platform settings
	 * @return The version of AIR or Flash that will run this project.
	 */
	public Version getRuntimeVersion() {
		return projectRuntimeVersion;
	}
	/**
	 * Set the version of AIR or Flash required to run this project
	 * @param runtimeVersion The version of AIR or Flash that will run this project
	 */
	public void setRuntimeVersion(Version runtimeVersion) {
		this.projectRuntimeVersion = runtimeVersion;
	}
	
	/**
	 * True if the project is set to run on the emulator.
	 * If false, then the project is set to run on a device.
	 * @return True if the project is set to run on the emulator.
	 */
	public boolean getIsEmulator() {
		return isEmulator;
	}
	/**
	 * Sets the platform the project will run on.
	 * <ul>
	 * <li>True if the project is set to run on the emulator.</li>
	 * <li>False if the project is set to run on a device.</li>
	 * </ul>
	 * @param emulator If true, then the project is set to run on the emulator, if false, then project is set to run on a device
	 */
	public void setIsEmulator(boolean emulator) {
		this.isEmulator = emulator;
	}
}
