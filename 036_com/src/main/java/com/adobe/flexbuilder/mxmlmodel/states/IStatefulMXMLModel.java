package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IStatefulMXMLItem;

public interface IStatefulMXMLModel extends IMXMLModel
{
	/**
	 * Returns the base model that corresponds to the given stateful model.
	 * @return The base model for the stateful model.
	 */
	public IBaseMXMLModel getBaseModel();

	/**
	 * Returns the base item that the given stateful item corresponds to.
	 * @param item the stateful item to get the base item of
	 * @return item the base item
	 */
	public IBaseMXMLItem getBaseItem(IMXMLItem item);

	/**
	 * Returns the stateful item that corresponds to the given base item.
	 * @param item the base item
	 * @return the stateful item
	 */
	public IStatefulMXMLItem getStatefulItem(IMXMLItem item);
	
	/**
	 * Lets clients react when a component's viewed state is switched.
	 */
	public static interface IStateChangeListener
	{
		/**
		 * Method invoked when the viewed state changes
		 */
		public void stateChanged(IStatefulComponentInstance component, String statename);
	}
	
	public void addStateChangeListener(IStateChangeListener stateChangeListener);
	public void removeStateChangeListener(IStateChangeListener stateChangeListener);
	
	/**
	 * Determines whether removing the selected items will delete added children.
	 * 
	 * @param selectedOutput The outputs that might be removed.
	 * @return True if the removal will delete added children, false otherwise.
	 */
	
	public boolean removalWillDeleteAddedChildren(DesignModelSelection selectedOutput);
}
