/*
 * Keeps a cached selection for a stateful model that is always derived from the base model's
 * selection. Writes go to the base provider first, then refreshFromBaseModel reads the base
 * selection back, maps each item through the owner's item lookups and stores the result. Refreshes
 * are driven by state changes, registered at construction, and by base selection events once
 * startListening has run. startListening must run before stopListening, since the listener field
 * is set only there.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.AbstractDesignModelSelectionProvider;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelSelectionProvider;
import com.adobe.flexbuilder.designmodel.IImmediateListener;
import com.adobe.flexbuilder.designmodel.WeakSelectionChangeListener;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Selection provider for a stateful model. The selection is kept in the base
 * model; this provider maps it to the stateful items and back, and refreshes
 * whenever the base selection or the viewed state changes.
 */
public class StatefulSelectionProvider extends AbstractDesignModelSelectionProvider
		implements ISelectionChangedListener, IImmediateListener, IStatefulMXMLModel.IStateChangeListener {
	private final IStatefulMXMLModel stOwner;
	private WeakSelectionChangeListener baseSelectionListener;
    
	public StatefulSelectionProvider(IStatefulMXMLModel owner) {
		super(owner);
		this.stOwner = owner;
		// Registering before the first refresh means later viewed-state switches re-map the
		// selection; base selection events are not heard until startListening is called.
		stOwner.addStateChangeListener(this);
		refreshFromBaseModel();
	}
	
	public void startListening() {
		baseSelectionListener = 
			new WeakSelectionChangeListener(this, stOwner.getBaseModel().getSelectionProvider());
	}
	
	public void stopListening() {
		baseSelectionListener.stopListening();
	}

	public DesignModelSelection getSelection() {
		return selection;
	}
	
	public void setSelection(ISelection inSelection) {
		// The explicit refresh updates this provider even when it is not listening to the base
		// provider.
		stOwner.getBaseModel().getSelectionProvider().setSelection(convertStatefulToBaseSelection(inSelection));
		refreshFromBaseModel();
	}

	public void setEmptySelection(DesignModelSelection insertionPoint) {
		stOwner.getBaseModel().setEmptySelection(insertionPoint);
		refreshFromBaseModel();
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		refreshFromBaseModel();
	}

	public void stateChanged(IStatefulComponentInstance componentInstance, String oldState) {
		refreshFromBaseModel();
	}
	
	public DesignModelSelection convertBaseToStatefulSelection(ISelection sel) {
		return convertSelection(sel, true); 
	}
	
	public DesignModelSelection convertStatefulToBaseSelection(ISelection sel) {
		return convertSelection(sel, false); 
	}

	public void refreshFromBaseModel() {
		IDesignModelSelectionProvider baseSelProvider = stOwner.getBaseModel().getSelectionProvider();
		DesignModelSelection newSelection = convertBaseToStatefulSelection(baseSelProvider.getSelection());
		
		// A null result, from a base selection that is not structured, keeps the old selection; an
		// equal result fires no event, so listeners only hear real changes.
		if (newSelection != null && !newSelection.equals(selection)) {
			selection = newSelection;
			this.notifySelectionChanged();
		}
	}

	private DesignModelSelection convertSelection(ISelection inSelection, boolean baseToStateful) {
		ArrayList<IDesignItem> newSelItems = new ArrayList<IDesignItem>();
		DesignModelSelection origSel = null;

		// Items that are not IMXMLItem, or that have no counterpart in the target model, are
		// dropped by map, so the result can be shorter than the input.
		if (!(inSelection instanceof IStructuredSelection)) {
			return null;
		}
	
		if (!(inSelection instanceof DesignModelSelection)) {
			inSelection = new DesignModelSelection((IStructuredSelection)inSelection);
		}
		if (inSelection != null && inSelection instanceof DesignModelSelection) {
			origSel = (DesignModelSelection)inSelection;
			for (IDesignItem origItem : origSel.toList()) {
				IDesignItem mappedItem = map(origItem, baseToStateful);
				if (mappedItem != null) {
					newSelItems.add(mappedItem);
				}
			}
		}

		if (newSelItems.size() == 0) {
			// If every item was dropped, an empty selection is returned and any insertion point is
			// lost.
			return new DesignModelSelection();
		}
		
		// If we just need to preserve an insertion point and its direction, we'll send a single item with an indication insertion-point.
		if (origSel != null && 
			origSel.size() == 1 && 
			origSel.isInsertionPoint() && 
			newSelItems.size() == 1 && 
			(origSel.getInsertionPointAfter() || insertionPointInsideAllowed((IMXMLItem)newSelItems.get(0)))
		) {
			// For example, an insertion point inside base item X that maps to a stateful container
			// stays an insertion point; if X maps to a non-container and the point is not "after",
			// it falls through to a plain one-item selection.
			return new DesignModelSelection(newSelItems.get(0), origSel.getInsertionPointAfter());
		}
		
		// For all other cases, we pass a collection of items that need to be selected.
		DesignModelSelection result = null;
		result = new DesignModelSelection(newSelItems);
		
		// Carry over the last selected item
		IDesignItem lastSelected = ((DesignModelSelection)inSelection).getLastSelectedItem();
		if (lastSelected != null) {
			// The mapped last item can be null when it has no counterpart.
			result.setLastSelectedItem(map(lastSelected, baseToStateful));
		}
		return result;
	}
	
	private IDesignItem map(IDesignItem item, boolean baseToStateful) {
		if (!(item instanceof IMXMLItem)) {
			return null;
		}

		// The flag picks the direction: base to stateful, or stateful back to base.
		return baseToStateful ? stOwner.getStatefulItem((IMXMLItem)item) : stOwner.getBaseItem((IMXMLItem)item);
	}

	private boolean insertionPointInsideAllowed(IMXMLItem item) {
		return item instanceof IContainerInstance;
	}
}
