package com.adobe.flexbuilder.monitors.network;

/**
 * Told when the project the network monitor watches changes.
 */
public interface IProjectChangeListener
{
	/**
	 * No details are passed, so the listener has to read the current project state itself.
	 */
	public void projectChanged();
}
