/*
 * Works out how removing an item affects state overrides, both when the item is really deleted and
 * when it is only removed in a state (reallyDeleted false). For each removed item, it collects the
 * ids of the item and its descendants and visits overrides from the item's state onward. For each
 * override it queues a deletion or a new relativeTo/position. When an AddChild is deleted, the
 * item it adds is queued as a further removed item, so removals cascade until the queue is empty.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IAddChild;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IOverride;
import com.adobe.flexbuilder.mxmlmodel.IRemoveChild;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class RemoveFixerUpper extends FixerUpper {

	public RemoveFixerUpper(IMXMLModel baseModel, IState state) {
		super(baseModel, state);
	}
	
	/////////////////////////////////////////////////////////////////////////
	// STATIC INNER CLASSES
	/////////////////////////////////////////////////////////////////////////
	
	private static class RemovedItem {
		String stateName;
		String itemId;
		
		public RemovedItem(String itemId, String stateName) {
			this.itemId = itemId;
			this.stateName = stateName;
		}
		
		public String toString() {
			String result = "Removed Item";
			if (itemId != null)
				result += ", itemId=" + itemId;
			if (stateName != null)
				result += ", stateName=" + stateName;
			return result;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	// CLASS METHODS
	/////////////////////////////////////////////////////////////////////////
	
	public static IFixerUpper beforeEdit(IMXMLItem baseItem,
						  				 boolean reallyDeleted,
										 IState state) {
		// An item without an ID cannot be referenced by an override, so a no-op fixer is returned.
		String itemId = baseItem.getID();
		if (itemId != null) {
			RemoveFixerUpper fixerUpper = new RemoveFixerUpper(baseItem.getModel(), state);
			fixerUpper.beforeEdit(itemId, reallyDeleted);
			return fixerUpper;
		}
		return new FixerUpper.NullFixerUpper();
	}
	
	/////////////////////////////////////////////////////////////////////////
	// OVERRIDE METHODS
	/////////////////////////////////////////////////////////////////////////
	
	protected void visitOverrideInContext(IOverride override,
											 IMXMLModel tempModel,
											 String stateName,
											 Collection removedIds) {
		boolean deleteIt = false;
		IMXMLItem targetFactory = null;
		if (override instanceof IAddChild) {
			// if the target is one of the removed items, delete the
			// AddChild when really deleting, otherwise keep the target's ids
			IAddChild addChild = (IAddChild) override;
			IMXMLItem target = addChild.getTarget().getItem();
			String targetId = getItemID(target);
			targetFactory = addChild.getTargetDefinition();
			// Taking the target's ids out of the shared collection means later overrides in this
			// state see those items as present again; StateVisitor restores the earlier ids after
			// the state.
			if (removedIds.contains(targetId)) {
				if (reallyDeleted) {
					deleteIt = true;
				} else {
					removedIds.removeAll(getAllIds(target));
				}
			}
			// if the relativeTo is one of the removed items, either
			// point the addChild somewhere else or delete it
			String relativeToId =
				getItemID(addChild.getRelativeTo().getItem());
			if (removedIds.contains(relativeToId)) {
				IMXMLItem relativeTo =
					tempModel.findItemByID(relativeToId);
				IMXMLItem parent = relativeTo.getParent();
				int newPosition = -1;
				// if the parent is removed as well, there is no point
				// in finding a new relativeTo or position
				if (removedIds.contains(parent.getID())) {
					if (reallyDeleted) {
						deleteIt = true;
					}
				} else {
					// the parent is not removed, so we might need to fix up
					// the addChild
					switch (addChild.getPosition()) {
						// The search skips siblings that cannot hold an ID or are removed; for
						// example, with siblings [A, R, B, C] where B is removed and C has an ID,
						// C becomes the new relativeTo and newPosition stays -1, so the position
						// is kept.
						case 0:
							// reset the relativeTo to be the next sibling
							// that can have an ID and isn't removed
							IMXMLItem newRelativeTo = relativeTo;
							do {
								newRelativeTo = newRelativeTo.getNextSibling();
							} while (newRelativeTo != null
								&& (!ModelUtils.canHaveID(newRelativeTo)
								|| removedIds.contains(newRelativeTo.getID())));
							// without such a sibling, fall back to the parent
							if (newRelativeTo == null) {
								newRelativeTo = parent;
								newPosition = 3;
							}
							fixupRequests.add(
								new FixupRequest(
									override,
									newRelativeTo,
									newPosition));
							break;
						// The mirror of case 0, searching backward; with no usable sibling the
						// parent is used with position 2.
						case 1:
							// reset the relativeTo to be the previous sibling
							// that can have an ID and isn't removed
							newRelativeTo = relativeTo;
							do {
								newRelativeTo = newRelativeTo.getPrevSibling();
							} while (newRelativeTo != null
								&& (!ModelUtils.canHaveID(newRelativeTo)
								|| removedIds.contains(newRelativeTo.getID())));
							// without such a sibling, fall back to the parent
							if (newRelativeTo == null) {
								newRelativeTo = parent;
								newPosition = 2;
							}
							fixupRequests.add(
								new FixupRequest(
									override,
									newRelativeTo,
									newPosition));
							break;
						case 2:
						case 3:
							// With position 2 or 3 there is no sibling to switch to, so the
							// AddChild is deleted only on a real delete and otherwise left as is.
							if (reallyDeleted) {
								deleteIt = true;
							}
							break;
						default:
							assert(false);
							break;
					}
				}
			}
		} else if (override instanceof IRemoveChild) {
			IRemoveChild removeChild = (IRemoveChild) override;
			String targetId =
				getItemID(removeChild.getTarget().getItem());
			// A RemoveChild of an item that is already gone is deleted even when the item is only
			// removed in a state.
			if (removedIds.contains(targetId)) {
				deleteIt = true;
			}
		} else if (override instanceof ISetProperty) {
			ISetProperty propertyOverride = (ISetProperty) override;
			String targetId =
				getItemID(propertyOverride.getTarget().getItem());
			// A SetProperty is dropped only on a real delete, so property overrides survive when
			// the item is only removed in a state.
			if (removedIds.contains(targetId) && reallyDeleted) {
				deleteIt = true;
			}
		}
		if (deleteIt) {
			fixupRequests.add(new FixupRequest(override));
			// The item the deleted AddChild would have added also disappears, so it is queued for
			// beforeEdit's loop, and its ids join removedIds so later overrides in this state
			// treat it as removed.
			if (targetFactory != null && targetFactory.getID() != null) {
				removedItems.add(
					new RemovedItem(
						targetFactory.getID(),
						stateName));
				removedIds.addAll(getAllIds(targetFactory));
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	/////////////////////////////////////////////////////////////////////////
	
	private void beforeEdit(String itemId, boolean reallyDeleted) {
		// Processes removedItems as a first-in, first-out queue; visitOverrideInContext may append
		// to it, so the loop runs until no cascading removals remain.
		String stateName = (state == null) ? null : state.getStateName();
		this.reallyDeleted = reallyDeleted;
		removedItems = new ArrayList();
		removedItems.add(new RemovedItem(itemId, stateName));

		while (!removedItems.isEmpty()) {
			RemovedItem removedItem = (RemovedItem) removedItems.remove(0);
			Collection removedIds;
			IMXMLModel tempModel = null;
			try {
				// The ids are read in the removed item's own state, so descendants that only that
				// state adds are included.
				tempModel = newTempModel(removedItem.stateName);
				IMXMLItem tempItem =
					tempModel.findItemByID(removedItem.itemId);
				removedIds = getAllIds(tempItem);
			} finally {
				if (tempModel != null)
					tempModel.dispose();
			}
			visitAllOverrides(removedItem.stateName, removedIds);
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	// PACKAGE INSTANCE METHODS
	/////////////////////////////////////////////////////////////////////////
	
	protected void fixTargetReferences(Collection movedItems)
					throws ModelEditException {
		// Used for moves: only the moved items' own non-empty ids are treated as removed, not
		// their descendants, and reallyDeleted is false, so only RemoveChild overrides targeting
		// them are deleted.
		String stateName = (state == null) ? null : state.getStateName();
		reallyDeleted = false;
		removedItems = new ArrayList();
		Collection removedIds = new ArrayList();
		Iterator iter = movedItems.iterator();
		while (iter.hasNext()) {
			IMXMLItem item = (IMXMLItem) iter.next();
			String id = item.getID();
			if (id != null && !id.equals("")) removedIds.add(id);
		}
	
		visitAllOverrides(stateName, removedIds);
	}

	public void dumpRemovedItems() {
		System.out.println("--- REMOVED ITEMS ---");
		Iterator iter = removedItems.iterator();
		while (iter.hasNext()) {
			System.out.println(iter.next());
		}
	}
	
	/**
	 * Set by beforeEdit or fixTargetReferences before any override is visited, and read by
	 * visitOverrideInContext.
	 */
	protected boolean reallyDeleted;
	protected List removedItems;
}
