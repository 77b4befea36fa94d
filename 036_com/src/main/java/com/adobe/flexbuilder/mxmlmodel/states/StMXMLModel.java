package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.DesignModelConsistencyChecker;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IImmediateListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.WeakModelListener;
import com.adobe.flexbuilder.mxmlmodel.AbstractMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.AddChild;
import com.adobe.flexbuilder.mxmlmodel.IAddChild;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItemPrivate;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IItemRef;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMetadataDescriptor;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.IRemoveChild;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.IStatefulMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.MXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.StatefulCopier;
import com.adobe.flexbuilder.mxmlmodel.StatefulSelectionProvider;
import com.adobe.flexbuilder.mxmlmodel.UserFeedbackCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Display;

class StMXMLModel extends AbstractMXMLModel implements IStatefulMXMLModel
{
 	public static final String attrName    = "name";
	
	// IStatefulMXMLModel
	
	public IBaseMXMLModel getBaseModel() {
		return myBaseModel;
	}	
	
	public void addStateChangeListener(IStateChangeListener theListener) {
		myStateChangeListeners.add(theListener);
	}

	public void removeStateChangeListener(IStateChangeListener theListener) {
		myStateChangeListeners.remove(theListener);
	}
	
	// IMXMLModel

	@Override
	public void documentEvent(int deletedLength, int offset, String text) {
		// This stuff won't be implemented
		throw new UnsupportedOperationException("documentEvent() not available for stateful MXML models");
	}

	@Override
	public IMXMLItem getRoot() {
		return myRoot;
	}

	@Override
	public IDesignItem getRootItem() {
		return myRoot;
	}

	// Used by StTreeBuilder
	HashMap<IBaseMXMLItem, StMXMLItem> getItemMap() {
		return myItemMap;
	}

	@Override
	public ITextProvider getTextProvider() {
		return myBaseModel.getTextProvider();
	}

	@Override
	public INamespaceHelper getNamespaceHelper() {
		return myBaseModel.getNamespaceHelper();
	}
	
	@Override
	public StatefulSelectionProvider getSelectionProvider() {
		return mySelectionProvider;
	}

	/**
	 * Stateful edits need an editable base model, the SWT UI thread, a component root and a valid
	 * base root. Each failure throws a different exception type.
	 */
	void checkCanEditStatefulModel() throws ModelEditException {
		if (! getBaseModel().isEditable()) {
			throw new ModelEditException("Model is read-only");
		}
		if (Display.getDefault().getThread() != Thread.currentThread()) {
			throw new java.lang.IllegalThreadStateException("Stateful model edits must be called from the UI thread only");
		}
		if (!(getRoot() instanceof IComponentInstance)) {
			throw new UnsupportedOperationException("Can't edit stateful model if root isn't a component");
		}
		if (!getBaseModel().getRoot().isValid()) {
			throw new  ModelEditException("Item is not valid");
		}
		// $$$$$ Check other stuff!
	}
	
	@Override
	public void beginEditBatch() {
		// $$$$ Need to calculate final event
		// $$$$ Track selection changes?
		beginNotificationBatch();
		((IBaseMXMLModelPrivate) getBaseModel()).beginUndoBatch(this);
	}

	@Override
	public void endEditBatch() {
		((IBaseMXMLModelPrivate) getBaseModel()).endUndoBatch(this);
		// $$$$ Need to send final event
		// $$$$ Track selection changes?
		endNotificationBatch();
	}

	@Override
	public void beginEdit() throws ModelEditException {
		// Base-class checks run first, then the stateful-specific ones. Either may throw before
		// beginEdit reaches the base model.
		checkCanEdit();
		checkCanEditStatefulModel();
		((IBaseMXMLModelPrivate) getBaseModel()).beginEdit(this);
	}
	
	@Override
	public void endEdit() {
		((IBaseMXMLModelPrivate) getBaseModel()).endEdit(this);
	}
	
	@Override
	public Collection<IMXMLItem> findElementsByName(XMLName name) {
		Collection<IMXMLItem> result = new ArrayList<IMXMLItem>();
		ModelUtils.findElementsByName(result, myRoot, name);
		return result;
	}

	@Override
	public void copy(String[] xtra) {
		new StatefulCopier(this).copy(xtra);
	}
	
	@Override
	public void copy(List<? extends IMXMLItem> selection, String[] xtra) {
		new StatefulCopier(this).copy(selection, xtra);
	}

	@Override
	public Object copyToBytes() {
		return new StatefulCopier(this).copyToBytes();
	}

	@Override
	public Object copyToBytes(List<? extends IMXMLItem> items) {
		return new StatefulCopier(this).copyToBytes(items);
	}

	@Override
	public boolean isEditable() {
		return getBaseModel().isEditable();
	}

	@Override
	public DesignModelSelection findSelection(int startOffset, int endOffset) {
		//$$$$ No plans to implement this, right?
		throw new UnsupportedOperationException("findSelection() not available for stateful MXML models");
	}
	
	@Override
	public void visit(IDesignModelVisitor visitor) {
		getRoot().visit(visitor);
	}
	
	@Override
	public DesignModelSelection calcSelection(TextSelection textSelection) {
		// This stuff won't be implemented
		throw new UnsupportedOperationException("calcSelection() not available for stateful MXML models");
	}
	
	/**
	 * @return A list of all the ID strings of the children of the given item.
	 * Children with no ID are skipped.
	 * This can be used to determine if two items have the same children in the same order, except
	 * for any meta-children.
	 */
	private static List<String> getChildrenIds(IMXMLItem item) {
		List<String> result = new ArrayList<String>();
		for (IMXMLItem child : item.getChildren()) {
			String id = child.getID();
			if ((id != null) && (!id.equals(""))) {
				result.add(id);
			}
		}
		return result;
	}

	// item is already the right type to insert
	private class StModelMoveInserter extends StModelItemInserter
	{
		/**
		 * Moves one stateful item, which must be able to carry an ID, to position. In the current
		 * state this is done either as a real move in the base model or by writing
		 * RemoveChild/AddChild overrides.
		 */
		protected boolean insertItem(IMXMLItem item, String text,
				boolean select) throws ModelEditException { 
			if (!ModelUtils.canHaveID(item)) { 
				assert false; //no we can't
				throw new ModelEditException("Unable to assign an ID to this kind of item.");
			}
		
			// All base edits for one item share a single base batch so they undo as one step.
			getBaseModel().beginEditBatch();
			try {
				IState currentState = getCurrentRootState();
				IMXMLItem baseItem = ((StMXMLItem) item).getBaseItem();
				IMXMLItem parent = (IMXMLItem) position.parent();
				IMXMLItem before = (IMXMLItem) position.afterItem();
				IMXMLItem baseParent = ((StMXMLItem) parent).getBaseItem();
				// Find out if the object is here. 
				if (currentState.isAncestorOf(baseItem)) {
					IMXMLItem originalParent = baseItem.getParent();
					boolean gotMoved = false;
	
					// If we're moving between two things in order with AddChilds , its an AddChild move in the base model.
					if (currentState.isAncestorOf(baseParent)) {
						// A direct base move is valid only when the stateful and base children
						// with IDs line up one to one. Otherwise base positions would not match
						// stateful positions.
						if (getChildrenIds(baseParent).equals(getChildrenIds(parent))) {
							getBaseModel().moveSelection(new DesignModelSelection(baseItem), null, toBasePosition(position));
							gotMoved = true;							
						} else {
							//N/M if the AddChilds were not in order I guess we just have to rewrite them. 
							insertMoveOverrides(item,parent,currentState, before);
						}							
					} else {
						// CASE E - to parent of another object.
						IAddChild addChild = insertAddChild(((StMXMLItem) parent), currentState, before);
						IMXMLProperty targetFactory = addChild.createEmptyTargetDefinition();
						// The item is moved into the target definition of a new AddChild at
						// relationship 2 of that property.
						IModelPosition position2 = targetFactory.getPosition(2);
						getBaseModel().moveSelection(new DesignModelSelection(baseItem), null, position2);
						gotMoved = true;						
					}
	
					// If the item came from another AddChild's target definition, that AddChild is
					// left empty and is removed.
					if (gotMoved && AddChild.isTargetDefinitionProperty(originalParent)) {
						// Nuke item
						//
						// Note that while the state could be anything, the remove, ordered and fix should all be
						// from the same state so this remove should always happen in the same state as the insert.
						IAddChild originalAddChild  = (IAddChild) originalParent.getParent();
						assert originalAddChild.getTargetDefinition() == null;
						// it had better be null. this should be orphaned now
						originalAddChild.remove();
					}
				} else {
					insertMoveOverrides(item,parent,currentState, before);
				}
			} finally {
				getBaseModel().endEditBatch();				
			}
			return true;
		}

		private void insertMoveOverrides(IMXMLItem item, IMXMLItem parent, IState currentState, IMXMLItem before)
			throws ModelEditException
		{
			// CASE C - if both the object & target & out of scope, we're going to have two overrides
			// 1) A RemoveChild to get the object into the scope of the state
			// 2) An AddChild to place this item in the desired position

			// Remove from whatever parent the source be having. Regardless of ETags we must have an override to make it go away. 
			IRemoveChild removeChild = (IRemoveChild) currentState.newOverride("RemoveChild");
			removeChild.getTarget().setItem(item);
			// CASE C 2) An AddChild to place this item in the desired position
			IAddChild addChild = insertAddChild((StMXMLItem) parent, currentState, before);
			addChild.getTarget().setItem(item); // ugly case, should we assert
		}
	}
	
	/**
	 * partParent is not used. A null current state means the base state, so the move is done
	 * directly on base items. Otherwise it goes through state overrides.
	 */
	public boolean moveSelection(DesignModelSelection originSelection, IMXMLItem partParent, IModelPosition position) throws ModelEditException { //$$$$ Figure out partParent
		beginEdit();
		try {
			beginEditBatch();
			// The fixer is created before the state check and is used only in the derived-state
			// branch. The base branch passes it to the base model instead.
			IBaseMXMLModelPrivate.IMoveCallback fixer = new MoveFixerUpper(getBaseModel(), getCurrentRootState());
			try {
				if (getCurrentRootState() == null) {
					// No current state -- move in base model and translate selection back and forth
					List<IBaseMXMLItem> baseItems = new ArrayList<IBaseMXMLItem>();
					for (Object selectedObj : originSelection) {
						baseItems.add(((StMXMLItem)selectedObj).getBaseItem());
					}
					DesignModelSelection baseOriginSelection = new DesignModelSelection(baseItems);
					// The position is translated by taking the same relationship on the base item
					// of the position's item.
					IModelPosition basePosition = ((StMXMLItem) position.item()).getBaseItem().getPosition(position.relationship());
					((IBaseMXMLModelPrivate) getBaseModel()).moveSelection(baseOriginSelection, null, basePosition, fixer);
					return true;
				} else {
					List<IDesignItem> sortedItems = prepareForMove(originSelection, position);
					// An empty sorted list means nothing could be moved, reported as false without
					// touching the model.
					if (sortedItems.size() == 0) {
						return false;
					}
					
					fixer.before(sortedItems);
					
					AbstractMXMLModel.IItemInserter itemInserter = new StModelMoveInserter();  
					itemInserter.setup(position);
					for (Iterator iter = sortedItems.iterator(); iter.hasNext();) {
						IMXMLItem item = (IMXMLItem) iter.next();
						itemInserter.insert(item,null,false);
					}
						  
					itemInserter.finish();
					fixer.after();
					sanityCheck();
					return true;
				}
			} finally {
				endEditBatch();
			}
		} finally {
			endEdit();
		}
	}

	/**
	 * Builds a fresh stateful tree from the base root into myRoot and myItemMap. It leaves both
	 * untouched when the base root is null or the built root is not an StComponentInstance.
	 */
	private void buildBaseState() {
		IMXMLItem modelRoot = myBaseModel.getRoot();
		if (modelRoot != null) {
			StTreeBuilder builder = new StTreeBuilder(this);
			builder.buildFromItem(modelRoot);
			IMXMLItem stRoot = builder.getRoot();
			if (! (stRoot instanceof StComponentInstance)) {
				assert false;
				//$$$$ Need to handle this
			} else {
				myRoot = (StComponentInstance) stRoot;
				myItemMap = builder.getItemMap();
			}
		}
	}

	/**
	 * Each listener gets the instance and the old state name. newState is not passed on.
	 */
	void notifyStateChange(StComponentInstance instance, String oldState, String newState) {
		for (int i=0; i<myStateChangeListeners.size(); i++) {
			assert myStateChangeListeners.getListeners()[i] instanceof IStateChangeListener;
			((IStateChangeListener)myStateChangeListeners.getListeners()[i]).stateChanged(instance, oldState);
		}
	}
	
	void beginInternalEditBatch() {
		beginNotificationBatch();
		// $$$$ Need to prevent changing states & selection?
	}
	
	void endInternalEditBatch() {
		// $$$$ Need to send end event?
		endNotificationBatch();
	}
	
	@Override
	protected void notifyChanged(DesignModelEvent modelEvent, boolean notifyBatchedListeners, boolean notifyNonBatchedListeners) {
		if (DesignModelPlugin.isDumpStateDebugInfo()) System.out.println("Stateful event: "+modelEvent.dump());
		super.notifyChanged(modelEvent, notifyBatchedListeners, notifyNonBatchedListeners);
		// After every notification, custom components refresh their state and the root is told the
		// edit ended. myRoot must therefore be non-null whenever notifications fire.
		refreshCustomComponents();
		myRoot.notifyEditEnded();
	}
	
	void refreshCustomComponents() {
		visit(new IDesignModelVisitor() {

			public void preVisit(IDesignItem theItem) {
			}

			public void postVisit(IDesignItem theItem) {
				if (theItem instanceof StComponentInstance) {
					((StComponentInstance) theItem).refreshCustomComponentState();
				}
			}});
	}
	
	/**
	 * Only insertion-point selections are handled. "After" inserts into the item's parent after
	 * the item and does nothing when there is no parent. Otherwise the child goes first inside the
	 * item.
	 */
	void internalInsert(StMXMLItem stChild, DesignModelSelection relativeToSel, boolean notify) {
		if (!relativeToSel.isInsertionPoint()) {
			assert false;
		} else {
			StMXMLItem item = (StMXMLItem) relativeToSel.getInsertionPointItem();
			if (relativeToSel.getInsertionPointAfter()) {
				IMXMLItem parent = item.getStatefulParent();
				if (parent != null) {
					item.getStatefulParent().internalAddChild(stChild, item, notify);
				}
			} else {
				item.internalAddChild(stChild, null, notify);
			}
		}
	}
	
	void rebuildToState(String stateName, List<IDesignItem> modifiedBaseItems) {
		rebuildToState(stateName, modifiedBaseItems, null);
	}
	
	/**
	 * Rebuild the stateful model from the base tree based on the given state name. The process is tricky:
	 *   1) Build a new stateful tree from scratch
	 * 	 2) Detect what's changed and build a changed event
	 *   3) Fire the changed event to listeners - note that at this point we still
	 *      have the old tree so any object based selections, etc. are still valid.
	 *   4) Switch to the new tree without building any objects
	 *   5) Fire a second changed event to notify at the end - if needed?
	 *      (For now, I'm going to skip that step since you can just use a notification batch)
	 * 
	 * @param stateName		Name of state to switch to
	 * @param modifiedBaseItems	The base items that were modified - the visible stateful objects that came from these need
	 * 			 	            to have a MODIFY event fired on them.
	 */
	void rebuildToState(String stateName, List<IDesignItem> modifiedBaseItems, List<IDesignItem> invalidBaseItems) {
		// Rebuild protocol: a fresh tree is built for the target state while notifications are
		// off, the old and new trees are compared into one event, and the old tree is morphed in
		// place. Listeners therefore keep the same item objects wherever a base item survives the
		// rebuild.
		if (DesignModelPlugin.isDumpStateDebugInfo()) {
			System.out.println("Rebuilding to state "+stateName+" -- tree before rebuild:");
			System.out.println(ModelUtils.dumpTreeByShortString(myRoot));
			System.out.flush();
		}
		setNotificationsEnabled(false);
		// Build a new tree that represents the new state, then strip out any objects that should be maintained
		StComponentInstance origRoot = myRoot;
		HashMap<IBaseMXMLItem, StMXMLItem> origItemMap = myItemMap;
		// Clearing the fields first means that if the base model has no root, or the builder
		// returns a non-component root, newRoot and newItemMap come out null rather than stale.
		myRoot = null;
		myItemMap = null;
		buildBaseState();
		if (myRoot != null) {
			myRoot.changeToStateFromRoot(stateName, null);
		}
		
		// Extract the new root and item map
		StComponentInstance newRoot = myRoot;
		HashMap<IBaseMXMLItem, StMXMLItem> newItemMap = myItemMap;
		myRoot = origRoot;
		myItemMap = origItemMap;

		// Identify deleted items
		final List<IDesignItem> newItems = getNewItemList(newRoot);
		final List<IDesignItem> itemsToDelete = getItemsToDelete(newItemMap);
		final DesignModelEvent batchEvent = calcTreeMorphEvent(modifiedBaseItems, invalidBaseItems, newRoot, newItemMap, itemsToDelete, newItems);
		
		// Send changed event to listeners about to change
		if (batchEvent.hasItems()) {
			// Notifications are disabled during the rebuild, so enable them just for this event
			setNotificationsEnabled(true);
			changing(batchEvent);
			setNotificationsEnabled(false);
		}

		// Make the tree morph
		IMXMLItem newRootItem = morphTreeFrom(newRoot, newItems, newItemMap, itemsToDelete);
		// The cast holds because the old root is reused whenever its base item maps into the new
		// tree. Otherwise the freshly built root, already an StComponentInstance, is returned.
		myRoot = (StComponentInstance) newRootItem;
		myItemMap = newItemMap;
		// Runs only with assertions enabled. It checks every mapped node is an StMXMLItem and the
		// tree agrees with myItemMap.
		assert(isConsistent());
		// The viewed state is set only after the swap, because the new tree was built on a
		// different root object.
		myRoot.setViewedState(stateName, false, null);
		
		setNotificationsEnabled(true);
		
		// Tested with getItems().length rather than hasItems() as above. Both guard against
		// sending an empty changed event.
		if (batchEvent.getItems().length > 0) {
			// Send changed event to listeners
			changed(batchEvent);
		}

		if (DesignModelPlugin.isDumpStateDebugInfo()) {
			System.out.println("Tree morph event:");
			System.out.println(batchEvent.dump());
			System.out.println("New tree after rebuild finished:");
			System.out.println(ModelUtils.dumpTreeByShortString(myRoot));
			System.out.flush();
		}
	}

	private List<IDesignItem> getNewItemList(StMXMLItem newRoot) {
		final List<IDesignItem> newItems = new ArrayList<IDesignItem>();
		
		newRoot.visit(new IDesignModelVisitor () {
			public void preVisit(IDesignItem item) {
				newItems.add(item);
			}

			public void postVisit(IDesignItem item) {
			}});
		
		return newItems;
	}

	private List<IDesignItem> getItemsToDelete(final HashMap<IBaseMXMLItem, StMXMLItem> newItemMap) {
		final List<IDesignItem> deletedItems = new ArrayList<IDesignItem>();
		
		myRoot.visit(new IDesignModelVisitor () {
			public void preVisit(IDesignItem item) {
				if (!newItemMap.containsKey(((StMXMLItem) item).getBaseItem())) {
					//$$$$ Handle top-level deletions
					deletedItems.add(item);
				}
			}
	
			public void postVisit(IDesignItem item) {
			}});
		
		return deletedItems;
	}
	
	/**
	 * Builds the single coarse event describing old tree to new tree. Items are matched through
	 * their shared base item in myItemMap and newItemMap, not by object identity.
	 */
	private DesignModelEvent calcTreeMorphEvent(List<IDesignItem> modifiedBaseItems, List<IDesignItem> invalidBaseItems, StMXMLItem newRoot, HashMap<IBaseMXMLItem, StMXMLItem> newItemMap, List<IDesignItem> itemsToDelete, List<IDesignItem> newItems) {
		final DesignModelEvent batchEvent = new DesignModelEvent(this);

		// Note: depending on how we get these, the order may not be correct!
		final List<StMXMLItem> itemsToReparent = new ArrayList<StMXMLItem>();
		final List<StMXMLItem> newTreeReparentedItems = new ArrayList<StMXMLItem>();
		final List<IDesignItem> itemsToAdd = new ArrayList<IDesignItem>();
		final List<IDesignItem> itemsToModify = new ArrayList<IDesignItem>();
		
		Iterator<IDesignItem> newItemIter = newItems.iterator();
		while (newItemIter.hasNext()) {
			StMXMLItem newItem = (StMXMLItem)newItemIter.next();
			// A missing old item means this base item was not visible in the previous state, so it
			// becomes an ADD.
			StMXMLItem oldItem = myItemMap.get(newItem.getBaseItem());
			if (oldItem == null) {
				itemsToAdd.add(newItem);
			} else {
				// Did in fact get set by a previous build...
				StMXMLItem oldItemParent = (StMXMLItem)oldItem.getParent();
				StMXMLItem newItemParent = (StMXMLItem)newItem.getParent();
				// Was it reparented?
				if (safeGetBaseItem(oldItemParent) != safeGetBaseItem(newItemParent)) {
					itemsToReparent.add(oldItem);
					newTreeReparentedItems.add(newItem);
				}
				// Was it modified?
				if (modifiedBaseItems != null && modifiedBaseItems.contains(oldItem.getBaseItem())) {
					itemsToModify.add(oldItem);
				}
			}
		}
		
		// If we reparented any items, they need to be deleted and added
		final List<StMXMLItem> itemsToDeleteAndAdd = new ArrayList<StMXMLItem>(itemsToReparent);

		// Now we need to detect move operations. We do this by iterating
		// through our re-used nodes and comparing to the new tree. Note
		// that some of the children will have been deleted or reparented so
		// we need to find those and iterate backwards. If we are out of
		// order then we can describe the move. If we are still ordered
		// after removing added, deleted and reparented nodes then we have
		// just been a delete, add or reparent.
		// We then fire the event for all deleted/reparented/added nodes.
		// Nodes that are out of order are both removed and re-added - first
		// we need to fire any modify events, then we add all removed nodes,
		// then we modify those ones and re-add them. The re-added nodes
		// need to be added at the original operation level, not at the root
		// level.
		newItemIter = newItems.iterator();
		while (newItemIter.hasNext()) {
			StMXMLItem newItem = (StMXMLItem)newItemIter.next();
			StMXMLItem oldItem = myItemMap.get(newItem.getBaseItem());
			if (oldItem != null) {
				List<? extends IMXMLItem> newItemChildren = newItem.getChildren();
				List<? extends IMXMLItem> oldItemChildren = oldItem.getChildren();
				
				int newChildPos = 0;
				int oldChildPos = 0;
				boolean different = false;

				// Note that it doesn't matter if two trees repeat items since all adds and deletes will be at the
				// top of the tree, which is all we need to care about.
				//
				// We also don't care if we have two items that should be MODIFY and an item that should be DELETED. 
				// If we have a MODIFY at one level and a DELETED at a parent level then there still exists the
				// DELETED node in a MODIFIED tree.
				oldChildPos = skipItemsInLists(oldItemChildren, oldChildPos, itemsToDelete, itemsToReparent);
				newChildPos = skipItemsInLists(newItemChildren, newChildPos, itemsToAdd, newTreeReparentedItems);
				while (oldChildPos < oldItemChildren.size() && newChildPos < newItemChildren.size()) {
					// This condition can never be true inside the loop, because the loop guard
					// already requires both positions to be in range. Exhausting one list early is
					// caught after the loop instead.
					if (
						(oldChildPos == oldItemChildren.size() && newChildPos < newItemChildren.size())
						||
						(oldChildPos < oldItemChildren.size() && newChildPos == newItemChildren.size()))
					{
						// Didn't finish both lists together
						different = true;
						break;
					}

					if (oldChildPos < oldItemChildren.size()
						&& newChildPos < newItemChildren.size()
						&& ((StMXMLItem)oldItemChildren.get(oldChildPos)).getBaseItem() != ((StMXMLItem)newItemChildren.get(newChildPos)).getBaseItem())
					{
						// Same items, but out of order
						different = true;
						break;
					}
					oldChildPos++;
					newChildPos++;
					oldChildPos = skipItemsInLists(oldItemChildren, oldChildPos, itemsToDelete, itemsToReparent);
					newChildPos = skipItemsInLists(newItemChildren, newChildPos, itemsToAdd, newTreeReparentedItems);
				}
				// Must have finished at least one list
				if (oldChildPos <oldItemChildren.size() || newChildPos < newItemChildren.size()) {
					different = true;
				}
	
				if (different) {
					// Delete and re-add children
					for (IMXMLItem child : oldItem.getChildren()) {
						// if this item is already in one of the delete/add lists, it should
						// have been handled already
						if ((!(child instanceof IProperty))
							&& !itemsToDelete.contains(child)
							&& !itemsToAdd.contains(child))
						{
							itemsToDeleteAndAdd.add((StMXMLItem) child);
						}
					}
				}
			}
		}
		
		// Send DELETE event
		final List<IDesignItem> deleteEventItems = new ArrayList<IDesignItem>();
		deleteEventItems.addAll(itemsToDelete);
		deleteEventItems.addAll(itemsToDeleteAndAdd);
		for (Iterator<IDesignItem> deleteIt = deleteEventItems.iterator(); deleteIt.hasNext();) {
			IMXMLItem deleteItem = (IMXMLItem)deleteIt.next();
			// false means the item does not count as its own ancestor. Without that, every entry
			// would remove itself.
			if (containsAncestor(deleteEventItems, deleteItem, false)) {
				deleteIt.remove();
			}
		}
		
		// Sort itemsToAdd by nesting order and remove any items that have an ancestor in itemsToAdd
		// That way, when the add event is being handled, we'll add the parent before the child
		//
		// Right now, nested DELETED items aren't possible since there wouldn't have been a re-used
		// node to hang them off of.
		// Note that we also need to pick up items that were reparented in the base tree since
		// that doesn't result in a delete up at that level and they will have to be re-added
		// there.
		final List<IDesignItem> addEventItems = new ArrayList<IDesignItem>();
		addEventItems.addAll(itemsToAdd);
		addEventItems.addAll(itemsToDeleteAndAdd);
		for (Iterator<IDesignItem> addIt = addEventItems.iterator(); addIt.hasNext();) {
			StMXMLItem addItem = (StMXMLItem)addIt.next();
			if (containsAncestorInNewTree(addEventItems, addItem, newRoot, newItemMap,false /* don't check for same item */)) {
				addIt.remove();
			}
		}
		
		boolean wasInvalid = myIsInvalid;
		
		// Once we are invalid, we stay invalid.
		if (!myIsInvalid && invalidBaseItems != null && invalidBaseItems.size() > 0) {
			myIsInvalid = true;
		}
		if (myIsInvalid) {
			// redundant check
			myIsInvalid = !isValid();
		}
		assert(myIsInvalid == !isValid());
		
		// The event carries INVALID or VALID only on a transition, never on every rebuild.
		if (myIsInvalid && !wasInvalid) {
			// Send invalid event
			batchEvent.add(getRootAfterEdit(newRoot), DesignModelEvent.Type.INVALID);
		} else if (!myIsInvalid && wasInvalid) {
			// Send valid event
			batchEvent.add(getRootAfterEdit(newRoot), DesignModelEvent.Type.VALID);
		}
		// Order in the event is DELETE, ADD, MODIFY, matching the order the morph is applied.
		addItems(batchEvent, deleteEventItems, DesignModelEvent.Type.DELETE);
		addItems(batchEvent, addEventItems, DesignModelEvent.Type.ADD);
		addItems(batchEvent, itemsToModify, DesignModelEvent.Type.MODIFY);

		return batchEvent;
	}
	
	/**
	 * The root the event refers to must be the object that will be live after the morph. That is
	 * the old root when its base item survives.
	 */
	private IMXMLItem getRootAfterEdit(StMXMLItem newRoot) {
		//$$$$ Should be able to replace this someday once we retain root much better than we do right now
		if (newRoot.getBaseItem() == ((StMXMLItem) getRoot()).getBaseItem()) {
			return getRoot();
		} else {
			return newRoot;
		}
	}

	private boolean containsAncestor(Collection<IDesignItem> possibleAncestors, IMXMLItem item, boolean checkForSameItem) {
		for (Iterator<IDesignItem> it=possibleAncestors.iterator(); it.hasNext(); ) {
			IMXMLItem possibleAncestor = (IMXMLItem)it.next();
			if ((checkForSameItem && possibleAncestor == item) || possibleAncestor.isAncestorOf(item)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Does the same as containsAncestor(), but compares ancestors in the new tree against the item in the new tree
	 */
	private boolean containsAncestorInNewTree(Collection<IDesignItem> possibleAncestors, IMXMLItem item, IMXMLItem newRoot, HashMap<IBaseMXMLItem, StMXMLItem> newItemMap, boolean checkForSameItem) {
		// Map item into the new stateful tree
		if ((item != newRoot) && (!newRoot.isAncestorOf(item))) {
			item = newItemMap.get(((StMXMLItem) item).getBaseItem());
			if (item == null) {
				return false;
			}
		}
		
		for (Iterator<IDesignItem> it=possibleAncestors.iterator(); it.hasNext(); ) {
			IMXMLItem possibleAncestor = (IMXMLItem)it.next();
			// Map possible ancestor into the new stateul tree
			if ((possibleAncestor != newRoot) && (!newRoot.isAncestorOf(possibleAncestor))) {
				// A candidate that does not map into the new tree becomes null and is ignored
				// below.
				possibleAncestor = newItemMap.get(((StMXMLItem) possibleAncestor).getBaseItem());
			}
			if (possibleAncestor != null && ((checkForSameItem && possibleAncestor == item) || possibleAncestor.isAncestorOf(item))) {
				return true;
			}
		}
		return false;
	}

	private void addItems(DesignModelEvent event, Collection<IDesignItem> items, DesignModelEvent.Type eventType) {
		for (Iterator<IDesignItem> it=items.iterator(); it.hasNext(); ) {
			IDesignItem item = it.next();
			event.add(item, eventType);
		}
	}

	/**
	 * Returns the first index at or after pos whose item is in neither skip list, or list.size()
	 * if there is none.
	 */
	private int skipItemsInLists(List<? extends IMXMLItem> list, int pos, List<IDesignItem> skipList1, List<StMXMLItem> skipList2) {
		while (pos < list.size()
			&& (skipList1.contains(list.get(pos)) || skipList2.contains(list.get(pos))))
		{
			pos++;
		}
		return pos;
	}

	/**
	 * Morphs in place. Each new item that has an old counterpart is replaced by the old object,
	 * which then takes the new item's position and children. The returned root is the old root if
	 * it was reused.
	 */
	private StMXMLItem morphTreeFrom(StMXMLItem newRoot, List<IDesignItem> newItems, HashMap<IBaseMXMLItem, StMXMLItem> newItemMap, List<IDesignItem> itemsToDelete) {
		// Morph existing nodes to their new contents
		Iterator<IDesignItem> newItemIter = newItems.iterator();
		while (newItemIter.hasNext()) {
			StMXMLItem newItem = (StMXMLItem)newItemIter.next();
			StMXMLItem oldItem = myItemMap.get(newItem.getBaseItem());
			if (oldItem != null) {
				// Swap the new item for the old item in the current tree
				//$$$$ Note we don't currently handle state object
				oldItem.internalRemove(false);
				StMXMLItem newItemParent = (StMXMLItem)newItem.getParent();
				if (newItemParent == null) {
					// A new item with no parent is the new root, so the reused old item becomes
					// the root.
					newRoot = oldItem;
				} else {
					// newItems is in preorder, so the previous sibling has already been swapped
					// for its old object by now. Inserting after it keeps sibling order.
					StMXMLItem newItemSib = (StMXMLItem)newItem.getPrevSibling();
					newItemParent.internalAddChild(oldItem, newItemSib, false);
					newItem.internalRemove(false);
				}
				
				// Move old item's children to new item's place in the tree
				oldItem.internalRemoveChildren(false);
				// The list is copied because moving each child out of newItem changes newItem's
				// live child list.
				List<IMXMLItem> newItemChildren = new ArrayList<IMXMLItem>(newItem.getChildren());
				StMXMLItem prevChild = null;
				for (int i=0; i<newItemChildren.size(); i++) {
					StMXMLItem newItemChild = (StMXMLItem) newItemChildren.get(i);
					newItemChild.internalRemove(false);
					oldItem.internalAddChild(newItemChild, prevChild, false);
					prevChild = newItemChild;
				}
				assert newItem.getChildren().size() == 0;
				
				// Update the item map
				newItemMap.put(oldItem.getBaseItem(), oldItem);
			}
		}
		
		// Only whole subtrees may be deleted here. A kept child under a deleted item would be
		// detached along with it.
		assert deletedItemsConsistent(itemsToDelete);

		// Delete old unused items
		Iterator<IDesignItem> deletedItemsIter = itemsToDelete.iterator();
		while (deletedItemsIter.hasNext()) {
			StMXMLItem deletedItem = (StMXMLItem)deletedItemsIter.next();
			deletedItem.internalRemove(false);
		}
		
		return newRoot;
	}
	
	/**
	 * Returns false if any deleted item has a child that is not also listed for deletion.
	 */
	boolean deletedItemsConsistent(List<IDesignItem> itemsToDelete) {
		// Make sure no descendants of deleted items are not also deleted
		for (Iterator<IDesignItem> it=itemsToDelete.iterator(); it.hasNext(); ) {
			IMXMLItem item = (IMXMLItem) it.next();
			if (item.hasChildren()) {
				for (Iterator<? extends IDesignItem> childIt = item.getChildren().iterator(); childIt.hasNext(); ) {
					IDesignItem child = childIt.next();
					if (!itemsToDelete.contains(child)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	boolean isConsistent() {
		return (new StConsistencyChecker(this, myItemMap.values()).isConsistent());
	}

	private static class StConsistencyChecker extends DesignModelConsistencyChecker {
		
		public StConsistencyChecker(IMXMLModel model, Collection<? extends IMXMLItem> mappedNodes) {
			super(model, mappedNodes);
		}

		@Override
		public boolean itemIsCorrectType(IMXMLItem theItem) {
			return (theItem instanceof StMXMLItem);
		}
	}
	
	private IMXMLItem safeGetBaseItem(IDesignItem item) {
		if (item != null) {
			return ((StMXMLItem)item).getBaseItem();
		}
		return null;
	}
	
	@Override
	public void prune() throws ModelEditException {
		myBaseModel.prune();
	}

	@Override
	public IComponentInstance newComponentInstance(XMLName name, DesignModelSelection where, int parts) throws ModelEditException {
		if (where == null || where.isEmpty()) {
			where = new DesignModelSelection(getRoot());
		}
		IModelPosition position = where.getPosition();
		return newComponentInstance(name, parts, position);
	}

	@Override
	protected IItemInserter getItemInserter() {
		return new StModelItemInserter();
	}
	
	private class StModelItemInserter implements IItemInserter {
		protected IModelPosition position;
		Map<String,String> changedIDs = new HashMap<String,String>();
		Collection<StMXMLItem> insertedItems = new ArrayList<StMXMLItem>();
		
		private StModelItemInserter() {
		}
		
		@Override
		public void setup(IModelPosition position) {
			this.position = position;
		}

		// item is already the right type to insert
		protected boolean insertItem(IMXMLItem item, String text, boolean select) throws ModelEditException {
			boolean result = false;
			// Building a container and inserting it must form one undo step, so both happen inside
			// one base batch.
			getBaseModel().beginEditBatch(); // because we might create a vanilla container and insert it and this MUST be undo atomic (IDENTITY)
			try {
			IDesignItem parent = position.parent();
			if (parent instanceof StContainerInstance) {
				IComponentInstance newParent = prepareForInsert((StContainerInstance) parent, (IMXMLItem) position.afterItem());
				if (newParent instanceof IAddChild) {
					assert (newParent instanceof AddChild);
					((AddChild) newParent).setTargetDefinition(item, text);
					result = true;
				} else {
					((IBaseMXMLModelPrivate) getBaseModel()).insertPastedItem(item, toBasePosition(position), text, select);					
				}
				// Fixup will always work on the base item.
				changedIDs.putAll(((IBaseMXMLModelPrivate) getBaseModel()).fixupId(item));
			} else if (parent instanceof StArray) {
				// Inserting into an Array tag is not supported
				assert false;
			} else {
				assert false;
			}
			} finally {
				getBaseModel().endEditBatch();
			}
			return result;
		}
		
		private boolean okToInsert(IMXMLItem item) {
			// $$$$ For now, stateful can only paste Component Instances
			return (item instanceof IComponentInstance);
		}
		
		@Override
		public IMXMLItem insert(IMXMLItem item, String text, boolean select) throws ModelEditException {
			if (!okToInsert(item)) {
				return null;
			}
			// $$$$ Need to handle classes
			
			if (!insertItem(item, text, select)) {
				((IMXMLModelPrivate) item.getModel()).changed(item, DesignModelEvent.Type.ADD);
			}
			
			// Get stateful version of the just-inserted item
			StMXMLItem result = getStatefulItem(item);
			((IBaseMXMLItemPrivate)result.getBaseItem()).ensureQNameOK();
			insertedItems.add(result);
			// Later items go after this one, which keeps multi-item inserts in order.
			position = result.getPosition(1);
			return result;
			
		}
		
		public StMXMLItem getStatefulItem(IMXMLItem item) {
		    assert(item != null);
		    
		    if (item instanceof StMXMLItem) {
		        return (StMXMLItem) item; 
		    }

		    // item coming from the base model has ID Shifted AND the 
		    // itemMap is keyed on IBaseMXMLItems. getID is only implemented
		    // for MXMLInstance, so fall back to findItemByID only when the
		    // item isn't in the map.
		    if ( getItemMap().containsKey(item) ) {
		        item = getItemMap().get(item);
		    } else {
		        item = findItemByID(item.getID());
		    }
		    
		    assert(item != null);
		    assert(item instanceof StMXMLItem);
		    return (StMXMLItem)item;
		}
		
		@Override
		public void finish() {
			// The callback fires at most once, and only if a renamed ID is actually used inside
			// one of the inserted items.
			if (!changedIDs.isEmpty()) {
				Collection<String> oldIDs  = changedIDs.keySet();
				for (Iterator<StMXMLItem> iter = insertedItems.iterator(); iter.hasNext();) {
					IBaseMXMLItemPrivate item = (IBaseMXMLItemPrivate) iter.next().getBaseItem();
					for (Iterator<String> iter2 = oldIDs.iterator(); iter2.hasNext();) {
						if (item.containsID(iter2.next())) {
							UserFeedbackCallback callback = ((IBaseMXMLModelPrivate) getBaseModel()).getUserFeedbackCallback();
							if (callback != null) {
								callback.newIDsCreatedDuringPaste(changedIDs);
							}
							return;
						}
					}
				}
			}
		}
	}
	
	@Override
	protected List<IMXMLItem> doPaste(byte[] bytes, List<String> xtra, DesignModelSelection selection) throws ModelEditException {
		// Pasting during a base notification batch is refused and returns null.
		if (((DesignModel) myBaseModel).inNotificationBatch()) {
			assert false;
			return null;
		} else {
			return super.doPaste(bytes, xtra, selection);
		}
	}


	@Override
	public IDesignModelContext getContext() {
		return myBaseModel.getContext();
	}

	// Return what we depict to be the current root state 
	IState getCurrentRootState() {
		StComponentInstance stRoot = (StComponentInstance) getRoot();
		assert (stRoot.getBaseItem() instanceof IBaseComponentInstance);
		IBaseComponentInstance baseRoot = (IBaseComponentInstance) stRoot.getBaseItem();
		// A null viewed state asks the base root for its base state. Callers treat a null result
		// as "no derived state".
		return baseRoot.getState(stRoot.getViewedState());
	}

	// Advance to the first item that can possibly have an ID
	private IMXMLItem advanceToIDableItem(IDesignItem item) {
		while(item != null && !ModelUtils.canHaveID(item)) {
			item = item.getNextSibling();
		}
		return (IMXMLItem) item;
	}
	
	// Insert an AddChild and get it ready to go.
	private IAddChild insertAddChild(StMXMLItem parent, IState state,  IMXMLItem before) throws ModelEditException {
		IAddChild override = null;
		getBaseModel().beginEditBatch();
		try {
			// With no IDable item after the position, the AddChild is placed relative to the
			// parent with position 3. Otherwise it is placed relative to the next IDable sibling
			// with position 0.
			override = (IAddChild) state.newOverride("AddChild");
			IItemRef relativeToRef = override.getRelativeTo();
			// get baseItem of before the position of after the last non-ID thing
			before = advanceToIDableItem(before);
			if (before == null) {
				relativeToRef.setItem( parent.getBaseItem());
				override.setPosition(3);
			} else {
				assert (before instanceof StMXMLItem);
				assert (before.getParent() == parent);
				relativeToRef.setItem(((StMXMLItem) before).getBaseItem());
				override.setPosition(0);
			}				
		} finally {
			getBaseModel().endEditBatch();
		}
		return override;
	}

	// we found we are in a derived state and we are placing object to discontiguous ancestor. construct & add the AddChild to do it. 
	IComponentInstance prepareForInsert(StContainerInstance parent, IMXMLItem before) throws ModelEditException {
		IState curState = getCurrentRootState();
		IContainerInstance  baseItem = parent.getBaseItemAsContainer();  
		// if in a derived state and insert object is not a child of state   
		if (curState != null && !ModelUtils.isAncestorOf(curState, baseItem)) {				
			return insertAddChild(parent, curState, before);
		}
		// normal insert happens
		return baseItem;
	}


	@Override
	public boolean sanityCheck() {
		assert ((IBaseMXMLModelPrivate) getBaseModel()).sanityCheck();
		assert (isConsistent()); //$$$$ Maybe this should be an expensive sanity check
		return true;
	}

	// Probably we should extract an interface for the things we're fixing up so that each can be handled.
	void fixupAddChildReferences(IState startState, IComponentInstance newItem, StMXMLItem stParent, StMXMLItem stBefore, IAddChild ignoreOverride) {
	}

	public boolean removalWillDeleteAddedChildren(DesignModelSelection deleteSelection) {
		for (Iterator iter = deleteSelection.iterator(); iter.hasNext();) {
			Object item = iter.next();
			if ((item instanceof StMXMLItem) && hasAddedChildrenInDerivedStates( (IMXMLItem) item)) {
				return true;
			}
		}
		return false;
	}

	// If removing this item would remove added children in a derived state, then return true.
	private boolean hasAddedChildrenInDerivedStates(final IMXMLItem item) {
		boolean result = false;
		if (item instanceof IContainerInstance) {
			final IContainerInstance container = (IContainerInstance) item;
			// IDs are wrapped as {id} so they can be compared with binding expressions on AddChild
			// relativeTo references.
			String outerContainerExpr = container.getPropertyStringValue("id");
			if (outerContainerExpr != null) {
				outerContainerExpr = new StringBuilder().append("{").append(outerContainerExpr).append("}").toString();
			}
			final HashSet<String> childExprs = new HashSet<String>();
			container.visit(new IDesignModelVisitor() {
				public void preVisit(IDesignItem theItem) {
					if (theItem != container && theItem instanceof IComponentInstance) {
						String id = ((IComponentInstance) theItem).getPropertyStringValue("id");
						if (id != null && !id.equals("")) {
							childExprs.add(new StringBuilder().append("{").append(id).append("}").toString());
						}
					}
				}
				
				public void postVisit(IDesignItem theItem) {
				}
			});
			IMXMLItem rootItem = getBaseModel().getRoot();
			IMXMLItem stRootItem = getRoot();
			if ((rootItem instanceof IBaseComponentInstance) && (stRootItem instanceof IStatefulComponentInstance)) {
				IBaseComponentInstance root = (IBaseComponentInstance) rootItem;
				IStatefulComponentInstance stRoot = (IStatefulComponentInstance) stRootItem;
				String currentStateName = stRoot.getViewedState();
				// An empty name is used when no state is viewed, so the lookup goes to the base
				// state.
				if (currentStateName == null) {
					currentStateName = "";
				}
				IState currentState = root.getState(currentStateName);
				HasAddedChildrenVisitor visitor = new HasAddedChildrenVisitor(outerContainerExpr, childExprs, currentState);
				ModelUtils.visitStates(getBaseModel(), currentState, visitor);
				result = visitor.getResult();
			} else {
				assert false;
			}
		}
		return result;
	}

	// This visitor looks at all states except the current state, looking for hasAddedChildres in overrides
	private class HasAddedChildrenVisitor implements ModelUtils.IStateVisitor {
		private boolean myResult = false;
		private String myOuterContainerExpr;
		private HashSet<String> myChildExprs;
		private IState myCurrentState;
		
		public HasAddedChildrenVisitor(String outerContainerExpr, HashSet<String> childExprs, IState currentState) {
			myOuterContainerExpr = outerContainerExpr;
			myChildExprs = childExprs;
			myCurrentState = currentState;
		}
		
		public boolean getResult() {
			return myResult;
		}
		
		/**
		 * The currently viewed state is skipped. Only other states can hold AddChilds that
		 * deleting the container would strand.
		 */
		public void preVisitState(IState startState) {
			if (startState == null || startState == myCurrentState) {
				return;
			}
			IArray overrides = startState.getOverrides();
			if (overrides != null && hasAddedChildrenInOverrides(myOuterContainerExpr, myChildExprs, overrides)) {
				myResult = true;
			}
		}
		
		public void postVisitState(IState startState) {
		}
	};
	
	// Does this set of overrides have anything that would be affected when our container is no longer a container?
	private boolean hasAddedChildrenInOverrides(String outerContainerExpr, HashSet<String> childExprs, IArray overrides) {
		boolean result = false;
		Iterator<IMXMLItem> iter = overrides.iterator();
		while (iter.hasNext()) {
			Object overrideTag = iter.next();
			if (overrideTag instanceof IAddChild) {
				IAddChild addChildTag = (IAddChild) overrideTag;
				// If we're adding relative to a child, then yes, we're affected
				if (childExprs.contains(addChildTag.getRelativeTo().getBindingExpression())) {
					result = true;
					break;
				}
				
				// If we're adding to the container, only worry for these positions
				if (outerContainerExpr != null && outerContainerExpr.equals(addChildTag.getRelativeTo().getBindingExpression())) {
					int position = addChildTag.getPosition();
					// Positions 2 and 3 relative to the container itself count as affected. Other
					// positions relative to it do not.
					if (position == 2 || position == 3) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	boolean isInEditBatch() {
		if (super.inNotificationBatch() || notifying) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void registerUserFeedbackCallback(
			UserFeedbackCallback theCallback) {
		myBaseModel.registerUserFeedbackCallback(theCallback);
	}

	// Return a base position equivalent to the position passed in.
	private static IModelPosition toBasePosition(IModelPosition position) {
		IMXMLItem item = ((StMXMLItem) position.item()).getBaseItem();
		return item.getPosition(position.relationship());
	}	
	
	@Override
	public boolean isValid() {
		return getBaseModel().isValid();
	}
	
	@Override
	public Collection<? extends IDesignModel> getRelatedModels() 
	{
		return getBaseModel().getRelatedModels();
	}

	protected void postProcessNewElementProperties() throws ModelEditException {
		((IBaseMXMLModelPrivate) getBaseModel()).postProcessNewElementProperties();
	}

	@Override
	public void setEmptySelection(DesignModelSelection insertionPoint) {
		getBaseModel().setEmptySelection(mySelectionProvider.convertStatefulToBaseSelection(insertionPoint));
	}

	@Override
	public void refresh() {
		getBaseModel().refresh();
	}

	public List<? extends IDesignItem> getInvalidItems() {
		// $$$$$ Need to implement
		return null;
	}

	@Override
	public String getLastErrorMessage() {
		return getBaseModel().getLastErrorMessage();
	}

	@Override
	public int getLastErrorPosition() {
		return getBaseModel().getLastErrorPosition();
	}

	@Override
	public IModelPosition findNonVisualInsertPosition(XMLName tagName) {
		return null;
	}

	
	// external calls are not supported in stateful models
	// WMTAED should have swapped the pointer as per getItemInserter
	public ITag newChildTag(XMLName name, int parts, IModelPosition position)
			throws ModelEditException {
		assert (false);
		return null;
	}

	public ITag newRootLanguageTag(XMLName name) throws ModelEditException {
		assert (false);
		return null;
	}

	public ITag newRootLanguageTag(XMLName name, int parts)
			throws ModelEditException {
		assert (false);
		return null;
	}

	@Override
	public IBaseMXMLItem getBaseItem(IMXMLItem stItem) {
		if (stItem instanceof StMXMLItem) {
			return ((StMXMLItem) stItem).getBaseItem();		
		} else {
			return null;
		}
	}

	@Override
	public IStatefulMXMLItem getStatefulItem(IMXMLItem baseItem) {
		if (baseItem instanceof MXMLItem) {
			return myItemMap.get(baseItem);
		} else {
			return null;
		}
	}

	@Override
	public boolean usesCoarseNotifications() {
		return true;
	}

	@Override
	public IInstance newDeclarationItem(String fullyQualifiedClassName)
			throws ModelEditException {
		assert(false);
		return null;
	}
	
	// We will refuse this and WMTAED will do the obvious thing
	// no one has kept a reference to anything that would be clobbered
	// by this 
	@Override
	public IMXMLItem getOrCreatePrivateTag() throws ModelEditException {
		assert(false);
		return null;
	}

	@Override
	public void setMetadata(List<IMetadataDescriptor> allMetadata)
			throws ModelEditException {
		getBaseModel().setMetadata(allMetadata);
	}
	
	@Override
	public IClassDefinition getCodeModelClass(boolean lastSavedVersion) {
		return getBaseModel().getCodeModelClass(lastSavedVersion);
	}
	
	///////////////// Private Fields and Internal Classes /////////////////	
	private class MyModelListener implements IDesignModelListener, IImmediateListener {
		IState lastState = null;

		public void modelAboutToBeChanged(DesignModelEvent theEvent) {
			// Once the base model stops using override states, this model shuts down for good and
			// ignores all later events.
			if (!myBaseModel.usesOverrideStates()) {
				die();
			}
			
			if (myIsDead) {
				return;
			}
			
			DesignModelEvent.ItemEvent[] items = theEvent.getItems();
			for (int i = 0; i < items.length; i++) {
				if (items[i].type == DesignModelEvent.Type.MODIFY) {
					if (items[i].item instanceof IProperty) {
						IProperty property = (IProperty) items[i].item;
						if (property.getName().getName().equals(attrName)) {
							if (property.getParentItem() instanceof IState) {
								// A renamed state that matches the viewed name is remembered, so
								// modelChanged can follow it under its new name.
								if (property.getStringValue().equals(myRoot.getViewedState())) {
									lastState = (IState) property.getParentItem();
								}
							}
						}
					}
				}
			}
		}

		public void modelChanged(DesignModelEvent theEvent) {
			if (myIsDead) {
				return;
			}
			
			// Filter out defn-only updates
			boolean defnUpdatesOnly = true;
			DesignModelEvent.ItemEvent[] items = theEvent.getItems();
			for (int i = 0; i < items.length; i++) {
				// An event made up only of MODIFY subtype 1 items skips the rebuild entirely. An
				// empty event also counts as definition-only.
				if (items[i].type != DesignModelEvent.Type.MODIFY || items[i].subtype != 1) {
					defnUpdatesOnly = false;
					break;
				}
			}
			if (defnUpdatesOnly) {
				// Don't bother notifying stateful listeners
				return;
			}

			List<IDesignItem> modifiedBaseItems = new ArrayList<IDesignItem>();
			List<IDesignItem> invalidBaseItems = new ArrayList<IDesignItem>();
			for (int i = 0; i < items.length; i++) {
				if (items[i].type == DesignModelEvent.Type.MODIFY && items[i].subtype != 1) {
					modifiedBaseItems.add(items[i].item);
					if (items[i].item instanceof IProperty) {
						IProperty p = (IProperty) items[i].item;
						// A change to a SetProperty's property also marks the SetProperty as
						// modified, so its stateful item gets MODIFY.
						if (p.getParentItem() instanceof ISetProperty) {
							modifiedBaseItems.add(p.getParentItem());
						}
					}
				} else if (items[i].type == DesignModelEvent.Type.INVALID) {
					invalidBaseItems.add(items[i].item);
				}
			}

			if (myRoot != null) {
				String oldViewedState = myRoot.getViewedState();
				String viewedState = null;
				if (lastState != null) {
					viewedState = lastState.getStateName();
				} else {
					viewedState = oldViewedState;
					// Make sure that the state hasn't been deleted
					if ((viewedState != null) && ((IBaseComponentInstance) myBaseModel.getRoot()).getState(viewedState) == null)
					{
						viewedState = null;
					}
				}

				// Need to rebuild the entire stateful tree
				rebuildToState(viewedState, modifiedBaseItems, invalidBaseItems);
				
				notifyStateChange(myRoot, oldViewedState, viewedState);
			}

			// lastState is cleared after every change event, so a rename carries over for only one
			// event.
			lastState = null;
		}
	}
	
	StMXMLModel(IBaseMXMLModel baseModel) {
		myBaseModel = baseModel;
		myRealModelListener = new MyModelListener();
		// The weak listener keeps the base model from holding this model alive.
		myWeakModelListener = new WeakModelListener(myRealModelListener, myBaseModel);
		((IBaseMXMLModelPrivate)myBaseModel).addRelatedModel(new WeakReference<IMXMLModel>(this));
		
		// The tree must exist before the selection provider and viewed state are set up.
		buildBaseState();

		// Create Selection Provider
		mySelectionProvider = new StatefulSelectionProvider(this);
		mySelectionProvider.startListening();

		// Force current state from root tag, if needed
		if (myRoot != null) {
			IMXMLItem rootBase = myRoot.getBaseItem();
			if (rootBase instanceof IComponentInstance) {
				IComponentInstance modelRoot = (IComponentInstance)rootBase;
				String currentState = modelRoot.getPropertyStringValue("currentState");
				// The viewed state starts from the root's currentState attribute. If it is empty
				// or missing, the base state is shown.
				if ((currentState != null) && (!currentState.equals(""))) {
					myRoot.setViewedState(currentState);
				}
			}	
		}
		
		myIsInvalid = !baseModel.isValid();

		// Manually send an ADD event for the root the first time through
		changed(myRoot, DesignModelEvent.Type.ADD);
	}

	/**
	 * Stop listening to model events, etc.
	 */
	private void die() {
		// After this, myIsDead stops all later event handling. The root is marked invalid.
		myWeakModelListener.stopListening();
		mySelectionProvider.stopListening();
		myRoot.setValid(false, 2);
		myIsInvalid = true;
		myIsDead = true;
	}
	
	
	private IBaseMXMLModel myBaseModel;
	private ListenerList myStateChangeListeners = new ListenerList();
	private StComponentInstance myRoot;
	private HashMap<IBaseMXMLItem, StMXMLItem> myItemMap;
	private MyModelListener myRealModelListener;
	private WeakModelListener myWeakModelListener;
	private StatefulSelectionProvider mySelectionProvider;
	private boolean myIsInvalid = false;
	private boolean myIsDead = false;
}
