package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;

/*
 * This interface provides useful methods for managing states in the context
 * of the MXML Model.
 */

public interface IStatefulMXMLModel extends IMXMLModel {
	
	// Get the undecorated model.
	IMXMLModel getBaseModel();

	// manage listeners for IStateChangeListener objects
	void addStateChangeListener(IStateChangeListener listener);
	void removeStateChangeListener(IStateChangeListener listener);
	
	// Will removing this selection result in the loss of
	// states-related data?
	boolean removalWillDeleteAddedChildren(MXMLSelection selection);

	/**
	 * Told which state the root instance is now viewing.
	 */
	public interface IStateChangeListener {
		public void stateChanged(IStatefulComponentInstance rootInstance, String stateName);
	}

}
