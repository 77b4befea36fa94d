/*
 * Callbacks from the properties model: a display-state change, a before and after pair around
 * component changes, and an attribute change.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.IAttributeHolder;

public interface IPropertiesModelListener 
{
	void displayStateChanged(int inOldState, int inNewState);

	void displayComponentAboutToChange();

	void displayComponentChanged();

	void attributeChanged(IAttributeHolder inAttribute);
	
}
