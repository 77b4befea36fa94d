package com.adobe.flexide.launching.air;

import com.adobe.flexide.launching.ILaunchHandler;

/**
 * A launch delegate of desktop (AIR) applications, which tells the launch handler it starts the
 * application with.
 */
public interface IAirLaunchDelegate
{
	/**
	 * The handler used to start the application.
	 */
	public ILaunchHandler getLaunchHandler();
}
