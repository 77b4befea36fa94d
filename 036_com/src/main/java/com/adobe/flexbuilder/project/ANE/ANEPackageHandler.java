/*
 * Keeps one process-wide registry that maps platform ids to IANEPackageHandler instances, reached
 * through getHandler(). Handlers are stored and looked up by the lower-cased id, so "IOS" and
 * "ios" reach the same entry.
 */
package com.adobe.flexbuilder.project.ANE;

import com.adobe.flexbuilder.project.air.IANEPackageHandler;

import java.util.HashMap;

public class ANEPackageHandler 
{

	private static ANEPackageHandler selfObj = null;
	private static Object lockObj = new Object();
	
	public static ANEPackageHandler getHandler()
	{
		synchronized(lockObj)
		{
			if(selfObj == null)
				selfObj = new ANEPackageHandler();
			return selfObj;
		}
	}
	
	/**
	 * Created on the first registration. Until then every lookup returns null. A later put for the
	 * same lower-cased id replaces the earlier handler.
	 */
	private HashMap<String, IANEPackageHandler> anePackageHandlerMap;
	
	public void addPlatformANEHandler(String platformId, IANEPackageHandler packageHandler)
	{
		if(anePackageHandlerMap == null)
			anePackageHandlerMap = new HashMap<String, IANEPackageHandler>();
		
		anePackageHandlerMap.put(platformId.toLowerCase(), packageHandler);
	}
	
	public IANEPackageHandler getPlatformANEHandlder(String platformId)
	{
		if(anePackageHandlerMap != null)
			return anePackageHandlerMap.get(platformId.toLowerCase());
		
		return null;
	}
}
