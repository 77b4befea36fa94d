/*
 * Fixes up overrides before design items are moved. before() first runs the RemoveFixerUpper visit
 * with reallyDeleted false, which retargets add-child overrides whose relativeTo is a moved item.
 * It then queues deletion of each add-child or remove-child override in this fixer's state whose
 * target ID matches a moved item. The queued requests are applied later by after().
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IAddChild;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IItemRef;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IOverride;
import com.adobe.flexbuilder.mxmlmodel.IRemoveChild;
import com.adobe.flexbuilder.mxmlmodel.IState;

import java.util.Collection;
import java.util.Iterator;

public class MoveFixerUpper extends RemoveFixerUpper implements
		IBaseMXMLModelPrivate.IMoveCallback {

	private Collection<IDesignItem> movedItems;

	MoveFixerUpper(IBaseMXMLModel baseModel, IState state) {
		super(baseModel, state);
	}
	
	protected void visitOverrideInContext(IOverride override, IMXMLModel tempModel, String stateName, Collection removedIds)
	{
		// Uses the RemoveFixerUpper rules unchanged.
		super.visitOverrideInContext(override, tempModel, stateName, removedIds);
	}
	
	public void before(Collection<IDesignItem> movedItems) throws ModelEditException {
		this.movedItems = movedItems;
		fixTargetReferences(movedItems);
		// With reallyDeleted false no add-child is deleted, so the visit must leave the fresh
		// removedItems list empty.
		assert removedItems.size() == 0;
		removeTargetReferences(movedItems);
	}
	
	private void removeTargetReferences(Collection items)
	{
		// A null state is the base state, and no overrides are examined for it.
		if (state != null)
		{
			Iterator<? extends IMXMLItem> iter = state.getOverrides().iterator();
			while (iter.hasNext())
			{
				IOverride override = (IOverride)iter.next();
				IItemRef target = null;
				if (override instanceof IAddChild)
					target = ((IAddChild)override).getTarget();
				else if (override instanceof IRemoveChild)
					target = ((IRemoveChild)override).getTarget();
				// Set-property and other overrides have no target here and are skipped.
				if (target != null)
				{
					String targetID = target.getID();
					if (targetID != null)
					{
						Iterator iter2 = items.iterator();
						while (iter2.hasNext())
						{
							IMXMLItem movedItem = (IMXMLItem)iter2.next();
							String movedID = movedItem.getID();
							// Duplicate moved IDs, or an override that is already queued, give
							// extra delete requests, and doAfterEdit's alreadyRemoved set makes
							// each override get removed only once.
							if (movedID != null && targetID.equals(movedID))
								fixupRequests.add(new FixupRequest(override));
						}
					}
				}
			}
		}
	}

}
