package com.adobe.flexbuilder.editors.mxml.views.states;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel.IStateChangeListener;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo box containing all the states in the model.
 * 
 */
public class StatesCombo {

	// Combo box widget we're wrapping.
	private Combo myCombo;
	
	// Model objects we're acting on.
	private IMXMLModel myModel;
	private IStatefulMXMLModel myStatefulModel;
	
	// Listeners.
	private IMXMLModelListener myModelListener;
	private IStateChangeListener myStateChangeListener;
	
	/**
	 * Constructor.
	 * @param model the model we're editing.
	 * @param parent the parent 
	 */
	public StatesCombo(IStatefulMXMLModel model, Composite parent, int style) {
		myStatefulModel = model;
		// Structural changes come from the base model, view-state changes from the stateful model.
		myModel = model.getBaseModel();
				
		// Create the combo box.
		Combo combo = new Combo(parent, style);
		myCombo = combo;
		
		// Add a listener so we know when selection changes.
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doSelection();
			}
		});
		
		// Add a model change listener so we can keep our state list up to date.
		myModelListener = new IMXMLModelListener() {
			public void modelAboutToBeChanged(MXMLModelEvent event) {}
			
			// Any model change rebuilds the whole list and reselects the viewed state.
			public void modelChanged(MXMLModelEvent event) {
				// Just refresh the whole list.
				refreshStateList();
			}
		};
		myModel.addModelListener(myModelListener);
		
		// Add a state change listener so we can keep our state selection up to date.
		myStateChangeListener = new IStateChangeListener() {
			public void stateChanged(IStatefulComponentInstance componentInstance, String oldState) {
				refreshStateList();
			}
		};
		myStatefulModel.addStateChangeListener(myStateChangeListener);
		
		// Make the combo show the list of states.
		refreshStateList();
	}

	/**
	 * Clean up when we're done.
	 */
	public void dispose() {
		// Clears every reference so later calls to getCombo return null; the Combo widget itself
		// is not disposed here.
		if (myModel != null) {
			myModel.removeModelListener(myModelListener);
			myModelListener = null;
		}
		
		if (myStatefulModel != null && myStateChangeListener != null) {
			myStatefulModel.removeStateChangeListener(myStateChangeListener);
			myStateChangeListener = null;
		}

		myCombo = null;
		myModel = null;
		myStatefulModel = null;
	}
	
	/**
	 * Accessor.
	 */
	public Combo getCombo() {
		return myCombo;
	}
	
	/**
	 * Called by the ModelChangeListener when are changes to the model, and it's 
	 * time to redraw the list of named states.
	 */
	private void refreshStateList() {
		// Clearing and refilling drops the selection, so refreshSelection must run afterwards.
		myCombo.removeAll();
	
		// Get all the states and add their names to the list.
		ArrayList stateNames = StateUtils.getStateNames(myModel);
		for (int i = 0; i < stateNames.size(); i++) {
			assert (stateNames.get(i) instanceof String);
			myCombo.add((String) stateNames.get(i));
		}
		
		refreshSelection();
	}
	
	/**
	 * Called to set the selected state in the combo box.
	 */
	private void refreshSelection() {
		// Get the current state and set the combo box to it.
		IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent(myStatefulModel);
		if (statefulRoot != null) {
			String currentState = statefulRoot.getViewedState();
			// Empty or null means the root, which is shown as item 0.
			if (currentState != null && !currentState.equals("")) { // Check for root state.
				int index = myCombo.indexOf(currentState);
				// A viewed state absent from the list is logged and the combo stays without a
				// selection.
				if (index == -1) {
					MXMLPlugin.log("StatesCombo: can't find current state in list", null);
				} else {
					myCombo.select(index);
				}
			} else {
				myCombo.select(0); // to avoid "-1"
			}
		}
	}
	
	/**
	 * Called when a new state is selected by the user, and we have to make
	 * it current.
	 */
	private void doSelection() {
		IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent(myStatefulModel);
		if (statefulRoot != null) {
			int index = myCombo.getSelectionIndex();
			// Item 0 is the root, represented by a null viewed state; -1 means nothing is selected
			// and is ignored.
			if (index == 0) {
				statefulRoot.setViewedState(null);
			} else if (index != -1) {
				statefulRoot.setViewedState(myCombo.getItem(index));
			}
		}
	}
}
