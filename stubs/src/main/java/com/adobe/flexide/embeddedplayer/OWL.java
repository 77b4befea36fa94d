/* Stand-in for the native player library bridge (the player is a renderer, not available here):
 * keeps the player instance ids and their hosts; no native code is loaded. Compiled with the
 * program: it uses program classes, and its package moves into the embedded player's folder bundle. */
package com.adobe.flexide.embeddedplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native player library bridge (the player library is a renderer that is not
 * available here). It keeps the instance ids and the player hosts registered for them, so that
 * PlayerNativeCallbacks and the design-view stand-in player can route callbacks to the right
 * host. No native code is loaded or called.
 */
public class OWL
{
	private static final Map<Long, IPlayerHost> ourHosts = new HashMap<Long, IPlayerHost>();

	private static long ourNextID = 0;

	private static boolean ourInitialized = false;

	private OWL()
	{
	}

	public static synchronized void initialize()
	{
		ourInitialized = true;
	}

	public static synchronized void terminate()
	{
		ourHosts.clear();
		ourInitialized = false;
	}

	public static synchronized boolean isInitialized()
	{
		return ourInitialized;
	}

	/**
	 * Creates a player instance for the given view. The stage view id is returned through element 0
	 * of outStageViewID.
	 */
	public static synchronized long createInstance(long inViewRef, int inOptions, long[] outStageViewID)
	{
		long instanceID = ++ourNextID;
		outStageViewID[0] = ++ourNextID;
		return instanceID;
	}

	public static synchronized void registerInstance(long inStageViewID, IPlayerHost inPlayerHost)
	{
		ourHosts.put(inStageViewID, inPlayerHost);
	}

	public static synchronized void removeInstance(long inStageViewID)
	{
		ourHosts.remove(inStageViewID);
	}

	/**
	 * The host registered for the stage view, or null when there is none.
	 */
	public static synchronized IPlayerHost getPlayerHost(long inStageViewID)
	{
		return ourHosts.get(inStageViewID);
	}
}
