package com.adobe.flexide.launching.internal.playertrust;

import com.adobe.flexbuilder.project.playertrust.IPlayerTrustEvent;
import com.adobe.flexbuilder.project.playertrust.IPlayerTrustListener;

/**
 * This class delegates player trust change events to the single instance of
 * PlayerTrustWarningTracker.
 */
public class PlayerTrustWarningDelegate implements IPlayerTrustListener
{
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.playertrust.IPlayerTrustListener#playerTrustAdded(com.adobe.flexbuilder.project.playertrust.IPlayerTrustEvent)
	 */
	public void playerTrustAdded(IPlayerTrustEvent event)
	{
		// All listener calls go to the one shared tracker, so warning state is the same whichever
		// delegate was notified.
		PlayerTrustWarningTracker.getInstance().playerTrustAdded(event);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.playertrust.IPlayerTrustListener#playerTrustRemoved(com.adobe.flexbuilder.project.playertrust.IPlayerTrustEvent)
	 */
	public void playerTrustRemoved(IPlayerTrustEvent event)
	{
		PlayerTrustWarningTracker.getInstance().playerTrustRemoved(event);
	}
}
