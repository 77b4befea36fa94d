/*
 * Keeps state overrides (add-child, remove-child, set-property) consistent with a structural
 * change to the base model, in two phases. First a subclass queues FixupRequest objects:
 * visitAllOverrides walks the states starting at a named state, and for each visited state a
 * temporary stateful model is switched to that state. A listener passes each override owned by
 * that state, with the shared collection of removed IDs, to visitOverrideInContext. Then after()
 * applies every queued request inside one edit batch. The fixupRequests list links the two phases,
 * so all visiting must finish before after() is called.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IAddChild;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class FixerUpper implements IFixerUpper{
	/**
	 * Returned when there is nothing to repair; its after() does nothing.
	 */
	protected static class NullFixerUpper implements IFixerUpper
	{
		public void after(){}
	}
	
	protected FixerUpper(IBaseMXMLModel baseModel, IState state)
	{
		this.baseModel = baseModel;
		this.state = state;
		fixupRequests = new ArrayList<FixupRequest>();
	}
	
	public void after() 
	{
		try
		{
			doAfterEdit();
		}
		catch (ModelEditException e)
		{
			// Read-only failures are dropped silently and all others are only printed, so after()
			// never throws to its caller.
			if (!e.isReadOnly())
				e.printStackTrace();
		}
	}
	
	/**
	 * One change to an override: delete it, or retarget an add-child to a new relativeTo item and
	 * position, where null or -1 leaves that part as it is.
	 */
	protected static class FixupRequest
	{
		public FixupRequest(IOverride override, IMXMLItem newRelativeTo, int newPosition)
		{
			this.override = override;
			// The stateful item is mapped back to its base item, because the request is applied to
			// the override in the base model.
			this.newRelativeTo = ((StMXMLItem)newRelativeTo).getBaseItem();
			this.newPosition = newPosition;
			delete = false;
		}
		
		public FixupRequest(IOverride override)
		{
			this.override = override;
			delete = true;
		}
		
		public void apply()	throws ModelEditException 
		{
			// Deletion is checked first; only add-child overrides are ever retargeted, and any
			// other kind that reaches the non-delete path fails an assertion.
			if (delete)
				override.remove();
			else if (override instanceof IAddChild)
			{
				IAddChild addChild = (IAddChild)override;
				if (newRelativeTo != null)
					addChild.getRelativeTo().setItem(newRelativeTo);
				if (newPosition != -1)
					addChild.setPosition(newPosition);
			}
			else if (override instanceof IRemoveChild)
				assert false;
			else if (override instanceof ISetProperty)
				assert false;
			else
				assert false;
		}
		
		public String toString()
		{
			String result = "Fixup Request"; //$NON-NLS-1$
			if (newRelativeTo != null)
				result = result + ", newRelativeTo=" + newRelativeTo.toShortString(); //$NON-NLS-1$
			if (newPosition != -1)
				result = result + ", newPosition=" + newPosition; //$NON-NLS-1$
			result = result + ", delete=" + new Boolean(delete).toString(); //$NON-NLS-1$
			result = result + "\n---Override: " + override; //$NON-NLS-1$
			return result;
		}
		
		IOverride override;
		IMXMLItem newRelativeTo;
		int newPosition;
		boolean delete;
	}
	
	/**
	 * Called for each override owned by the state being visited, with the temporary model showing
	 * that state; implementations queue FixupRequests and may add to or remove from removedIds,
	 * which later visits then see.
	 */
	protected abstract void visitOverrideInContext(IOverride override, IMXMLModel tempModel, String stateName, Collection removedIds);
	
	private class OverrideApplyListener implements StComponentInstance.IOverrideApplyListener
	{
		private Collection removedIds;
		private String stateName;
		
		OverrideApplyListener(Collection removedIds, String stateName)
		{
			this.removedIds = removedIds;
			this.stateName = stateName;
		}
		
		public void before(IOverride override, IMXMLModel tempModel)
		{
			String overrideState = FixerUpper.getState(override).getStateName();
			// The listener also sees overrides owned by other states, and only those owned by the
			// state named here are passed on.
			if (stateName.equals(overrideState))
				FixerUpper.this.visitOverrideInContext(override, tempModel, stateName, removedIds);
		}
		
		public void after(IOverride override, IMXMLModel tempModel)
		{
		}
	}
	
	private class StateVisitor implements ModelUtils.IStateVisitor
	{
		StateVisitor(Collection removedIds)
		{
			this.removedIds = removedIds;
		}
		
		/**
		 * postVisitState replaces the working collection with the snapshot pushed by the matching
		 * preVisitState, so ID changes made while that state was visited do not reach states
		 * visited after the pop.
		 */
		private List<List> removedIdStack = new ArrayList<List>();
		private Collection removedIds;
		
		public void preVisitState(IState state)
		{
			// The snapshot is taken before this state's overrides are visited, so postVisitState
			// restores the IDs as they were on entering it.
			List smartCopyOfRemovedIds = new ArrayList();
			smartCopyOfRemovedIds.addAll(removedIds);
			removedIdStack.add(smartCopyOfRemovedIds);
			try
			{
				if (state != null)
				{
					// The model is built in the base state and then switched to this state, and
					// the listener sees overrides as they are applied.
					IMXMLModel tempModel = newTempModel(null);
					String stateName = state.getStateName();
					FixerUpper.getRoot(tempModel).setViewedState(stateName, true, 
						new OverrideApplyListener(removedIds, stateName));
				}
			}
			catch (Exception e)
			{
				// Failures are printed and the visit carries on; the snapshot above is already
				// pushed, so pre and post calls stay paired.
				System.out.println(e);
			}
		}
		
		public void postVisitState(IState state)
		{
			removedIds = (Collection)removedIdStack.remove(removedIdStack.size() - 1);
		}
	}
	
	protected void visitAllOverrides(String stateName, Collection removedIds)
	{
		// The walk starts at the root component's state with this name and shares removedIds with
		// every visit.
		ModelUtils.visitStates(baseModel, ((IBaseComponentInstance)baseModel.getRoot()).getState(stateName), new StateVisitor(removedIds));
	}
	
	
	private void doAfterEdit() throws ModelEditException
	{
		try
		{
			baseModel.beginEditBatch();
			// The same override can get several delete requests; this set stops remove() running
			// twice and skips any later retarget request for an override that is already deleted.
			Set<IOverride> alreadyRemoved = new HashSet<IOverride>();
			Iterator<FixupRequest> iter = fixupRequests.iterator();
			while (iter.hasNext())
			{
				FixupRequest fixupRequest = iter.next();
				// Every request must come from the base model this fixer was built for.
				assert fixupRequest.override.getModel() == baseModel;
				if (!alreadyRemoved.contains(fixupRequest.override))
				{
					fixupRequest.apply();
					if (fixupRequest.delete)
						alreadyRemoved.add(fixupRequest.override);
				}
			}
		}
		finally
		{
			// The batch is closed even when apply throws, and the exception then reaches after().
			baseModel.endEditBatch();
		}
	}
	
	/**
	 * Adds the non-empty IDs of item and all its descendants in pre-order, keeping duplicates.
	 */
	private static void doGetAllIds(Collection<String> ids, IMXMLItem item)
	{
		String id = item.getID();
		if (id != null && !id.equals("")) //$NON-NLS-1$
			ids.add(id);
		Iterator<? extends IMXMLItem> iter = item.getChildren().iterator();
		while (iter.hasNext())
			doGetAllIds(ids, iter.next());
	}
	
	private static StComponentInstance getRoot(IMXMLModel model)
	{
		return (StComponentInstance)model.getRoot();
	}
	
	private static IState getState(IOverride override)
	{
		/**
		 * The override sits in an array, which belongs to a property of the state:
		 * state -> property -> array -> override
		 */
		IMXMLItem result = override.getParent();
		assert result instanceof IArray;
		result = result.getParent();
		assert result instanceof IProperty;
		result = result.getParent();
		// The casts rely on this nesting, and any other parent chain fails the assertions or the
		// cast.
		return (IState)result;
	}
	
	protected static Collection<String> getAllIds(IMXMLItem item)
	{
		Collection<String> result = new ArrayList<String>();
		doGetAllIds(result, item);
		return result;
	}
	
	protected static String getItemID(IMXMLItem item)
	{
		// getAllIds never stores null, so a null ID returned here never matches a removed ID.
		if (item == null)
			return null;
		return item.getID();
	}
	
	protected IMXMLModel newTempModel(String stateName)
	{
		// A fresh stateful view over the base model is built on each call, and a null stateName
		// selects the base state.
		IMXMLModel result = StatefulMXMLModelFactory.getStatefulModel(baseModel);
		getRoot(result).setViewedState(stateName);
		return result;
	}
	
	/** a fixup request indicates how to change an override */
	protected Collection<FixupRequest> fixupRequests;
	
	private IBaseMXMLModel baseModel;
	/**
	 * Null stands for the base state.
	 */
	protected IState state;
	
	/** debug code for viewing the state of the fixerupper */
	public void dumpFixupRequests()
	{
		System.out.println("--- FIXUP REQUESTS ---"); //$NON-NLS-1$
		Iterator<FixupRequest> iter = fixupRequests.iterator();
		while (iter.hasNext())
			System.out.println(iter.next());
	}

}
