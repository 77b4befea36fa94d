/*
 * Handles items being moved within a state: before the move, it treats the moved items' ids as
 * removed but not really deleted, so overrides that point at them are retargeted rather than
 * dropped. It then queues deletion of this state's AddChild and RemoveChild overrides whose target
 * is one of the moved items. The queued requests take effect when after() is called.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IAddChild;
import com.adobe.flexbuilder.mxmlmodel.IItemRef;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IOverride;
import com.adobe.flexbuilder.mxmlmodel.IRemoveChild;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

import java.util.Collection;
import java.util.Iterator;

public class MoveFixerUpper extends RemoveFixerUpper
							implements IMXMLModelPrivate.IMoveCallback {

	MoveFixerUpper(IMXMLModel baseModel, IState state) {
		super(baseModel, state);
	}

	/**
	 * Uses the removal logic unchanged; reallyDeleted is false during a move, so fewer overrides
	 * are deleted.
	 */
	protected void visitOverrideInContext(IOverride override,
										  IMXMLModel tempModel,
										  String stateName,
										  Collection removedIds) {
		super.visitOverrideInContext(override, tempModel, stateName,
									 removedIds);
	}

	/**
	 * fixTargetReferences resets removedItems to an empty list and does not follow a queue as
	 * beforeEdit does, so it is still empty afterward.
	 */
	public void before(Collection movedItems) throws ModelEditException {
		fixTargetReferences(movedItems);
		assert(removedItems.size() == 0);
		removeTargetReferences(movedItems);
	}
	
	/**
	 * With no state there are no state overrides to check. One delete request is queued for each
	 * moved item whose ID matches an override's target; repeated requests for the same override
	 * are skipped in doAfterEdit.
	 */
	private void removeTargetReferences(Collection items) {
		if (state == null)
			return;
		// request deletion of this state's AddChild/RemoveChild overrides
		// whose target is one of the moved items
		Iterator iter = state.getOverrides().iterator();
		while (iter.hasNext()) {
			IOverride override = (IOverride) iter.next();
			IItemRef target = null;
			if (override instanceof IAddChild) {
				target = ((IAddChild) override).getTarget();
			} else if (override instanceof IRemoveChild) {
				target = ((IRemoveChild) override).getTarget();
			}
			if (target != null) {
				String targetID = target.getID();
				if (targetID != null) {
					Iterator iter2 = items.iterator();
					while (iter2.hasNext()) {
						IMXMLItem movedItem = (IMXMLItem) iter2.next();
						String movedID = movedItem.getID();
						if (movedID != null && targetID.equals(movedID)) {
							fixupRequests.add(new FixupRequest(override));
						}
					}
				}
			}
		}
	}
}
