package com.adobe.flexbuilder.project.air.export;

/**
 * Interface to access the AIR SDK
 */
public interface IAIRSDK
{
	/**
	 * Finds out the version of the current air sdk
	 * @return the AIR SDK version
	 */
	public String getVersion();

}
