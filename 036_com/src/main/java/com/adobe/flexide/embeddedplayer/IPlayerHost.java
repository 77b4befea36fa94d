package com.adobe.flexide.embeddedplayer;

/**
 * An interface that can be implemented to allow the ExternalPlayer (the Flash Player library without a window or UI)
 * to access native resources through the operating system.
 * This is similar to Flash/Flex usage of ExternalInterface callbacks where data can be passed back from
 * the hosted SWF to the outer scripting containing environment.
 */

public interface IPlayerHost
{

	/**
	 * Receives trace output from the hosted SWF.
	 */
	public void trace(String inMessage);

	/**
	 * Handles a request from the SWF; the returned string is passed back to the native caller.
	 */
	public String callFunction(String inXML);

	/**
	 * The return value is handed back to the native side as the event result.
	 */
	public int handleWindowsEvent(long instanceID, int inMsg, int inWParam,
		int inLParam);

	public void resizeRequest(long instanceID, int inWidth, int inHeight);
}
