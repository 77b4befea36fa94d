package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexbuilder.project.LaunchMode;

/**
 * This value is stored per package path in MultiPlatformLaunchManager. The launch mode defaults to
 * null and the debug port defaults to -1 until they are set.
 */
public class MultiPlatformPackageType
{
	private LaunchMode fLaunchMode = null;
	/**
	 * -1 means no debug port has been assigned.
	 */
	private int fDebugPort = -1;
	private Object fData = null;
	
	public MultiPlatformPackageType()
	{
		super();
	}
	
	public MultiPlatformPackageType(LaunchMode launchMode)
	{
		this();
		this.fLaunchMode = launchMode;
	}

	/**
	 * @param launchMode the fLaunchMode to set
	 */
	public void setLaunchMode(LaunchMode launchMode)
	{
		this.fLaunchMode = launchMode;
	}

	/**
	 * @return the fLaunchMode
	 */
	public LaunchMode getLaunchMode()
	{
		return fLaunchMode;
	}

	/**
	 * @param debugPort the fDebugPort to set
	 */
	public void setDebugPort(int debugPort)
	{
		this.fDebugPort = debugPort;
	}

	/**
	 * @return the fDebugPort
	 */
	public int getDebugPort()
	{
		return fDebugPort;
	}

	/**
	 * @param data the fData to set
	 */
	public void setData(Object data)
	{
		this.fData = data;
	}

	/**
	 * @return the fData
	 */
	public Object getData()
	{
		return fData;
	}
}
