package com.adobe.flexide.amt;

/**
 * Hooks the licence manager's deactivation requests into the workbench once a licence answer exists. The
 * licence manager stand-in sends no such requests, so there is nothing to hook.
 */
public class DeactivationHandler
{
	private DeactivationHandler()
	{
	}

	public static void initAfterAMT()
	{
	}
}
