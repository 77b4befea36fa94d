package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.air.SDK;
import com.adobe.flexbuilder.project.air.export.IAIRSDK;

import java.lang.reflect.Method;

/**
 * Access the AIR SDK 
 * 
 */
public class AIRSDK implements IAIRSDK
{

	public AIRSDK()
	{
		super();
	}

	/*
	 * @see com.adobe.flexbuilder.project.air.export.IAIRSDK#getVersion()
	 */
	public String getVersion()
	{
		// Returns null when no version can be read.
		String version = null;
		try
		{
			try
			{
				// Loading SDK directly may fail. The reflective call below is tried next, and any
				// further failure leaves the version null.
				new SDK(); // make sure the SDK class can be loaded
				version = SDK.getVersion();
			}
			catch (Throwable e0)
			{
				// fall back to calling getVersion reflectively
				Method m = SDK.class.getMethod("getVersion", null); //$NON-NLS-1$
				Object o = m.invoke(null, null);
				version = o.toString();
			}
		}
		catch (Throwable e)
		{
			// version stays null
		}

		return version;
	}

}
