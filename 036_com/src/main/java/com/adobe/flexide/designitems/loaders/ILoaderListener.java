package com.adobe.flexide.designitems.loaders;

/**
 * LibrarySWCLoader uses the return value of loadFailed to decide whether to continue, and sends
 * loadComplete after a failure too. FxgSWFLoader ignores that return value.
 */
public interface ILoaderListener 
{
	/**
	 * Called when loading a SWF has failed.
	 * <p>
	 * This method should return true if more SWFs are to be loaded.
	 */
	public boolean loadFailed(ISWFLoader inLoader, String inSWC, String inMessage);
	
	/**
	 * Called when all loading has been completed for either one SWF and/or it's
	 * accompanying metadata, or all SWCs for a project.
	 */
	public void loadComplete(ISWFLoader inLoader);
}
