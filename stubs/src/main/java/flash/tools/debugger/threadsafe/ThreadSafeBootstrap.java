/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.threadsafe;

import flash.tools.debugger.concrete.PlayerSessionManager;

/** Hands out thread-safe session managers. */
public class ThreadSafeBootstrap
{
	private ThreadSafeBootstrap()
	{
	}

	public static ThreadSafeSessionManager sessionManager()
	{
		return ThreadSafeSessionManager.wrap(new PlayerSessionManager());
	}
}
