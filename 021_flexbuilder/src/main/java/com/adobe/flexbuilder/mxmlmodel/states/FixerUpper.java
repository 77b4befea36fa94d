/*
 * Keeps state overrides consistent when items in the base model are removed or moved.
 * visitAllOverrides walks the states starting from a named state. For each state it replays that
 * state in a temporary StMXMLModel and calls the subclass hook visitOverrideInContext just before
 * each override of that state applies, so the hook sees the model as it stands at that point. The
 * subclass collects the ids of affected items in a shared collection and queues FixupRequests.
 * after() then applies the queued requests to the base model in one edit batch.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IAddChild;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IItemRef;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IOverride;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.IRemoveChild;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class FixerUpper implements IFixerUpper {

	/**
	 * fixupRequests starts empty and is filled by subclasses before after() is called.
	 */
	protected FixerUpper(IMXMLModel baseModel, IState state) {
		this.baseModel = baseModel;
		this.state = state;
		fixupRequests = new ArrayList();
	}
	
	/////////////////////////////////////////////////////////////////////////
	// ABSTRACT METHODS
	/////////////////////////////////////////////////////////////////////////
	
	protected abstract void visitOverrideInContext(IOverride override,
				IMXMLModel tempModel, String stateName, Collection removedIds);

	/////////////////////////////////////////////////////////////////////////
	// STATIC INNER CLASSES
	/////////////////////////////////////////////////////////////////////////
	
	protected static class NullFixerUpper implements IFixerUpper {
		/**
		 * Returned when there is nothing to fix, so callers can call after() without checking.
		 */
		public void after() { }
	}
	
	/**
	 * A queued change to one override: either delete it, or give an AddChild a new relativeTo item
	 * and/or position.
	 */
	protected static class FixupRequest {
		IOverride override;
		IMXMLItem newRelativeTo;
		int newPosition;
		boolean delete;
		
		public FixupRequest(IOverride override, IMXMLItem newRelativeTo,
											int newPosition) {
			this.override = override;
			// The relativeTo item is found in a temporary model, so it is mapped to its base-model
			// item; this requires a StMXMLItem, because the temporary model is disposed before the
			// request is applied.
			this.newRelativeTo = ((StMXMLItem) newRelativeTo).getBaseItem();
			this.newPosition = newPosition;
			this.delete = false;
		}
		
		/**
		 * A delete request leaves newRelativeTo null and newPosition at its default of 0; apply
		 * ignores both when delete is set.
		 */
		public FixupRequest(IOverride override) {
			this.override = override;
			this.delete = true;
		}

		/**
		 * Only AddChild overrides are retargeted; a null newRelativeTo or a newPosition of -1
		 * leaves that part of the AddChild unchanged.
		 */
		public void apply() throws ModelEditException {
			if (delete) {
				override.remove();
			} else { // need to fix
				if (override instanceof IAddChild) {
					IAddChild addChild = (IAddChild) override;
					if (newRelativeTo != null) {
						IItemRef ref = addChild.getRelativeTo();
						ref.setItem(newRelativeTo);
					}
					if (newPosition != -1) {
						addChild.setPosition(newPosition);
					}
				} else if (override instanceof IRemoveChild) {
					assert(false);
				} else if (override instanceof ISetProperty) {
					assert(false);
				} else {
					assert(false);
				}
			}
		}
		
		public String toString() {
			String result = "Fixup Request";
			if (newRelativeTo != null)
				result += ", newRelativeTo=" + newRelativeTo.toShortString();
			if (newPosition != -1)
				result += ", newPosition=" + newPosition;
			result += ", delete=" + new Boolean(delete).toString();
			result += "\n---Override: " + override;
			return result;
		}
	}
	
	/**
	 * Replaying a state can also apply overrides that belong to other states; comparing the owning
	 * state's name with stateName keeps the hook to this state's overrides only.
	 */
	private class OverrideApplyListener
								implements StComponentInstance.IOverrideApplyListener {
		OverrideApplyListener(Collection removedIds, String stateName) {
			this.removedIds = removedIds;
			this.stateName = stateName;
		}
		
		public void before(IOverride override, IMXMLModel tempModel) {
			String overrideState = getState(override).getStateName();
			if (stateName.equals(overrideState)) {
				visitOverrideInContext(override, tempModel, stateName,
							removedIds);
			}
		}
		public void after(IOverride override, IMXMLModel tempModel) { }

		private Collection removedIds;
		private String stateName;
	}
	
	/**
	 * Shares one removedIds collection with the override hook and saves a copy on a stack before
	 * each state, so the collection can be put back when the state's subtree is done.
	 */
	private class StateVisitor implements ModelUtils.IStateVisitor {
		
		StateVisitor(Collection removedIds) {
			this.removedIds = removedIds;
		}
		
		/**
		 * Records a copy of the removed ids, then replays the state in a throwaway model so each
		 * override sees the model as it stands just before it applies.
		 */
		public void preVisitState(IState state) {
			List snapshotOfRemovedIds = new ArrayList();
			snapshotOfRemovedIds.addAll(removedIds);
			removedIdStack.add(snapshotOfRemovedIds);
			try {
				if (state != null) {
					IMXMLModel tempModel = null;
					try {
						// The temporary model is created with no viewed state and then switched to
						// stateName with the listener attached, so the hook fires as each override
						// is applied during the switch.
						tempModel = newTempModel(null);
						String stateName = state.getStateName();
						StComponentInstance root = getRoot(tempModel);
						root.setViewedState(stateName,
											true,
											new OverrideApplyListener(removedIds, stateName));
					} finally {
						if (tempModel != null) {
							tempModel.dispose();
						}
					}
				}
			} catch (Exception e) {
				// Failure in one state is printed and the walk continues; the snapshot is already
				// pushed.
				System.out.println(e);
			}
		}
		
		/**
		 * Pops the snapshot, so ids removed while visiting this state and deeper do not leak into
		 * later sibling states.
		 */
		public void postVisitState(IState state) {
			removedIds = (Collection)
			removedIdStack.remove(removedIdStack.size()-1);			
		}
		
		private List removedIdStack = new ArrayList();
		private Collection removedIds;
	}

	/////////////////////////////////////////////////////////////////////////
	// PROTECTED METHODS
	/////////////////////////////////////////////////////////////////////////
	
	protected void visitAllOverrides(String stateName, Collection removedIds) {
		// The starting state is looked up by name on the base model's root, which must be an
		// IComponentInstance.
		IComponentInstance targetInstance = (IComponentInstance)
			baseModel.getRoot();
		IState overrideState = targetInstance.getState(stateName);
		ModelUtils.visitStates(baseModel, overrideState,
						new StateVisitor(removedIds));
	}
	
	/**
	 * Applies the queued requests in insertion order inside one edit batch. alreadyRemoved skips
	 * any later request for an override that an earlier request deleted; for example, two delete
	 * requests for override O give one removal, and a retarget queued after the deletion is
	 * skipped too.
	 */
	private void doAfterEdit() throws ModelEditException {
		try {
			baseModel.beginEditBatch();
			// ok, loop over all the fixup requests, and apply them
			Set alreadyRemoved = new HashSet();
			Iterator iter = fixupRequests.iterator();
			while (iter.hasNext()) {
				FixupRequest fixupRequest = (FixupRequest) iter.next();
				assert(fixupRequest.override.getModel() == baseModel);
				if (!alreadyRemoved.contains(fixupRequest.override)) {
					fixupRequest.apply();
					if (fixupRequest.delete) {
						alreadyRemoved.add(fixupRequest.override);
					}
				}
			}
		} finally {
			// The batch is closed even when a request throws, so the base model does not stay in
			// batch mode.
			baseModel.endEditBatch();
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	/////////////////////////////////////////////////////////////////////////
	
	private static void doGetAllIds(Collection ids, IMXMLItem item) {
		// Collects the ids of an item and all its descendants in pre-order, skipping null and
		// empty ids; repeated ids are kept because the collection is a list.
		String id = item.getID();
		if (null != id && !id.equals("")) ids.add(id);
		Iterator iter = item.getChildren().iterator();
		while (iter.hasNext()) {
			IMXMLItem child = (IMXMLItem) iter.next();
			doGetAllIds(ids, child);
		}
	}
	
	private static StComponentInstance getRoot(IMXMLModel model) {
		return (StComponentInstance) model.getRoot();
	}
	
	/**
	 * An override sits in an array, inside an overrides property, inside its State, so three steps
	 * up the parent chain reach the owning state.
	 */
	private static IState getState(IOverride override) {
		IMXMLItem result = override.getParent();	// the overrides array
		assert(result instanceof IArray);
		result = result.getParent();				// the overrides property
		assert(result instanceof IProperty);
		result = result.getParent();				// the State
		return (IState) result;
	}
	
	/////////////////////////////////////////////////////////////////////////
	// PROTECTED CLASS METHODS
	/////////////////////////////////////////////////////////////////////////
	
	protected static Collection getAllIds(IMXMLItem item) {
		Collection result = new ArrayList();
		doGetAllIds(result, item);
		return result;
	}

	/**
	 * Returns null for a null item so callers can test membership in removedIds without a separate
	 * null check.
	 */
	protected static String getItemID(IMXMLItem item) {
		if (item == null) {
			return null;
		}
		return item.getID();
	}
	
	/////////////////////////////////////////////////////////////////////////
	// PROTECTED INSTANCE METHODS
	/////////////////////////////////////////////////////////////////////////
	
	protected IMXMLModel newTempModel(String stateName) {
		// Builds a temporary model over the base model showing stateName; callers dispose it in a
		// finally block once they have read from it.
		IMXMLModel result = new StMXMLModel(this.baseModel);
		getRoot(result).setViewedState(stateName);
		return result;
	}
	
	public void dumpFixupRequests() {
		System.out.println("--- FIXUP REQUESTS ---");
		Iterator iter = fixupRequests.iterator();
		while (iter.hasNext()) {
			System.out.println(iter.next());
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	// IMPLEMENT IFixerUpper
	/////////////////////////////////////////////////////////////////////////
	
	public void after() {
		// Edit errors are swallowed here; only those that are not read-only failures print a stack
		// trace.
		try {
			doAfterEdit();
		} catch (ModelEditException e) {
			if (!e.isReadOnly())
				e.printStackTrace();
		}
	}


	/////////////////////////////////////////////////////////////////////////
	// INSTANCE DATA
	/////////////////////////////////////////////////////////////////////////
	
	protected Collection fixupRequests;
	/**
	 * The model that queued requests are applied to; each request's override is expected to belong
	 * to it.
	 */
	private IMXMLModel baseModel;
	protected IState state;


}
