package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

/**
 * Represents a view of a component instance in the context of a particular state
 */
public interface IStatefulComponentInstance extends IComponentInstance
{
	/**
	 * A null state selects the base state, as newTempModel does.
	 */
	public void setViewedState(String state);
	public String getViewedState();
	public IStatefulMXMLModel getModel();
}
