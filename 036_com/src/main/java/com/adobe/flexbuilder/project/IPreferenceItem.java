package com.adobe.flexbuilder.project;

import org.eclipse.core.runtime.IAdaptable;

/**
 * @see com.adobe.flexbuilder.project.IPreferenceList
 */
public interface IPreferenceItem extends IAdaptable
{
	/**
	 * @return Name of this item. Never <code>null</code>
	 */
	String getName();
	
	/**
	 * Copies the state of another preference item into this one.
	 * 
	 * @param other The IPreferenceItem that this should become a copy of. Cannot
	 * be <code>null</code>.
	 */
	void copyFrom(IPreferenceItem other);
}
