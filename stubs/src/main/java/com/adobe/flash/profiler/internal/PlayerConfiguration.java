/* Stand-in for the profiler plug-in (not in the tree and not served anywhere): takes the profile request of a launch; it does not profile. */
package com.adobe.flash.profiler.internal;

/**
 * Whether the player is set up to load the profiler agent: a profile request sets it up, and
 * unconfigure() takes it down again before the next launch.
 */
public class PlayerConfiguration
{
	private static boolean s_configured;

	/** Sets the player up for profiling. */
	public void configure()
	{
		synchronized (PlayerConfiguration.class)
		{
			s_configured = true;
		}
	}

	/** Takes the profiler agent out of the player setup. */
	public void unconfigure()
	{
		synchronized (PlayerConfiguration.class)
		{
			s_configured = false;
		}
	}

	public boolean isConfigured()
	{
		synchronized (PlayerConfiguration.class)
		{
			return s_configured;
		}
	}
}
