/*
 * Hands out one shared lock object for callers to synchronize on; the check method always returns
 * true.
 */
package com.adobe.flexbuilder.project.actionscript.internal;

public class ToolKitLockUtil 
{
	private static final Object lockObject = new Object();
	
	public static final Object getToolKitLock()
	{
		return lockObject;
	}
	
	public static boolean isTookKitLockAndDependecyInfoCacheSolutionNeeded()
	{
		return true;
	}
}
