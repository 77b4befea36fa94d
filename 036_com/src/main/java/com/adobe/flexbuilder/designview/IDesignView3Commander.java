package com.adobe.flexbuilder.designview;

/**
 * New command set required for SWC loading, sent directly from Java to ActionScript
 *
 */
public interface IDesignView3Commander
{
	/**
	 * The file path is expected already escaped for the Flash player.
	 */
	public String loadSwf(String inFilePath);

}
