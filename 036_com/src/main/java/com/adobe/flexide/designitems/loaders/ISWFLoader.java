package com.adobe.flexide.designitems.loaders;

/**
 * Implementations register a player listener, so dispose must be called to detach it.
 */
public interface ISWFLoader 
{
	/**
	 * Disposes any used resources.
	 */
	public void dispose();
	
	/**
	 * Return the path of the swf which is being loaded by this loader
	 * (only valid if it is a FxgSWFLoader)
	 */
	public String getloadedSWF();
}
