package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IAddChild;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IOverride;
import com.adobe.flexbuilder.mxmlmodel.IRemoveChild;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * RemoveFixerUpper is used to remove state overrides that are related to a node
 * that is being removed, so that the model stays consistent.
 */
class RemoveFixerUpper extends FixerUpper
{
	/**
	 * Instances come from beforeEdit, which runs the visit straight away.
	 */
	public RemoveFixerUpper(IBaseMXMLModel baseModel, IState state)
	{
		super(baseModel, state);
	}

	/**
	 * @param baseItem The IBaseMXMLItem that is being deleted
	 * @param reallyDeleted If false, the object isn't actually deleted; it's just being moved around
	 * @param state The state we're looking at - this is "null" for the base state
	 *  
	 * @return A RemoveFixerUpper to fix up references after the operation is performed,
	 * or a fixer upper that does nothing if the item has no ID.
	 */
	public static IFixerUpper beforeEdit(IBaseMXMLItem baseItem, boolean reallyDeleted, IState state)
	{
		// With no ID nothing can refer to the item, so no overrides need fixing.
		String itemId = baseItem.getID();
		if (itemId != null)
		{
			RemoveFixerUpper fixerUpper = new RemoveFixerUpper(baseItem.getModel(), state);
			fixerUpper.beforeEdit(itemId, reallyDeleted);
			return fixerUpper;
		}
		else
			return new NullFixerUpper();
	}
	
	protected boolean reallyDeleted;
	protected List removedItems;
	
	/**
	 * Fixup an override given that the items with the removed IDs are about to be deleted
	 */
	protected void visitOverrideInContext(IOverride override, IMXMLModel tempModel, String stateName, Collection removedIds)
	{
		boolean deleteIt = false;
		
		IMXMLItem targetFactory = null;
		if (override instanceof IAddChild)
		{
			IAddChild addChild = (IAddChild)override;
			/**
			 * Delete this addchild if the target item is about to be deleted.
			 */
			IMXMLItem target = addChild.getTarget().getItem();
			String targetId = getItemID(target);
			targetFactory = addChild.getTargetDefinition();
			if (removedIds.contains(targetId))
			{
				// On a move the target subtree stays. Its IDs are dropped from removedIds so that
				// later checks do not treat its children as deleted.
				if (reallyDeleted)
					deleteIt = true;
				else
					removedIds.removeAll(getAllIds(target));
			}
			
			/**
			 * Delete or fixup this addchild if the relativeTo item has been or is about to be
			 * deleted.
			 */
			String relativeToId = getItemID(addChild.getRelativeTo().getItem());
			if (removedIds.contains(relativeToId))
			{
				// The relativeTo is found in the temp model of the current state, so its siblings
				// show the children as that state displays them.
				IMXMLItem relativeTo = tempModel.findItemByID(relativeToId);
				IMXMLItem parent = relativeTo.getParent();
				int newPosition = -1;
				if (removedIds.contains(parent.getID()))
				{
					/**
					 * The sub-tree that this addchild was in also is about to be deleted.
					 * 
					 * Delete this addchild if we really are deleting.  If we're just moving the
					 * item around, let the deletion of the parent take care of removing the 
					 * addchild.
					 */
					if (reallyDeleted)
						deleteIt = true;
				}
				else
				{
					/**
					 * Find a new relativeTo to use if deleting the current one and fixup
					 * the add child to point at this new one.
					 */
					switch (addChild.getPosition())
					{
						case 0: // after relativeTo
						{
							IMXMLItem newRelativeTo = relativeTo;
							do
							{	
								newRelativeTo = (IMXMLItem)newRelativeTo.getNextSibling();
							} 
							while (newRelativeTo != null && (!ModelUtils.canHaveID(newRelativeTo) || removedIds.contains(newRelativeTo.getID())));
							if (newRelativeTo == null)
							{
								// With no usable later sibling, the addchild is anchored to the
								// parent as its last child, which keeps the same order.
								newRelativeTo = parent;
								newPosition = 3; // last child of parent
							}
							fixupRequests.add(new FixupRequest(override, newRelativeTo, newPosition));
							break;
						}
						case 1: // before relativeTo
						{
							IMXMLItem newRelativeTo = relativeTo;
							do
							{	
								newRelativeTo = (IMXMLItem)newRelativeTo.getPrevSibling();
							} 
							while (newRelativeTo != null && (!ModelUtils.canHaveID(newRelativeTo) || removedIds.contains(newRelativeTo.getID())));
							if (newRelativeTo == null)
							{
								// With no usable earlier sibling, the addchild is anchored to the
								// parent as its first child.
								newRelativeTo = parent;
								newPosition = 2; // first child of parent
							}
							fixupRequests.add(new FixupRequest(override, newRelativeTo, newPosition));
							break;
						}
						/**
						 * Delete this addchild if we're not just moving the relativeTo.
						 */
						case 2:
						case 3:
							if (reallyDeleted)
								deleteIt = true;
							break;
						default:
							assert false;
					}
				}
			}
		}
		else if (override instanceof IRemoveChild)
		{
			IRemoveChild removeChild = (IRemoveChild)override;
			
			/**
			 * Delete this removechild if it directly targets the current node
			 */
			String targetId = getItemID(removeChild.getTarget().getItem());
			if (removedIds.contains(targetId))
				deleteIt = true;
		}
		else if (override instanceof ISetProperty)
		{
			ISetProperty propertyOverride = (ISetProperty)override;
			
			/**
			 * Delete this setproperty if the current node has an ID and is about to be deleted.
			 */
			String targetId = getItemID(propertyOverride.getTarget().getItem());
			if (removedIds.contains(targetId))
			{
				if (reallyDeleted)
					deleteIt = true;
			}
		}
		
		if (deleteIt)
		{
			fixupRequests.add(new FixupRequest(override));
			
			// A deleted addchild takes the items it created with it, so those items are queued to
			// have their own references fixed in turn.
			if (targetFactory != null && targetFactory.getID() != null)
			{
				removedItems.add(new RemovedItem(targetFactory.getID(), stateName));
				removedIds.addAll(getAllIds(targetFactory));
			}
		}
	}

	private void beforeEdit(String itemId, boolean reallyDeleted)
	{
		String stateName = state == null ? null : state.getStateName();
		this.reallyDeleted = reallyDeleted;
		removedItems = new ArrayList<RemovedItem>();
		removedItems.add(new RemovedItem(itemId, stateName));
		// Work queue: each removed item can add more removed items through visitOverrideInContext,
		// and the loop runs until no cascade is left.
		while (!removedItems.isEmpty())
		{
			RemovedItem removedItem = (RemovedItem)removedItems.remove(0);
			IMXMLModel tempModel = newTempModel(removedItem.stateName);
			IMXMLItem tempItem = tempModel.findItemByID(removedItem.itemId);
			Collection removedIds = getAllIds(tempItem);
			// Overrides are visited from the state where the item was removed, the same state its
			// subtree is read from.
			visitAllOverrides(removedItem.stateName, removedIds);
		}
	}
	
	/**
	 * Used for moves: the IDs of moved items count as removed, but with reallyDeleted false, so
	 * overrides are repointed rather than deleted.
	 */
	protected void fixTargetReferences(Collection movedItems) throws ModelEditException
	{
		String stateName = state == null ? null : state.getStateName();
		this.reallyDeleted = false;
		removedItems = new ArrayList<RemovedItem>();
		{
			Collection removedIds = new ArrayList<String>();
			Iterator iter = movedItems.iterator();
			while (iter.hasNext())
			{
				IMXMLItem item = (IMXMLItem)iter.next();
				String id = item.getID();
				if (id != null && !id.equals("")) //$NON-NLS-1$
					removedIds.add(id);
			}
			visitAllOverrides(stateName, removedIds);
		}
	}
	
	private static class RemovedItem
	{
		public RemovedItem(String itemId, String stateName)
		{
			this.itemId = itemId;
			this.stateName = stateName;
		}
		
		public String toString()
		{
			String result = "Removed Item"; //$NON-NLS-1$
			if (itemId != null)
				result += ", itemId=" + itemId; //$NON-NLS-1$
			if (stateName != null)
				result += ", stateName=" + stateName; //$NON-NLS-1$
			return result;
		}
		
		String stateName;
		String itemId;
	}
	
	public void dumpRemovedItems()
	{
		System.out.println("--- REMOVED ITEMS ---"); //$NON-NLS-1$
		Iterator iter = removedItems.iterator();
		while (iter.hasNext())
			System.out.println(iter.next());
	}
}
