/*
 * Callback that receives a delta describing changes to a preference list.
 */
package com.adobe.flexbuilder.project;

public interface IPreferenceListChangeListener
{
	void preferenceListChanged(IPreferenceListDelta delta);
	
}
