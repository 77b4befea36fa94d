/*
 * Event handed to player-trust listeners, carrying only a path string.
 */
package com.adobe.flexbuilder.project.playertrust;

public interface IPlayerTrustEvent 
{
	public abstract String getPath();
}
