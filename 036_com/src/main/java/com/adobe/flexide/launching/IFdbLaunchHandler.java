package com.adobe.flexide.launching;

import flash.tools.debugger.SessionManager;

/**
 * A launch handler that requires the use of the FDB debugger
 * 
 */
public interface IFdbLaunchHandler extends ILaunchHandler
{
	/**
	 * @return the session manager used with this launch
	 */
	public SessionManager getSessionManager();
}
