package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.designmodel.DesignModelConsistencyChecker;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IDesignModelPrivate;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.WeakModelListener;
import com.adobe.flexbuilder.mxmlmodel.AbstractMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItemPrivate;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMetadataDescriptor;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.IStatefulMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.StatefulCopier;
import com.adobe.flexbuilder.mxmlmodel.StatefulSelectionProvider;
import com.adobe.flexbuilder.mxmlmodel.UserFeedbackCallback;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.util.objtrack.ObjTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Display;

/**
 * A stateful model is a filtered view of a base model.  The stateful model's public interface is
 * very similar to IMXMLModel, but the stateful interface excludes items based on the current state.
 */
public class SMXMLModel extends AbstractMXMLModel implements IStatefulMXMLModel
{	
	////////////////////////////////////////////////////////////////////////////////////
	// 
	// Construction, initialization
	//

	/**
	 * Construct a stateful model for the given base model.
	 */
	public SMXMLModel(IBaseMXMLModel baseModel)
	{
		ObjTracker.track(this);
		
		this.baseModel = baseModel;
		((IBaseMXMLModelPrivate)this.baseModel).addRelatedModel(new WeakReference<IMXMLModel>(this));
		
		// If we're in a batch, wait until the batch is finished before attaching the base listeners.
		// Otherwise, attach them now.
		if (!((IDesignModelPrivate)baseModel).inNotificationBatch())
			addBaseListeners();
		else
			this.baseModel.addModelListener(new BootstrapBaseModelListener());
		
		// The tree is built even when listener attachment is deferred; the bootstrap listener
		// rebuilds it again once the base batch ends, so edits made during that batch are picked
		// up.
		buildFromBase();
		
		selectionProvider = new StatefulSelectionProvider(this);
		selectionProvider.startListening();
		
		privateTag = new XMLName(((IMXML4Language) CMFactory.getMXMLLanguageManager().getLanguageForVersion(MXMLVersion.MXML_2009)).resolvePrivate());
	}

	
	////////////////////////////////////////////////////////////////////////////////////
	// 
	// Interface methods
	//
	
	public void refresh()
	{
		getBaseModel().refresh();
	}

	/**
	 * @see #root
	 */
	public IMXMLItem getRoot()
	{
		return root;
	}
	
	/**
	 * @see #root
	 */
	public IDesignItem getRootItem()
	{
		return root;
	}
	
	/**
	 * @see #baseModel
	 */
	public IBaseMXMLModel getBaseModel()
	{
		return baseModel;
	}
	
	/** @see #base2stateful */
	public IBaseMXMLItem getBaseItem(IMXMLItem item)
	{
		if (item instanceof SMXMLItem<?>)	// if null, it'll correctly return null anyway
			return ((SMXMLItem<?>) item).getBaseItem();
		return null;
	}
	
	/** @see #base2stateful */
	public IStatefulMXMLItem getStatefulItem(IMXMLItem baseItem)
	{
		SMXMLItem<?> result = base2stateful.get(baseItem);
		// A mapped item under a parent hidden in the current state is reported as absent.
		if (result != null && result.ancestorExistsInCurrentState())
			return result;
		return null;
	}
	
	/** @see IStatefulMXMLModel#addStateChangeListener */
	public void addStateChangeListener(IStateChangeListener listener)
	{
		stateChangeListeners.add(listener);
	}
	
	/** @see IStatefulMXMLModel#removeStateChangeListener */
	public void removeStateChangeListener(IStateChangeListener listener)
	{
		// The contains check makes removing an unregistered listener a no-op.
		if (stateChangeListeners.contains(listener))
			stateChangeListeners.remove(listener);
	}
	
	public boolean removalWillDeleteAddedChildren(DesignModelSelection removeList)
	{
		return false;
	}
	
	/** @see #root */
	void setRootAndPostNotify(SMXMLItem<?> value)
	{
		assert value != null;
		
		SMXMLItem<?> oldRoot = root;
		// Remember the state shown on the old root so that rebuilding the root keeps the user in
		// the same state when the new base root still defines it.
		String lastViewedState = (oldRoot == null) ? null : oldRoot.viewedState;
		
		root = value;
		root.existsInCurrentState = true;
		
		if (lastViewedState != null &&
			root instanceof IStatefulComponentInstance &&
			((IBaseComponentInstance)root.getBaseItem()).getState(lastViewedState) != null)
		{
			((IStatefulComponentInstance)root).setViewedState(lastViewedState);
		}
		else
		{
			setRootToDefaultState();
		}
		
		// DELETE events on the root must come before ADD events.
		if (oldRoot != null)
			changed(oldRoot, DesignModelEvent.Type.DELETE);
		changed(root, DesignModelEvent.Type.ADD);
	}
	
	private void setRootToDefaultState()
	{	
		if (root instanceof IComponentInstance)
		{
			assert root.getBaseItem() instanceof IBaseComponentInstance;	// by construction
			assert root instanceof IStatefulComponentInstance;				// by construction
			String defaultState = ((IBaseComponentInstance)root.getBaseItem()).getDefaultState();
			((SComponentInstance)root).setViewedStateInternal(defaultState);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// 
	// Factory methods
	//

	/**
	 * Delegates to a StatefulCopier.
	 */
	public void copy(String extra[])
	{
		new StatefulCopier(this).copy(extra);
	}

	/**
	 * Delegates to a StatefulCopier.
	 */
	public void copy(List<? extends IMXMLItem> nodes, String extra[])
	{
		new StatefulCopier(this).copy(nodes, extra);
	}
	
	/**
	 * Delegates to a StatefulCopier.
	 * 
	 * @return Object an opaque object to be placed directly into an {@link ITextProvider.TransferEntry}
	 */
	public Object copyToBytes()
	{
		return new StatefulCopier(this).copyToBytes();
	}
	
	/**
	 * Delegates to a StatefulCopier.
	 * 
	 * @return Object an opaque object to be placed directly into an {@link ITextProvider.TransferEntry}
	 */
	public Object copyToBytes(List<? extends IMXMLItem> nodes)
	{
		return new StatefulCopier(this).copyToBytes(nodes);
	}
	
	/**
	 * Pass-through.
	 */
	public boolean moveSelection(DesignModelSelection dmSel, IMXMLItem newParent, IDesignModel.IModelPosition insertPos) throws ModelEditException
	{
		List<IBaseMXMLItem> baseItems = new ArrayList<IBaseMXMLItem>();
		for (Object selObj : dmSel)
			baseItems.add(((SMXMLItem<?>) selObj).getBaseItem());
		dmSel = new DesignModelSelection(baseItems);
		insertPos = ((SMXMLItem<?>) insertPos.item()).getBaseItem().getPosition(insertPos.relationship());
		
		return getBaseModel().moveSelection(dmSel, getBaseItem(newParent), insertPos);
	}

	
	////////////////////////////////////////////////////////////////////////////////////
	// 
	// 'Factory' methods.  These create a new element of the given type in the base model, and
	// then return the stateful instance of that new model item.
	//

	/**
	 * Insert a new component at the selection's position, or at the root if the selection is empty.
	 */
	public IComponentInstance newComponentInstance(XMLName xmlName, DesignModelSelection dmSel, int flags) throws ModelEditException
	{
		if (dmSel == null || dmSel.isEmpty())
			dmSel = new DesignModelSelection(getRoot());

		IDesignModel.IModelPosition insertPos = dmSel.getPosition();
		return newComponentInstance(xmlName, flags, insertPos);
	}
	
	protected AbstractMXMLModel.IItemInserter getItemInserter()
	{
		return new MyItemInserter();
	}
	
	private class MyItemInserter implements AbstractMXMLModel.IItemInserter
	{
		public void setup(IDesignModel.IModelPosition insertPos)
		{
			this.insertPos = insertPos;
		}
		
		public IMXMLItem insert(IMXMLItem item, String fileID, boolean displayAlert) throws ModelEditException
		{
			assert item != null;
			assert item instanceof IBaseMXMLItem;
			assert insertPos.parent() instanceof SMXMLItem<?>;
			assert ((SMXMLItem<?>) insertPos.parent()).ancestorExistsInCurrentState();
			
			if (!okToInsert(item))
				return null;
			
			baseModel.beginEditBatch();
			try
			{
				((IBaseMXMLModelPrivate) baseModel).insertPastedItem(item, toBasePosition(insertPos), fileID, displayAlert);
				assert item.getModel() == getBaseModel();
				((IBaseMXMLModelPrivate) getBaseModel()).fixupId(item);
	
				((IMXMLModelPrivate) baseModel).changed(item, DesignModelEvent.Type.ADD);
				
				// If we just pasted into a non-root state, declare the component visible only in that state
				IMXMLItem baseParent = item.getParent();
				// A pasted item whose parent shows a specific state is limited to that state with
				// includeIn; under a parent with no viewed state it stays visible everywhere.
				if (baseParent != null)
				{
					assert base2stateful.containsKey(baseParent);
					SMXMLItem<?> sParent = base2stateful.get(baseParent);
					String parentViewedState = sParent.viewedState;
					if (parentViewedState != null)
					{
						assert ((IBaseMXMLItem) baseParent).getExtantStates().contains(parentViewedState);
						Set<String> includedStates = new HashSet<String>();
						includedStates.add(parentViewedState);
						((IBaseMXMLItem) item).setIncludedStates(includedStates, null, false);
					}
				}
			}
			finally
			{
				baseModel.endEditBatch();
			}
			
			// By now the ADD notification has gone through this model's base listener, which put
			// the new item in the map.
			assert base2stateful.containsKey(item);
			IMXMLItem result = base2stateful.get(item);
			
			// Update the insertPos to make it easy to insert the next item at the right place
			insertPos = result.getPosition(1);
			
			return result;
		}
		
		public void finish()
		{
		}
		
		private IDesignModel.IModelPosition insertPos;
		
		private boolean okToInsert(IMXMLItem item)
		{
			return (item instanceof IInstance);
		}

		private IDesignModel.IModelPosition toBasePosition(IDesignModel.IModelPosition dmPos)
		{
			IBaseMXMLItem baseItem = ((SMXMLItem<?>) dmPos.item()).getBaseItem();
			assert baseItem != null;
			return baseItem.getPosition(dmPos.relationship());
		}
	}

	public IInstance newDeclarationItem(String classNsUri) throws ModelEditException
	{
		IInstance baseItem = baseModel.newDeclarationItem(classNsUri);
		return (IInstance) getStatefulItem(baseItem);
	}

	public IMXMLItem getOrCreatePrivateTag() throws ModelEditException
	{
		assert false;	// not supported on stateful models
		return null;
	}	
	
	/**
	 * Pass-through.
	 */
	public void setMetadata(List<IMetadataDescriptor> metadata) throws ModelEditException
	{
		getBaseModel().setMetadata(metadata);
	}
	
	/**
	 * This model does not use coarse notifications.
	 */
	public boolean usesCoarseNotifications()
	{
		return false;
	}
	
	/**
	 * Pass-through.
	 */
	public IClassDefinition getCodeModelClass(boolean internalModel)
	{
		return baseModel.getCodeModelClass(internalModel);
	}
	
	
	public IDesignModelContext getContext()
	{
		return baseModel.getContext();
	}
	
	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignModel#getLastErrorMessage()
	 */
	public String getLastErrorMessage()
	{
		return getBaseModel().getLastErrorMessage();
	}

	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignModel#getLastErrorPosition()
	 */
	public int getLastErrorPosition()
	{
		return getBaseModel().getLastErrorPosition();
	}
	
	/**
	 * @see IDesignModel#getRelatedModels()
	 */
	public Collection<? extends IDesignModel> getRelatedModels()
	{
		return getBaseModel().getRelatedModels();
	}

	/**
	 * Pass-through.
	 */
	public ITextProvider getTextProvider()
	{
		return getBaseModel().getTextProvider();
	}

	/**
	 * Pass-through.
	 */
	public INamespaceHelper getNamespaceHelper()
	{
		return getBaseModel().getNamespaceHelper();
	}

	/**
	 * Pass-through.
	 */
	public void prune() throws ModelEditException
	{
		getBaseModel().prune();
	}

	/**
	 * Pass-through.
	 */
	public void registerUserFeedbackCallback(UserFeedbackCallback callback)
	{
		getBaseModel().registerUserFeedbackCallback(callback);
	}

	/**
	 * Pass-through.
	 */
	protected void postProcessNewElementProperties() throws ModelEditException
	{
		((IBaseMXMLModelPrivate) getBaseModel()).postProcessNewElementProperties();
	}

	public StatefulSelectionProvider getSelectionProvider()
	{
		return selectionProvider;
	}
	
	/**
	 * Pass-through.
	 */
	public void beginEditBatch()
	{
		// Only the outermost stateful batch opens a base batch; nested calls just deepen the
		// stateful batch count, so the base batch is opened exactly once per outer edit.
		if (!inNotificationBatch())
		{
			// Make sure the base element doesn't generate any notifications
			// as a result of the following commands.
			assert !((IDesignModelPrivate) getBaseModel()).inNotificationBatch();
			((IDesignModelPrivate) getBaseModel()).setPerListenerBatching(weakBaseModelListener, false);
			getBaseModel().beginEditBatch();
			assert ((IDesignModelPrivate) getBaseModel()).inNotificationBatch();
		}
		beginNotificationBatch();
		assert inNotificationBatch();
	}

	/**
	 * Pass-through.
	 */
	public void endEditBatch()
	{
		assert inNotificationBatch();
		endNotificationBatch();
		// Only when the outermost stateful batch closes is the base batch ended and per-listener
		// batching restored, matching the single begin in beginEditBatch.
		if (!inNotificationBatch())
		{
			assert ((IDesignModelPrivate) getBaseModel()).inNotificationBatch();
			getBaseModel().endEditBatch();
			// Re-enable notifications and batching
			((IDesignModelPrivate) getBaseModel()).setPerListenerBatching(weakBaseModelListener, true);
			assert !((IDesignModelPrivate) getBaseModel()).inNotificationBatch();
		}
	}

	/**
	 * Tell every registered state change listener that the viewed state changed.
	 */
	void notifyStateChange(IStatefulComponentInstance componentInstance, String previousState)
	{
		for (IStateChangeListener listener : stateChangeListeners)
			listener.stateChanged(componentInstance, previousState);
	}
	
	public void beginEdit() throws ModelEditException
	{
		checkCanEdit();
		checkCanEditStatefulModel();
		
		((IBaseMXMLModelPrivate)getBaseModel()).beginEdit(this);
		beginEditBatch();
	}
	
	public void endEdit()
	{
		// Notifications must be posted while the base model is still locked for this editor;
		// unlocking first would let another editor interleave before listeners have seen this
		// edit.
		endEditBatch();	// POST NOTIFICATIONS BEFORE UNLOCK
		((IBaseMXMLModelPrivate)getBaseModel()).endEdit(this);
		
		// sanityCheck returns true during a batch, so the check is only meaningful after
		// endEditBatch has closed the outermost batch above.
		assert sanityCheck();	// ONLY SAFE IF NOTIFICATIONS WERE POSTED ABOVE
	}
	
	private void checkCanEditStatefulModel() throws ModelEditException
	{
		// The outer model must be writeable, or we're not allowed to edit
		if (!getBaseModel().isEditable())
			throw new ModelEditException("Model is read-only");
		
		// We must be editing from the UI thread
		if (Display.getDefault().getThread() != Thread.currentThread())
			throw new IllegalThreadStateException("Stateful model edits must be called from the UI thread only");

		// The root must be a component instance, or we can't project a stateful view
		if (!(getRoot() instanceof IComponentInstance))
			throw new UnsupportedOperationException("Can't edit stateful model if root isn't a component");
		
		// The root base item must be valid
		if (!getBaseModel().getRoot().isValid())
			throw new ModelEditException("Item is not valid");
	}
	
	public boolean sanityCheck()
	{
		assert baseModel != null;
		assert base2stateful != null;

		// During a notification batch, we don't guarantee that we're in a consistent state on the stateful side until the end of the batch,
		// so don't do a check now.
		if (inNotificationBatch())
			return true;
		
		return new SConsistencyChecker(this, base2stateful.values()).isConsistent();
	}
	
	/**
	 * Checks the stateful tree for internal consistency.
	 */
	private static class SConsistencyChecker extends DesignModelConsistencyChecker
	{
		public SConsistencyChecker(IMXMLModel model, Collection<? extends IMXMLItem> allNodes)
		{
			super(model, allNodes);
		}
		
		public boolean itemIsCorrectType(IMXMLItem item)
		{
			return (item instanceof SMXMLItem<?>);
		}
		
		public Collection<? extends IDesignItem> getChildren(IDesignItem item)
		{
			return ((SMXMLItem<?>) item).children;
		}
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////
	// 
	// Unimplemented methods
	//
	
	public IDesignModel.IModelPosition findNonVisualInsertPosition(XMLName xmlName)
	{
		throw new UnsupportedOperationException("documentEvent() not available for stateful MXML models");
	}
	
	public ITag newChildTag(XMLName xmlName, int flags, IDesignModel.IModelPosition insertPos) throws ModelEditException
	{
		throw new UnsupportedOperationException("newChildTag() not available for stateful MXML models");
	}
	
	public ITag newRootLanguageTag(XMLName xmlName) throws ModelEditException
	{
		throw new UnsupportedOperationException("newChildTag() not available for stateful MXML models");
	}

	public ITag newRootLanguageTag(XMLName xmlName, int flags) throws ModelEditException
	{
		throw new UnsupportedOperationException("newChildTag() not available for stateful MXML models");
	}
	
	public void documentEvent(int offset, int length, String text)
	{
		throw new UnsupportedOperationException("documentEvent() not available for stateful MXML models");
	}

	public DesignModelSelection findSelection(int offset, int length)
	{
		throw new UnsupportedOperationException("findSelection() not available for stateful MXML models");
	}
	
	public DesignModelSelection calcSelection(TextSelection selection)
	{
		throw new UnsupportedOperationException("calcSelection() not available for stateful MXML models");
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////
	// 
	// Base model management: initialization, and listeners to update our structures
	//

	/**
	 * Populate the stateful model from the current state of the base model.
	 */
	private void buildFromBase()
	{
		STreeBuilder builder = new STreeBuilder(this, baseModel.getRoot());
		base2stateful = builder.getItemMap();
		setRootAndPostNotify(builder.getRoot());

		assert sanityCheck();
	}

	/**
	 * Listen to the base model, and adjust the stateful model accordingly.
	 */
	private class MyBaseModelListener implements IDesignModelListener
	{
		public void modelAboutToBeChanged(DesignModelEvent event)
		{
			// Override states aren't handled here, so stop tracking the base model if it uses them.
			if (baseModel.usesOverrideStates())
				die();
			if (isDead)
				return;
			
			// All stateful notifications for one base event are gathered in a single batch, and
			// the finally block closes it even if handling throws.
			beginNotificationBatch();
			try {
				for (DesignModelEvent.ItemEvent eventDatum : event.getItems())
				{
					// Don't listen to changes on the private data.
					if (isPrivateData(eventDatum.item))
						continue;
					
					// includeIn and excludeFrom get a free pass.
					if (isIncludeInOrExcludeFromProperty(eventDatum.item))
						continue;
					
					switch (eventDatum.type)
					{
						case DELETE:
							beforeDelete((IBaseMXMLItem) eventDatum.item);
							break;

						case MODIFY:
							// Remember the viewed state if it is about to be renamed
							if (eventDatum.item instanceof IMXMLProperty)
							{
								IMXMLProperty prop = (IMXMLProperty) eventDatum.item; 
								if (prop.getParentItem() instanceof IState &&
									"name".equals(prop.getPropertyName()) &&
									(root instanceof IStatefulComponentInstance))
								{
									Object value = prop.getValue();
									String viewedState = ((IStatefulComponentInstance) getRoot()).getViewedState();
									
									if (value instanceof String && value.equals(viewedState))
										lastViewedState = (IState) prop.getParentItem();
								}
							}
							break;

						default:
							beforeOther((IBaseMXMLItem) eventDatum.item, eventDatum.type, eventDatum.subtype);
							break;
					}
					assert sanityCheck();
				}
			} finally {
				endNotificationBatch();
			}
		}
	
		public void modelChanged(DesignModelEvent event)
		{
			if (isDead)
				return;
			
			beginNotificationBatch();
			try {
				for (DesignModelEvent.ItemEvent eventDatum : event.getItems())
				{
					// Don't listen to changes on the private data.
					if (isPrivateData(eventDatum.item))
						continue;
					
					// includeIn and excludeFrom changes affect our parent, not the item itself
					if (isIncludeInOrExcludeFromProperty(eventDatum.item))
					{
						// An includeIn or excludeFrom property belongs to the item it controls, so
						// the owning item's visibility is what must be rechecked.
						reconsiderExistance((IBaseMXMLItem) eventDatum.item.getParentItem());
						continue;	// there's no good reason to handle any other event on one of these
					}
					
					switch (eventDatum.type)
					{
						case ADD:
							afterAdd((IBaseMXMLItem) eventDatum.item);
							break;
	
						case DELETE:
							// do nothing
							break;
	
						default:
							afterOther((IBaseMXMLItem) eventDatum.item, eventDatum.type, eventDatum.subtype);
							break;
					}
					
					// A change to "currentState" on a nested component can change which of its own
					// children show, so its viewed state is refreshed.
					if (isCurrentStateProperty(eventDatum.item))
						reconsiderSubcomponentViewedState(eventDatum.item.getParentItem());
					
					assert sanityCheck();	// MUST COME AFTER POSTING NOTIFICATIONS
				}
				
				// Run after all items are handled, because adds and deletes in this event may
				// create, remove or rename the states the root is showing.
				reconsiderViewedState();
				// The selection is refreshed last, once the stateful tree fully reflects the base
				// change.
				selectionProvider.refreshFromBaseModel();
			} finally {
				endNotificationBatch();
			}
		}
		
		private boolean isIncludeInOrExcludeFromProperty(IDesignItem item)
		{
			if (item instanceof IMXMLProperty)
			{
				String propName = ((IMXMLProperty) item).getPropertyName();
				if (propName.equals("includeIn") || propName.equals("excludeFrom"))
					return true;
			}
			
			return false;
		}
		
		/**
		 * The base item is mutated in place.  However, its existence may change, because its
		 * include state may change.  It's the stateful parent's job to notice this and notify
		 * any interested listeners.
		 */
		private void reconsiderExistance(IBaseMXMLItem baseItem)
		{
			if (baseItem == null)
				return;
			
			SMXMLItem<?> sItem = base2stateful.get(baseItem);
			if (sItem == null)
				return;		// Not in the stateful model.  Not the parent's problem.
			
			SMXMLItem<?> sParent = sItem.getParent();
			if (sParent == null)
			{
				assert sItem == getRoot();
				return;
			}
			else
				reconsiderExistance(baseItem, sItem, sParent);
		}
		
		/**
		 * The guts of finding a parent stateful item and having it in turn notify any listeners
		 * for whom it is the parent.
		 * 
		 * We call this method when we know we have a non-null sParent.
		 */
		private void reconsiderExistance(IBaseMXMLItem baseItem, SMXMLItem<?> sItem, SMXMLItem<?> sParent)
		{
			// Nothing is shown or hidden under a parent that is itself hidden in the current
			// state.
			if (!sParent.ancestorExistsInCurrentState())
			{
				return;
			}
			
			// Is the item visible presently?
			boolean existsBefore = sItem.existsInCurrentState;
			
			// Is the new item visible now?
			// TODO: test the following on an item with overrides.
			boolean existsNow = false;
			// A parent with no viewed state has no states to filter by, so every child is visible.
			if (sParent.viewedState == null)
			{
				existsNow = true;
			}
			else
			{
				Set<String> allPossibleStates = new HashSet<String>();
				allPossibleStates.add(sParent.viewedState);
				// An item exists in the viewed state when its included states intersect the
				// single-element set holding that state. Example: viewed state "edit", included
				// states {"edit","view"} gives {"edit"}, so the item exists.
				existsNow = !baseItem.getIncludedStates(allPossibleStates).isEmpty();
			}

			if (!existsBefore && existsNow)
				sParent.includeChildAndNotify(sItem, true);
			else if (existsBefore && !existsNow)
				sParent.excludeChildAndNotify(sItem);
		}
		
		private boolean isCurrentStateProperty(IDesignItem item)
		{
			if (item instanceof IMXMLProperty &&
				((IMXMLProperty) item).getPropertyName().equals("currentState"))
				return true;
			return false;
		}
		
		private void reconsiderSubcomponentViewedState(IDesignItem maybeCustomComponent)
		{
			// Refresh the state of a custom component whose currentState changed
			if ((maybeCustomComponent instanceof IBaseComponentInstance))
			{
				SComponentInstance sComponent = (SComponentInstance) base2stateful.get(maybeCustomComponent);
				if (sComponent != null)
				{
					if (sComponent.hasDefinition())
						sComponent.refreshCustomComponentState();
				}
				else
				{
					assert STreeBuilder.alwaysIgnoreItem((IMXMLItem) maybeCustomComponent);
				}
			}
		}

		/**
		 * Figure out what if anything to do with the stateful viewedState by reconsidering the
		 * current set of states.
		 */
		private void reconsiderViewedState()
		{
			// Only a valid component root has states; anything else has no viewed state to
			// reconsider.
			if (!(root instanceof IComponentInstance) || !root.isValid())
				return;
			IBaseComponentInstance baseRoot = (IBaseComponentInstance) root.getBaseItem();
			
			// States existed before if the root had a viewed state.
			final boolean hadStatesBefore = root.viewedState != null;
			final boolean haveStatesNow = baseRoot.getStates().size() > 0;
			// The state that was being viewed no longer exists on the base root, e.g. viewed
			// "edit" but the base now has only "view".
			final boolean viewedStateDeleted = hadStatesBefore && (baseRoot.getState(root.viewedState) == null);

			// lastViewedState is not null only if we encountered a notification indicating that the
			// viewed state was renamed.  If the name changed, try to stay in the state with the new name.
			// Otherwise, if the viewed state disappeared, step back to the default state.
			if (lastViewedState != null)
			{
				if (root instanceof IStatefulComponentInstance)
				{
					String newViewedState = lastViewedState.getStateName();
					if (baseRoot.getState(newViewedState) != null)
						((IStatefulComponentInstance) root).setViewedState(newViewedState);
					else if (viewedStateDeleted)
						setRootToDefaultState();
					
					// Cleared in every case so a later event cannot reuse a stale rename.
					lastViewedState = null;
				}
			}
			// Otherwise jump back to the default state in two cases:
			// - The state we were in has been deleted; or,
			// - States appeared where there were none, or all states went away.
			else if (hadStatesBefore != haveStatesNow || viewedStateDeleted)
			{
				setRootToDefaultState();
			}
		}

		private void afterAdd(IBaseMXMLItem baseItem)
		{
			assert log("Adding base item:" + baseItem.toShortString());
			assert !isIncludeInOrExcludeFromProperty(baseItem);
			
			STreeBuilder treeBuilder = new STreeBuilder(SMXMLModel.this, baseItem);
			SMXMLItem<?> newItem = treeBuilder.getRoot();

			if (newItem == null)
			{
				// A null tree root means the builder filters this base item out, so it gets no
				// stateful counterpart.
				assert STreeBuilder.alwaysIgnoreItem(baseItem);
				return;
			}
			
			// A new base root replaces the whole stateful tree, so the map is rebuilt from the new
			// subtree instead of merged.
			if (baseItem.getModel().getRoot() == baseItem)
			{
				base2stateful.clear();
				base2stateful.putAll(treeBuilder.getItemMap());
				setRootAndPostNotify(newItem);
			}
			else
			{
				base2stateful.putAll(treeBuilder.getItemMap());
				addChildToTree(baseItem, newItem);
			}
		}

		/**
		 * The base item is still intact at this point, so we can still get at base item data.
		 */
		private void beforeDelete(IBaseMXMLItem baseItem)
		{
			assert log("Deleting base item:" + baseItem.toShortString());
			assert !isIncludeInOrExcludeFromProperty(baseItem);
			
			SMXMLItem<?> sItem = base2stateful.get(baseItem);
			if (sItem == null)
				return;

			if (baseItem.getModel().getRoot() == baseItem)
			{
				// For the root only a DELETE is announced here; the map and root are replaced when
				// the matching ADD of the new root arrives in afterAdd.
				changing(root, DesignModelEvent.Type.DELETE);
			}
			else
			{
				removeChildFromTree(baseItem, sItem);
				// The map entries are removed post-order so each child goes before its parent, and
				// unfiltered so hidden descendants are dropped too.
				sItem.visitUnfiltered(new IDesignModel.IDesignModelVisitor() {
					public void preVisit(IDesignItem item) {}
					public void postVisit(IDesignItem item)
					{
						base2stateful.remove(getBaseItem((IMXMLItem) item));
					}
				});
			}
		}
		
		private void beforeOther(IBaseMXMLItem baseItem, DesignModelEvent.Type type, int subType)
		{
			assert log("Forwarding event type " + type + " for base item " + baseItem.toShortString());
			assert !isIncludeInOrExcludeFromProperty(baseItem);
			
			SMXMLItem<?> stItem = base2stateful.get(baseItem);
			if (shouldForwardEvent(stItem, type, subType))
				changing(stItem, type, subType);
		}

		private void afterOther(IBaseMXMLItem baseItem, DesignModelEvent.Type type, int subType)
		{
			assert log("Forwarding event type " + type + " for base item " + baseItem.toShortString());
			assert !isIncludeInOrExcludeFromProperty(baseItem);
			
			SMXMLItem<?> stItem = base2stateful.get(baseItem);
			assert stItem != null || !baseItem.isValid() || STreeBuilder.alwaysIgnoreItem(baseItem);
			
			if (shouldForwardEvent(stItem, type, subType))
				changed(stItem, type, subType);
		}
		
		/**
		 * If the item was found in the stateful model and was in the current state, the event will forward.
		 */
		private boolean shouldForwardEvent(SMXMLItem<?> stItem, DesignModelEvent.Type type, int subType)
		{
			if (stItem == null || !stItem.ancestorExistsInCurrentState())
				return false;

			// We swallow this particular subtype event.
			if (subType == 1)
				return false;
			
			return true;
		}
		
		private void addChildToTree(IBaseMXMLItem baseItem, SMXMLItem<?> newItem)
		{
			IBaseMXMLItem baseParent = baseItem.getParent();
			SMXMLItem<?> sParent = base2stateful.get(baseParent);
			assert sParent != null;
			
			// The child goes in at the number of base siblings before it that have stateful
			// counterparts, so filtered-out base siblings do not shift the index.
			sParent.addChildRaw(getInsertionIndex(baseItem, baseParent), newItem);
			newItem.setParent(sParent);

			// Reconsider the existence of any item this one overrides in the viewed state
			if (sParent.viewedState != null)
			{
				IBaseMXMLItem baseOverriddenItem = ((IBaseMXMLItemPrivate) baseItem).getOverriddenItem(sParent.viewedState);
				reconsiderExistance(baseOverriddenItem);
			}
			
			// Decide whether the new item itself is visible in the viewed state
			reconsiderExistance(baseItem, newItem, sParent);
		}
		
		private void removeChildFromTree(IBaseMXMLItem baseItem, SMXMLItem<?> sItem)
		{
			SMXMLItem<?> sParent = base2stateful.get(baseItem.getParent());
			assert (sParent != null) && (sItem != null);
			assert sParent == sItem.getParent();
			
			// If we are hiding an existent item, show any hidden item instead.
			if (sParent.ancestorExistsInCurrentState())
			{
				// TODO: Can we predict when we will not need to prune here, to speed up deletion?
				if (sParent.getChildren().contains(sItem))
					sParent.excludeChildAndNotify(sItem);
				
				// If, after removing an item, there is a shadowed item in effect in the current state, make it visible
				String itemViewedState = sItem.viewedState;
				String parentViewedState = sParent.viewedState;
				// Only when the deleted item belonged to the state the parent is showing (both
				// null, or equal names) can its removal uncover an item it was overriding.
				if (itemViewedState == null && parentViewedState == null ||
					itemViewedState != null && itemViewedState.equals(parentViewedState))
				{
					IBaseMXMLItem baseOverriddenItem = ((IBaseMXMLItemPrivate) baseItem).getOverriddenItem(sParent.viewedState);
					if (baseOverriddenItem != null)
					{
						SMXMLItem<?> sOverriddenItem = base2stateful.get(baseOverriddenItem);
						if (sOverriddenItem != null)
							sParent.includeChildAndNotify(sOverriddenItem, true);
					}
				}
			}
			// The raw removal always happens, even under a hidden parent, so the tree never keeps
			// a child whose base item is gone.
			sParent.removeChildRaw(sItem);
		}
		
		private int getInsertionIndex(IBaseMXMLItem baseItem, IBaseMXMLItem baseParent)
		{
			// Counts only base siblings that appear as keys in base2stateful ahead of baseItem;
			// e.g. base siblings [a, ignored, b, new] with a and b mapped gives index 2.
			return ModelUtils.countPredecessorsInSet(baseParent.getChildren(), base2stateful.keySet(), baseItem);
		}
	}

	/**
	 * Waits until the base model's notification batch has ended, then rebuilds the stateful
	 * model and attaches the real base listeners.
	 */
	private class BootstrapBaseModelListener implements IDesignModelListener
	{
		public void modelAboutToBeChanged(DesignModelEvent event) {}
		public void modelChanged(DesignModelEvent event)
		{
			// Only act once the base batch has fully closed; a rebuild mid-batch would project a
			// half-edited base tree.
			if (!((IDesignModelPrivate) baseModel).inNotificationBatch())
			{
				// Rebuild before attaching the real listener so that listener never sees events
				// for a tree built from stale base data.
				buildFromBase();
				baseModel.removeModelListener(this);
				addBaseListeners();
			}
		}
	}
	
	/**
	 * @see #buildFromBase()
	 * @see #baseModel
	 */
	private void addBaseListeners()
	{
		realBaseModelListener = new MyBaseModelListener();
		// The base model is expected to hold the real listener only through this weak wrapper,
		// which keeps realBaseModelListener alive for as long as this model exists. Dropping the
		// field would let the listener be collected and stateful updates would silently stop.
		weakBaseModelListener = new WeakModelListener(realBaseModelListener, baseModel);
	}

	private MyBaseModelListener realBaseModelListener;
	
	private WeakModelListener weakBaseModelListener;

	
	////////////////////////////////////////////////////////////////////////////////////
	// 
	// Internal data members
	//
	
	/**
	 * The backing base model that we project onto.
	 */
	private IBaseMXMLModel baseModel;

	/**
	 * The root of the stateful model.
	 */
	private SMXMLItem<?> root;
	
	/**
	 * If non-null, the viewed state whose name is about to change in the base model.  Used to
	 * redirect the stateful model to the new state name once the change has happened.
	 */
	private IState lastViewedState = null;
	
	// Maps each base item to its stateful counterpart.
	private Map<IBaseMXMLItem, SMXMLItem<?>> base2stateful;

	private boolean isDead = false;
	
	/**
	 * Clients who want to be notified of state changes register themselves here.
	 */
	private List<IStateChangeListener> stateChangeListeners = new ArrayList<IStateChangeListener>();
	
	private StatefulSelectionProvider selectionProvider;
	
	
	////////////////////////////////////////////////////////////////////////////////////
	// 
	// Utility functions
	//
	
	private boolean log(String message)
	{
		if (doLog)
			System.out.println("SMXMLModel (" + hashCode() + "): " + message);
		return true;
	}
	private boolean doLog = false;

	private static boolean isPrivateData(IDesignItem item)
	{
		// An item is private data when it or any ancestor carries the MXML 2009 private tag name;
		// the climb stops at an item with no parent.
		if (item.getName().equals(privateTag))
			return true;
		item = item.getParentItem();
		if (item == null)
			return false;
		return (isPrivateData(item));
	}
	private static XMLName privateTag;

	/**
	 * Stop tracking the base model: stop the selection provider, invalidate the stateful tree
	 * and ignore further notifications.
	 */
	private void die()
	{
		assert root != null;
		selectionProvider.stopListening();
		// Marks the whole stateful tree invalid so clients still holding stateful items can tell
		// they are stale.
		root.setValid(false, 2);
		isDead = true;
	}
}
