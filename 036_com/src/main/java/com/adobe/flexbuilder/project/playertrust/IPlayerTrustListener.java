/*
 * Callbacks notified with an event when player-trust entries are added or removed.
 */
package com.adobe.flexbuilder.project.playertrust;

public abstract interface IPlayerTrustListener 
{
	public abstract void playerTrustAdded(IPlayerTrustEvent event);
	
	public abstract void playerTrustRemoved(IPlayerTrustEvent event);
}
