package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the stateful model's selection through a flattened model of the currently viewed state,
 * so the copy reflects that state rather than the base document.
 */
public class StatefulCopier {
	private IStatefulMXMLModel model;
	
	public StatefulCopier (IStatefulMXMLModel model) {
		this.model = model;
	}

	/**
	 * Copies the model's current selection; does nothing when there is nothing copyable.
	 */
	public void copy(String[] xtra) {
		IMXMLModel flatModel = setupFlatModel(null);
		if (flatModel != null) {
			flatModel.copy(xtra);
		}
	}
	
	public void copy(List<? extends IMXMLItem> selection, String[] xtra) {
		IMXMLModel flatModel = setupFlatModel(new DesignModelSelection(selection));
		if (flatModel != null) {
			flatModel.copy(xtra);
		}
	}

	/**
	 * Returns whatever the flattened model's copyToBytes produces, or null when the selection is
	 * empty, an insertion point, or refused.
	 */
	public Object copyToBytes() {
		IMXMLModel flatModel = setupFlatModel(null);
		if (flatModel != null) {
			return flatModel.copyToBytes();
		}
		return null;
	}

	public Object copyToBytes(List<? extends IMXMLItem> selection) {
		IMXMLModel flatModel = setupFlatModel(new DesignModelSelection(selection));
		if (flatModel != null) {
			return flatModel.copyToBytes();
		}
		return null;
	}
	
	/** Creates a flattened version of the model, in the current state, sets its
	 * selection to the given statefulSel, and returns that flattened
	 * model. The selection has to be in the stateful model (not flat). 
	 * If the selection is empty, an insertion point, or can't be copied, null is returned.
	 * @param statefulSel the stateful selection, or null to use the model's current selection
	 * @return the flattened model, or null
	 */
	private IMXMLModel setupFlatModel(DesignModelSelection statefulSel) {
		// Cast up front because item positions are read from the stateful model, and positions are
		// what link stateful items to flat items.
		IMXMLModelPrivate privModel = (IMXMLModelPrivate)model;
		if (statefulSel == null) {
			statefulSel = model.getSelectionProvider().getSelection();
		}
		if (statefulSel.isInsertionPoint() || statefulSel.isEmpty()) {
			return null;
		}
		// Sorted so the flat selection keeps document order regardless of the order items were
		// selected in.
		statefulSel = statefulSel.sort();

		// grab the current state
		IStatefulComponentInstance componentInstance = (IStatefulComponentInstance)model.getRoot();
		String curr = componentInstance.getViewedState();

		// generate a flattened model of state
		IMXMLModel flatModel = ((IBaseMXMLModelPrivate)model.getBaseModel()).getFlattenedModel(curr);
		IMXMLModelPrivate privFlatModel = (IMXMLModelPrivate)flatModel;
		
		// pull the items from the stateful selection into the flat model to build the flat selection
		List<IMXMLItem> copyItems = new ArrayList<IMXMLItem>();
		for (IDesignItem item : statefulSel.toList()) {
			IMXMLItem statefulItem = (IMXMLItem)item;
			// Relies on each stateful item having the same position in the flat model; the flat
			// item is found by position, not by identity.
			IMXMLItem copyItem = privFlatModel.itemAt(privModel.getPosition(statefulItem));
			copyItems.add(copyItem);
		}
		DesignModelSelection sel = new DesignModelSelection(copyItems);
		
		// Bail if the flat model refuses to copy this selection
		if( !((IBaseMXMLModelPrivate)flatModel).okToCopy(sel) ) {
			return null;
		}
		
		// The flat model's selection is replaced here; copy and copyToBytes act on it.
		flatModel.getSelectionProvider().setSelection(sel);
		return flatModel;
	}
}
