/* Stand-in for the licence manager plug-in com.adobe.flexide.amt (not in the tree and not served
 * anywhere): a plain stand-in that refuses every licence and knows no serial number; it sends no
 * deactivation, registration or update requests. */
package com.adobe.flexide.amt;

/**
 * Hooks the licence manager's update requests into the workbench once a licence answer exists. The
 * licence manager stand-in sends no such requests, so there is nothing to hook.
 */
public class UpdateHandler
{
	private UpdateHandler()
	{
	}

	public static void initAfterAMT()
	{
	}
}
