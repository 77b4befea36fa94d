package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.mxmlmodel.AbstractMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.AddChild;
import com.adobe.flexbuilder.mxmlmodel.IAddChild;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstancePrivate;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IImmediateListener;
import com.adobe.flexbuilder.mxmlmodel.IItemRef;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItemPrivate;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IOverride;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.IRemoveChild;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.ITextProvider;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelPlugin;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.UserFeedbackCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.util.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Model implementation that provides views that support states.
 */
class StMXMLModel extends AbstractMXMLModel implements IStatefulMXMLModel
{
	public static final String attrName = "name";

	// The base model upon which this is built.
	private IMXMLModel myBaseModel;
	
	private ListenerList myStateChangeListeners = new ListenerList();
	
	// Root of our stateful tree
	private StComponentInstance myRoot;
	
	// Map from base items to the stateful items that correspond to them
	private HashMap myItemMap;
	
	// Listener on model
	private MyModelListener myModelListener;

	// Selection provider
	private MySelectionProvider mySelectionProvider;
	
	private boolean myIsReadyToDispose = false;

	private boolean myIsInvalid = false;
	
	/**
	 * Stateful models cannot be stacked. The base must be a plain model, and it gets a listener
	 * and a related-model link for this model's lifetime.
	 */
	StMXMLModel(IMXMLModel baseModel)
	{
		if (baseModel instanceof StMXMLModel)
			throw new IllegalArgumentException(
				"Can't construct a stateful MXMLModel from another stateful MXMLModel");
		myBaseModel = baseModel;
		
		myModelListener = new MyModelListener();
		myBaseModel.addModelListener(myModelListener);
		((IMXMLModelPrivate)myBaseModel).addRelatedModel(this);
		
		// Build internal structures
		buildBaseState();
		
		// Update to current state if model has one set
		if (myRoot != null)
		{
			IMXMLItem rootBase = myRoot.getBaseItem();
			if (rootBase instanceof IComponentInstance)
			{
				IComponentInstance modelRoot = (IComponentInstance)rootBase;
				String currentState =
					modelRoot.getPropertyStringValue("currentState");
				// A null or empty currentState leaves the tree in the base state.
				if (currentState != null && !currentState.equals(""))
				{
					myRoot.setViewedState(currentState);
				}
			}
		}
		
		// Records the starting validity so the first rebuild can detect a change.
		myIsInvalid = !baseModel.isValid();
	}

	public IMXMLModel getBaseModel()
	{
		return myBaseModel;
	}

	public void addStateChangeListener(IStateChangeListener listener)
	{
		myStateChangeListeners.add(listener);
	}
	
	public void removeStateChangeListener(IStateChangeListener listener)
	{
		myStateChangeListeners.remove(listener);
	}

	
	public void setTextProvider(ITextProvider textProvider)
	{
		throw new UnsupportedOperationException(
			"setTextProvider() not available for stateful MXML models");
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.AbstractMXMLModel#getTextProvider()
	 */
	public ITextProvider getTextProvider()
	{
		return myBaseModel.getTextProvider();
	}

	public void documentEvent(int deletedLength, int offset, String text)
	{
		throw new UnsupportedOperationException(
			"documentEvent() not available for stateful MXML models");
	}

	public IMXMLItem getRoot()
	{
		return myRoot;
	}

	HashMap getItemMap()
	{
		return myItemMap;
	}

	public void newRoot(XMLName name) throws ModelEditException
	{
		getBaseModel().newRoot(name);
	}
	
	public void addModelListener(IMXMLModelListener listener)
	{
		listeners.add(listener);		
	}

	public void removeModelListener(IMXMLModelListener listener)
	{
		listeners.remove(listener);		
		// dispose() only marks the model. The real teardown waits until the last model listener
		// has been removed.
		if (myIsReadyToDispose && listeners.size() == 0)
		{
			doDispose();
		}
	}

	/**
	 * The notification batch opens before the undo batch and closes after it, so the nesting stays
	 * symmetric.
	 */
	public void beginEditBatch()
	{
		beginNotificationBatch();
		((IMXMLModelPrivate)getBaseModel()).beginUndoBatch(this);
	}
	
	public void endEditBatch()
	{
		((IMXMLModelPrivate)getBaseModel()).endUndoBatch(this);
		endNotificationBatch();
	}

	public void beginEdit() throws ModelEditException
	{
		checkCanEdit();
		checkCanEditStatefulModel();
		((IMXMLModelPrivate)getBaseModel()).beginEdit(this);
	}
	
	public void endEdit()
	{
		((IMXMLModelPrivate)getBaseModel()).endEdit(this);
	}
	
	public ISelectionProvider getSelectionProvider()
	{
		if (mySelectionProvider == null)
			mySelectionProvider = new MySelectionProvider();
		return mySelectionProvider;
	}

	void checkCanEditStatefulModel()
		throws ModelEditException
	{
		if (!getBaseModel().isEditable())
			throw new ModelEditException("Model is read-only");

		// Edits must run on the SWT display thread. Any other thread gets
		// IllegalThreadStateException, not ModelEditException.
		if (Display.getDefault().getThread() != Thread.currentThread())
			throw new IllegalThreadStateException(
				"Stateful model edits must be called from the UI thread only");
		
		if (!(getRoot() instanceof IComponentInstance))
			throw new UnsupportedOperationException(
				"Can't edit stateful model if root isn't a component");

		if (!getBaseModel().getRoot().isValid())
			throw new ModelEditException("Item is not valid");
	}

	public IMXMLItem findItemByID(String id)
	{
		return ModelUtils.findItemByID(myRoot, id);
	}

	public Collection findElementsByName(XMLName name)
	{
		List result = new ArrayList();
		ModelUtils.findElementsByName(result, myRoot, name);
		return result;
	}

	/**
	 * Copy goes through a flattened model for the viewed state, because positions in the stateful
	 * tree are resolved there.
	 */
	public void copy(String[] xtra)
	{
		MXMLSelection selection =
			(MXMLSelection)getSelectionProvider().getSelection();

		// Don't support copy of insertion point
		if (selection.isInsertionPoint())
			return;
		
		// Don't copy if selection is empty
		if (selection.isEmpty())
			return;
		
		// Ensure the selection is sorted in document order
		selection = selection.sort();

		// Try to build the flattened equivalent of the current tree
		IMXMLModel flatModel =
			((IMXMLModelPrivate)getBaseModel()).getFlattenedModel((
				(StComponentInstance)getRoot()).getViewedState());

		// If that fails, we're stuck, unfortunately
		boolean same =
			ModelUtils.isEquivalent(flatModel.getRoot(), getRoot());
		assert same;
		if (!same)
			return;

		// Find the items in that model that correspond to those selected here
		List flatItems = new ArrayList();
		Iterator iter = selection.iterator();
		while (iter.hasNext())
		{
			StMXMLItem item = (StMXMLItem)iter.next();
			Object position = getPosition(item);
			IMXMLItem flatItem =
				((AbstractMXMLModel)flatModel).itemAt(position);
			assert ModelUtils.isEquivalent(item, flatItem);
			flatItems.add(flatItem);
		}
		
		// Call 'copy' in that model
		MXMLSelection flatSelection = new MXMLSelection(flatItems);
		if (!((IMXMLModelPrivate)flatModel).okToCopy(flatSelection))
			return;
		flatModel.getSelectionProvider().setSelection(flatSelection);
		flatModel.copy(xtra);
		
		// Tell the flat model that it's done
		flatModel.dispose();
	}

	public boolean isEditable()
	{
		return getBaseModel().isEditable();
	}

	public MXMLSelection findSelection(int startOffset, int endOffset)
	{
		throw new UnsupportedOperationException(
			"findSelection() not available for stateful MXML models");
	}

	public void visit(IMXMLModelVisitor visitor)
	{
		getRoot().visit(visitor);
	}

	public MXMLSelection calcSelection(TextSelection textSelection)
	{
		throw new UnsupportedOperationException(
			"calcSelection() not available for stateful MXML models");
	}

	/**
	 * If listeners remain, the work is deferred to removeModelListener.
	 */
	public void dispose()
	{
		myIsReadyToDispose = true;
		if (listeners.size() == 0)
			doDispose();
	}

	public void doDispose()
	{
		assert(myIsReadyToDispose && listeners.size() == 0);
		
		// Afterwards listeners is null, so no other method may run on this model.
		listeners.clear();
		listeners = null;
		
		if (mySelectionProvider != null)
			mySelectionProvider.dispose();
		mySelectionProvider = null;

		if (myRoot != null)
			myRoot.dispose();
		myRoot = null;
		
		// The base selection and model listeners are detached before the base reference is
		// dropped, because their dispose methods use myBaseModel.
		if (myModelListener != null)
			myModelListener.dispose();
		((IMXMLModelPrivate)myBaseModel).removeRelatedModel(this);
		myBaseModel = null;
		myModelListener = null;
		myItemMap = null;
		myStateChangeListeners = null;
	}

	// Refresh the selection based on the base model's current selection
	void refreshSelection()
	{
		ISelectionProvider baseSelectionProvider =
			myBaseModel.getSelectionProvider();
		((MySelectionProvider)getSelectionProvider()).selectionChanged(
			new SelectionChangedEvent(
				baseSelectionProvider,
				baseSelectionProvider.getSelection()));
	}

	private class MySelectionProvider
		implements ISelectionProvider,
			ISelectionChangedListener,
			IImmediateListener
	{
		ListenerList myListeners = new ListenerList();

		public MySelectionProvider()
		{
			myBaseModel.getSelectionProvider().addSelectionChangedListener(this);
		}
		
		public void dispose()
		{
			myBaseModel.getSelectionProvider().removeSelectionChangedListener(this);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
		 */
		public void addSelectionChangedListener(ISelectionChangedListener listener)
		{
			myListeners.add(listener);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
		 */
		public ISelection getSelection()
		{
			return convertBaseToStatefulSelection(
				myBaseModel.getSelectionProvider().getSelection());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
		 */
		public void removeSelectionChangedListener(
			ISelectionChangedListener listener)
		{
			myListeners.remove(listener);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
		 */
		public void setSelection(ISelection selection)
		{
			myBaseModel.getSelectionProvider().setSelection(
				convertStatefulToBaseSelection(selection));
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
		 */
		public void selectionChanged(SelectionChangedEvent event)
		{
			doSelectionChanged(event);
		}
		
		public void doSelectionChanged(SelectionChangedEvent event)
		{
			// Rebroadcast selection change event
			SelectionChangedEvent rebroadcastEvent =
				new SelectionChangedEvent(
					this,
					convertBaseToStatefulSelection(event.getSelection()));
			Object[] listeners = myListeners.getListeners();
			for (int lc = 0; lc < listeners.length; lc++)
			{
				((ISelectionChangedListener)listeners[lc])
					.selectionChanged(rebroadcastEvent);
			}
		}
		
		private ISelection convertBaseToStatefulSelection(ISelection selection)
		{
			return convertSelection(selection, true);
		}
		
		private ISelection convertStatefulToBaseSelection(ISelection selection)
		{
			return convertSelection(selection, false);
		}

		private boolean insertionPointInsideAllowed(IMXMLItem item)
		{
			// "Inside" insertions are only allowed directly in a
			// container instance
			return item instanceof IContainerInstance;
		}

		private IMXMLItem map(IMXMLItem item, boolean baseToStateful)
		{
			IMXMLItem mappedItem;
			if (baseToStateful)
			{
				mappedItem = (IMXMLItem)getItemMap().get(item);
				assert (mappedItem == null || mappedItem instanceof StMXMLItem);
			}
			else
			{
				assert(item instanceof StMXMLItem);
				mappedItem = ((StMXMLItem)item).getBaseItem();
			}
			return mappedItem;
		}

		// Basic conversion engine
		private ISelection convertSelection(
			ISelection selection,
			boolean baseToStateful)
		{
			ArrayList newSelItems = new ArrayList();
			MXMLSelection origSel = null;
			// Selections that are not structured convert to null.
			if (!(selection instanceof IStructuredSelection))
				return null;
			
			// Normalize the selection
			if (!(selection instanceof MXMLSelection))
			{
				selection =
					new MXMLSelection((IStructuredSelection)selection);
			}

			// Search selection elements for correspondences
			if (selection != null && selection instanceof MXMLSelection)
			{
				origSel = (MXMLSelection)selection; 
				Iterator iter = origSel.iterator();
				while (iter.hasNext())
				{
					IMXMLItem nextItem = (IMXMLItem)iter.next();
					IMXMLItem mappedItem = map(nextItem, baseToStateful);
					// Items with no counterpart are dropped. If none remain, the result is an
					// empty selection.
					if (mappedItem != null)
					{
						newSelItems.add(mappedItem);
					}
				}
			}
			
			// Create new selection
			if (newSelItems.size() == 0)
				return new MXMLSelection();
			else if (origSel != null &&
				origSel.size() == 1 &&
				origSel.isInsertionPoint() &&
				newSelItems.size() == 1 &&
				(origSel.getInsertionPointAfter() ||
					insertionPointInsideAllowed(
						(IMXMLItem)newSelItems.get(0))))
			{
				return new MXMLSelection(
					(IMXMLItem)newSelItems.get(0),
					origSel.getInsertionPointAfter());
			}
			else
			{
				MXMLSelection result = null;
				result = new MXMLSelection(newSelItems);
				IMXMLItem lastSelected =
					((MXMLSelection)selection).getLastSelectedItem();
				if (lastSelected != null)
				{
					// The last-selected item is mapped separately and may map to null.
					result.setLastSelectedItem(map(lastSelected, baseToStateful));
				}
				return result;
			}
		}
	}

	// IDs of the direct children of an item
	private static List getChildrenIds(IMXMLItem item)
	{
		List result = new ArrayList();
		Iterator iter = item.getChildren().iterator();
		while (iter.hasNext())
		{
			String id = ((IMXMLItem)iter.next()).getID();
			if (id != null && !id.equals(""))
				result.add(id);
		}
		return result;
	}

	private class StModelMoveInserter extends StModelItemInserter
	{
		public boolean insertItem(IMXMLItem item, String text)
			throws ModelEditException
		{
			if (!ModelUtils.canHaveID(item))
			{
				assert(false);
				throw new ModelEditException(
					"Unable to assign an ID to this kind of item.");
			}
			getBaseModel().beginEditBatch();
			try
			{
				IState currentState = getCurrentRootState();
				IMXMLItem baseItem = ((StMXMLItem)item).getBaseItem();
				IMXMLItem parent = position.parent();
				IMXMLItem before = position.afterItem();
				IMXMLItem baseParent = ((StMXMLItem)parent).getBaseItem();
				// An item defined inside the current state's own overrides can be moved in the
				// base model. Items from the base or an inherited state can only be moved by
				// overrides.
				if (currentState.isAncestorOf(baseItem))
				{
					// The item is defined within the current state
					IMXMLItem originalParent = baseItem.getParent();
					boolean gotMoved = false;
					if (currentState.isAncestorOf(baseParent))
					{
						// A direct base move is only valid when the base parent's ID-bearing
						// children match the stateful parent's. Otherwise the stateful order
						// differs, and an AddChild/RemoveChild pair is used instead.
						if (getChildrenIds(baseParent).equals(getChildrenIds(parent)))
						{
							getBaseModel().moveSelection(
								new MXMLSelection(baseItem),
								toBasePosition(position));
							gotMoved = true;
						}
						else
						{
							insertMoveOverrides(item, parent, currentState, before);
						}
					}
					else
					{
						// The parent is outside the current state, so a new AddChild is created
						// and the base item is moved into its target definition.
						IAddChild addChild =
							insertAddChild((StMXMLItem)parent, currentState, before);
						IProperty targetFactory = addChild.createEmptyTargetDefinition();
						IModelPosition position2 = targetFactory.getPosition(2);
						getBaseModel().moveSelection(
							new MXMLSelection(baseItem),
							position2);
						gotMoved = true;
					}

					// Remove an AddChild whose target definition was moved away
					if (gotMoved && AddChild.isTargetDefinitionProperty(originalParent))
					{
						IAddChild originalAddChild = (IAddChild)originalParent.getParent();
						assert originalAddChild.getTargetDefinition() == null;
						originalAddChild.remove();
					}
				}
				else
				{
					insertMoveOverrides(item, parent, currentState, before);
				}
			}
			finally
			{
				getBaseModel().endEditBatch();
			}
			return true;
		}

		/**
		 * The item is hidden where it was with a RemoveChild, then shown at the new place with an
		 * AddChild, both in the current state.
		 */
		private void insertMoveOverrides(
			IMXMLItem item,
			IMXMLItem parent,
			IState currentState,
			IMXMLItem before)
			throws ModelEditException
		{
			IRemoveChild removeChild =
				(IRemoveChild)currentState.newOverride("RemoveChild");
			removeChild.getTarget().setItem(item);
			IAddChild addChild =
				insertAddChild((StMXMLItem)parent, currentState, before);
			addChild.getTarget().setItem(item);
		}
	}

	public void moveSelection(MXMLSelection selection, IModelPosition position)
		throws ModelEditException
	{
		// beginEdit is paired with endEdit, and beginEditBatch with endEditBatch, through nested
		// finally blocks, even on the early returns above.
		beginEdit();
		try
		{
			beginEditBatch();
			IMXMLModelPrivate.IMoveCallback fixer =
				new MoveFixerUpper(getBaseModel(), getCurrentRootState());
			try
			{
				// In the base state, move the base items directly
				if (getCurrentRootState() == null)
				{
					List baseItems = new ArrayList();
					Iterator iter = selection.iterator();
					while (iter.hasNext())
						baseItems.add(((StMXMLItem)iter.next()).getBaseItem());
					selection = new MXMLSelection(baseItems);
					position =
						((StMXMLItem)position.item()).getBaseItem().getPosition(
							position.relationship());
					((IMXMLModelPrivate)getBaseModel()).moveSelection(
						selection, position, fixer);
					return;
				}

				// An empty sorted list means there is nothing to move. The finally blocks still
				// close the batch and the edit.
				List sortedItems = prepareForMove(selection, position);
				if (sortedItems.size() == 0)
					return;
				fixer.before(sortedItems);
				ItemInserter itemInserter = new StModelMoveInserter();
				itemInserter.setup(position, 4);
				Iterator iter = sortedItems.iterator();
				while (iter.hasNext())
				{
					IMXMLItem item = (IMXMLItem)iter.next();
					itemInserter.insert(item, null);
				}
				itemInserter.finish();
				fixer.after();
				sanityCheck();
			}
			finally
			{
				endEditBatch();
			}
		}
		finally
		{
			endEdit();
		}
	}

	private void buildBaseState()
	{
		// Construct the initial stateful tree
		IMXMLItem modelRoot = myBaseModel.getRoot();
		if (modelRoot != null)
		{
			StTreeBuilder builder = new StTreeBuilder(this);
			builder.buildFromItem(modelRoot);
			IMXMLItem stRoot = builder.getRoot();
			if (!(stRoot instanceof StComponentInstance))
			{
				assert(false);
			}
			else
			{
				myRoot = (StComponentInstance)stRoot;
				myItemMap = builder.getItemMap();
			}
		}		
	}

	private class MyModelListener
		implements IMXMLModelListener, IImmediateListener
	{
		// Last state possibly being changed.
		IState lastState = null;
		
		/**
		 * Runs before the base model changes. It records a state whose name property currently
		 * equals the viewed state, so that after a rename the rebuild follows the new name rather
		 * than falling back.
		 */
		public void modelAboutToBeChanged(MXMLModelEvent event)
		{
			MXMLModelEvent.ItemEvent[] items = event.getItems();
			for (int lc = 0; lc < items.length; lc++)
			{
				// Find state renamings that are going to change the current
				// state of the tree so we can tweak the rebuild logic.
				if (items[lc].type == 3 &&
					items[lc].item instanceof IProperty)
				{
					IProperty property = (IProperty)items[lc].item;
					if (property.getName().getName().equals(attrName) &&
						property.getParent() instanceof IState)
					{
						// This is compared against the old value, which is still readable before
						// the change.
						if (property.getStringValue().equals(
								myRoot.getViewedState()))
						{
							lastState = (IState)property.getParent();
						}
					}
				}				
			}
		}
		
		public void modelChanged(MXMLModelEvent event)
	    {
	    	// Ignore events that consist only of definition updates.
			MXMLModelEvent.ItemEvent[] items = event.getItems();
			// With an empty items array this stays true and the event is ignored.
			boolean defnUpdatesOnly = true;
			for (int lc = 0; lc < items.length; lc++)
			{
				if (items[lc].type == 3 &&
					items[lc].subtype == 1)
				{
					;
				}
				else
				{
					defnUpdatesOnly = false;
					break;
				}
			}
			if (defnUpdatesOnly)
				return;
			
	    	// Build a list of changed base items from the event
	    	List modifiedBaseItems = new ArrayList();
	    	List invalidBaseItems = new ArrayList();
			for (int lc = 0; lc < items.length; lc++)
			{
				// For a property on a SetProperty tag, the tag itself is also marked modified so
				// that its stateful node is refreshed.
				if (items[lc].type == 3 &&
					items[lc].subtype != 1)
				{
					modifiedBaseItems.add(items[lc].item);
					if (items[lc].item instanceof IProperty)
					{
						IProperty property = (IProperty)items[lc].item;
						// Handle case where it's an attribute on a SetProperty tag
						if (property.getParent() instanceof ISetProperty)
							modifiedBaseItems.add(property.getParent());
					}
				}
				else if (items[lc].type == 6)
				{
					invalidBaseItems.add(items[lc].item);
				}
			}
			
			// Rebuild the tree starting with the root
			if (myRoot != null)
			{
				String viewedState;
				if (lastState != null)
				{
					viewedState = lastState.getStateName();
				}
				else
				{
					viewedState = myRoot.getViewedState();
					// If the viewed state no longer exists in the base root, the rebuild falls
					// back to the null state.
					if (viewedState != null &&
						((IComponentInstance)myBaseModel.getRoot()).getState(viewedState) == null)
						viewedState = null;
				}
				rebuildToState(
					viewedState,
					modifiedBaseItems,
					invalidBaseItems);
			}
			// lastState only applies to the one change that was announced, so it is cleared even
			// when there is no root.
			lastState = null;
	    }
		
		public void dispose()
		{
			myBaseModel.removeModelListener(this);
		}
	}

	void notifyStateChange(StComponentInstance instance, String oldState, String newState)
	{
		// Listeners are re-read on each pass. The newState argument is not passed on.
		for (int lc = 0; lc < myStateChangeListeners.size(); lc++)
		{
			assert myStateChangeListeners.getListeners()[lc] instanceof IStateChangeListener;
			((IStateChangeListener)myStateChangeListeners.getListeners()[lc])
				.stateChanged(instance, oldState);
		}
	}

	public String generateAutoNumberedValue(String attrName, String autoValuePrefix)
	{
		return ModelUtils.generateAutoNumberedValue(this, attrName, autoValuePrefix);
	}

	void beginInternalEditBatch()
	{
		beginNotificationBatch();
	}

	void endInternalEditBatch()
	{
		endNotificationBatch();
	}

	/**
	 * Every notification refreshes custom components and ends the root's edit, after super has
	 * notified listeners.
	 */
	protected void notifyChanged(MXMLModelEvent modelEvent)
	{
		if (MXMLModelPlugin.isDumpStateDebugInfo())
			System.out.println("Stateful event: " + modelEvent.dump());
		super.notifyChanged(modelEvent);
		refreshCustomComponents();
		myRoot.notifyEditEnded();
	}

	void refreshCustomComponents()
	{
		visit(new IMXMLModelVisitor() {
			public void preVisit(IMXMLItem item)
			{
			}
			public void postVisit(IMXMLItem item)
			{
				if (item instanceof StComponentInstance)
					((StComponentInstance)item).refreshCustomComponentState();
			}
		});
	}

	/**
	 * relativeToSel must be an insertion point. An "after" insertion under a root with no stateful
	 * parent does nothing.
	 */
	void internalInsert(StMXMLItem stChild, MXMLSelection relativeToSel, boolean notify)
	{
		if (!relativeToSel.isInsertionPoint())
		{
			assert(false);
		}
		else
		{
			StMXMLItem item = (StMXMLItem)relativeToSel.getInsertionPointItem();
			if (relativeToSel.getInsertionPointAfter())
			{
				IMXMLItem parent = item.getStatefulParent();
				if (parent != null)
					item.getStatefulParent().internalAddChild(stChild, item, notify);
			}
			else
			{
				item.internalAddChild(stChild, null, notify);
			}
		}
	}

	/**
	 * Morph the tree so that it matches the model corresponding
	 * to the indicated state.
	 */
	void rebuildToState(
		String stateName,
		List modifiedBaseItems)
	{
		rebuildToState(stateName, modifiedBaseItems, null);
	}
	
	void rebuildToState(
		String stateName,
		List modifiedBaseItems,
		List invalidBaseItems)
	{
		if (MXMLModelPlugin.isDumpStateDebugInfo())
		{
			System.out.println("Rebuilding to state " + stateName +
				" -- tree before rebuild:");
			System.out.println(ModelUtils.dumpTreeByShortString(myRoot));
			System.out.flush();
		}
		
		// Turn off notifications
		setNotificationsEnabled(false);
		// Save the live tree and map, then clear them so buildBaseState() builds the target tree
		// into the fields. They are swapped back before any diffing, so listeners only ever see
		// the original tree as the current one.
		StComponentInstance origRoot = myRoot;
		HashMap origItemMap = myItemMap;
		myRoot = null;
		myItemMap = null;
		
		// Rebuild from scratch
		buildBaseState();
		if (myRoot != null)
			myRoot.changeToStateFromRoot(stateName, null);
		// newRoot and newItemMap describe the desired tree. myRoot and myItemMap hold the old tree
		// until the morph ends.
		StComponentInstance newRoot = myRoot;
		HashMap newItemMap = myItemMap;
		myRoot = origRoot;
		myItemMap = origItemMap;

		// Get set of items that represent the new tree. 
		List newItems = getNewItemList(newRoot);

		// Get items that were in the old tree that aren't in the new one
		List itemsToDelete = getItemsToDelete(newItemMap);
		
		// Determine changes to tree.  The approach here is to create batches
		// of deletes, adds, and moves that lead to the desired final
		// state.
		MXMLModelEvent batchEvent =
			calcTreeMorphEvent(
				modifiedBaseItems,
				invalidBaseItems,
				newRoot,
				newItemMap,
				itemsToDelete,
				newItems);
		// changing() and changed() are only sent for a non-empty batch. Notifications are switched
		// on just around each send, so the internal rebuild edits stay silent.
		if (batchEvent.getItems().length > 0)
		{
			// Tell everyone what's about to change
			setNotificationsEnabled(true);
			changing(batchEvent);
			setNotificationsEnabled(false);
		}
		
		// Morph the old tree into the new tree by removing nodes from the
		// old tree and attaching them properly into the new tree.
		IMXMLItem newRootItem =
			morphTreeFrom(newRoot, newItems, newItemMap, itemsToDelete);
		myRoot = (StComponentInstance)newRootItem;
		myItemMap = newItemMap;
		
		// Check for consistency.  This method really ought to always succeed.
		assert(isConsistent());
		
		// Get the tree into the right state if it isn't there already.
		myRoot.setViewedState(stateName, false, null, false);

		// Re-enable notifications
		setNotificationsEnabled(true);
		if (batchEvent.getItems().length > 0)
			changed(batchEvent);

		if (MXMLModelPlugin.isDumpStateDebugInfo())
		{
			System.out.println("Tree morph event:");
			System.out.println(batchEvent.dump());
			System.out.println("New tree after rebuild finished:");
			System.out.println(ModelUtils.dumpTreeByShortString(myRoot));
			System.out.flush();
		}
		
		// Update selection since selection may have become stale.
		refreshSelection();		
	}

	private List getNewItemList(StMXMLItem newRoot)
	{
		final List newItems = new ArrayList();
		newRoot.visit(new IMXMLModelVisitor() {
			public void preVisit(IMXMLItem item)
			{
				newItems.add(item);
			}
			public void postVisit(IMXMLItem item)
			{
			}
		});
		return newItems;
	}

	private List getItemsToDelete(final HashMap newItemMap)
	{
		final List deletedItems = new ArrayList();
		myRoot.visit(new IMXMLModelVisitor() {
			public void preVisit(IMXMLItem item)
			{
				if (!newItemMap.containsKey(((StMXMLItem)item).getBaseItem()))
					deletedItems.add(item);
			}
			public void postVisit(IMXMLItem item)
			{
			}
		});
		return deletedItems;
	}

	private MXMLModelEvent calcTreeMorphEvent(
		List modifiedBaseItems,
		List invalidBaseItems,
		StMXMLItem newRoot,
		HashMap newItemMap,
		List itemsToDelete,
		List newItems)
	{
		MXMLModelEvent batchEvent = new MXMLModelEvent(this);
		
		// Get the items to reparent.  This won't be a list of all items that have moved -
		// only that set that are needed in order to reparent correctly
		List itemsToReparent = new ArrayList();
		List newTreeReparentedItems = new ArrayList();
		List itemsToAdd = new ArrayList();
		List itemsToModify = new ArrayList();
		Iterator newItemIter = newItems.iterator();
		while (newItemIter.hasNext())
		{
			StMXMLItem newItem = (StMXMLItem)newItemIter.next();
			
			// Find old tree node
			StMXMLItem oldItem =
				(StMXMLItem)myItemMap.get(newItem.getBaseItem());

			// If this item can't be found, it doesn't represent an existing
			// node, so it must be an add.
			if (oldItem == null)
			{
				itemsToAdd.add(newItem);
				continue;
			}

			StMXMLItem oldItemParent = (StMXMLItem)oldItem.getParent();
			StMXMLItem newItemParent = (StMXMLItem)newItem.getParent();
			if (safeGetBaseItem(oldItemParent) !=
				safeGetBaseItem(newItemParent))
			{
				itemsToReparent.add(oldItem);
				newTreeReparentedItems.add(newItem);
			}

			if (modifiedBaseItems != null && modifiedBaseItems.contains(oldItem.getBaseItem()))
			{
				itemsToModify.add(oldItem);
			}
		}
		
		// Get list of nodes whose remaining children differ between
		// the old and new trees, ignoring deleted, added and reparented items.
		List itemsToRethink = new ArrayList();
		newItemIter = newItems.iterator();
		while (newItemIter.hasNext())
		{
			StMXMLItem newItem = (StMXMLItem)newItemIter.next();
			
			// Find old tree node
			StMXMLItem oldItem =
				(StMXMLItem)myItemMap.get(newItem.getBaseItem());
			if (oldItem == null)
				continue;
			
			// Process children of node in old and new trees
			List newItemChildren = newItem.getChildren();
			List oldItemChildren = oldItem.getChildren();
			int newChildPos = 0;
			int oldChildPos = 0;
			boolean different = false;
			oldChildPos =
				skipItemsInLists(
					oldItemChildren,
					oldChildPos,
					itemsToDelete,
					itemsToReparent);
			newChildPos =
				skipItemsInLists(
					newItemChildren,
					newChildPos,
					itemsToAdd,
					newTreeReparentedItems);
			while (oldChildPos < oldItemChildren.size() &&
				   newChildPos < newItemChildren.size())
			{
				if ((oldChildPos == oldItemChildren.size() &&
						newChildPos < newItemChildren.size()) ||
					(oldChildPos < oldItemChildren.size() &&
						newChildPos == newItemChildren.size()))
				{
					different = true;
					break;
				}
				
				if (oldChildPos < oldItemChildren.size() &&
					newChildPos < newItemChildren.size() &&
					((StMXMLItem)oldItemChildren.get(oldChildPos)).getBaseItem() !=
					((StMXMLItem)newItemChildren.get(newChildPos)).getBaseItem())
				{
					different = true;
					break;
				}
				
				oldChildPos++;
				newChildPos++;
				oldChildPos =
					skipItemsInLists(
						oldItemChildren,
						oldChildPos,
						itemsToDelete,
						itemsToReparent);
				newChildPos =
					skipItemsInLists(
						newItemChildren,
						newChildPos,
						itemsToAdd,
						newTreeReparentedItems);
			}
			// Leftover children on either side after the scan also count as a difference. For
			// example, old [a, b] and new [a] leaves b unmatched.
			if (oldChildPos < oldItemChildren.size() ||
				newChildPos < newItemChildren.size())
			{
				different = true;
			}

			if (different)
				itemsToRethink.add(oldItem);
		}

		// Candidates for moves: reparented items plus the non-property,
		// non-deleted children of the items found above
		List itemsToMaybeMove = new ArrayList();
		itemsToMaybeMove.addAll(itemsToReparent);
		for (int lc = 0; lc < itemsToRethink.size(); lc++)
		{
			IMXMLItem rethinkItem = (IMXMLItem)itemsToRethink.get(lc);
			Iterator childIt = rethinkItem.getChildren().iterator();
			while (childIt.hasNext())
			{
				IMXMLItem child = (IMXMLItem)childIt.next();
				if (!(child instanceof IProperty) && !itemsToDelete.contains(child))
					itemsToMaybeMove.add(child);
			}
		}

		// Get list of actual moves to perform, and list of moves to
		// perform as delete/add pairs (since a removal is implied
		// by some ancestor deletion or a whole new node added)
		List itemsToDeleteAndAdd = new ArrayList();
		List itemsToMove = new ArrayList();
		// A candidate becomes a delete/add pair instead of a move when an ancestor is deleted,
		// another candidate is its ancestor, or its new counterpart lies under an added item. In
		// those cases the ancestor's event already implies the removal.
		Iterator maybeMoveIt = itemsToMaybeMove.iterator();
		while (maybeMoveIt.hasNext())
		{
			StMXMLItem oldMoveItem = (StMXMLItem)maybeMoveIt.next();
			StMXMLItem newMoveItem = (StMXMLItem)newItemMap.get(oldMoveItem.getBaseItem());
			if (containsAncestor(itemsToDelete, oldMoveItem, true) ||
				containsAncestor(itemsToMaybeMove, oldMoveItem, false) ||
				(newMoveItem != null &&
				 containsAncestor(itemsToAdd, newMoveItem, true)))
			{
				itemsToDeleteAndAdd.add(oldMoveItem);
			}
			else
			{
				itemsToMove.add(oldMoveItem);
			}
		}
		
		// Now we have the following list of adds/deletes/modifies/moves/etc.
		// Remove items from the delete and add lists whose ancestors
		// already appear in the same list.
		List deleteEventItems = new ArrayList();
		deleteEventItems.addAll(itemsToDelete);
		deleteEventItems.addAll(itemsToDeleteAndAdd);
		Iterator deleteIt = deleteEventItems.iterator();
		while (deleteIt.hasNext())
		{
			IMXMLItem deleteItem = (IMXMLItem)deleteIt.next();
			if (containsAncestor(deleteEventItems, deleteItem, false))
				deleteIt.remove();
		}
		// For add case, ancestry is checked in the new tree.
		List addEventItems = new ArrayList();
		addEventItems.addAll(itemsToAdd);
		addEventItems.addAll(itemsToDeleteAndAdd);
		Iterator addIt = addEventItems.iterator();
		while (addIt.hasNext())
		{
			StMXMLItem addItem = (StMXMLItem)addIt.next();
			if (containsAncestorInNewTree(addEventItems,
				addItem, newRoot, newItemMap, false))
			{
				addIt.remove();
			}
		}
		
		// Perform some basic invalid state processing.
		{
			// If we were not invalid from the beginning
			// and invalid related model items were found,
			// we're invalid now.
			boolean wasInvalid = myIsInvalid;
			if (!myIsInvalid &&
				invalidBaseItems != null &&
				invalidBaseItems.size() > 0)
			{
				myIsInvalid = true;
			}
			// If invalid, verify against the model's own validity.
			if (myIsInvalid)
			{
				myIsInvalid = !isValid();
			}
			assert myIsInvalid == !isValid();

			// Update the state and fire an event.
			if (myIsInvalid && !wasInvalid)
			{
				batchEvent.add(
					(IMXMLItem)getRootAfterEdit(newRoot),
					6);
			}
			else if (!myIsInvalid && wasInvalid)
			{
				batchEvent.add(
					(IMXMLItem)getRootAfterEdit(newRoot),
					5);
			}		
		}

		
		// Add remaining set of events to describe to the world what's
		// about to happen to the tree.
		addItems(batchEvent, deleteEventItems, 2);
		addItems(batchEvent, addEventItems, 1);
		addItems(batchEvent, itemsToMove, 4);
		addItems(batchEvent, itemsToModify, 3);

		return batchEvent;
	}
	
	/**
	 * Returns root in the stateful tree after edit is done.
	 * This is identified by looking for root node in base model
	 * and seeing if root node is the same in current tree.
	 */
	private IMXMLItem getRootAfterEdit(StMXMLItem newRoot)
	{
		// The root keeps the old node when both trees share a base root, because morphTreeFrom
		// reuses that old node. Otherwise the new root is the one that survives.
		if (newRoot.getBaseItem() == ((StMXMLItem)getRoot()).getBaseItem())
		{
			return getRoot();
		}
		else
		{
			return newRoot;
		}
	}

	private boolean containsAncestor(Collection possibleAncestors, IMXMLItem item,
		boolean checkForSameItem)
	{
		Iterator it = possibleAncestors.iterator();
		while (it.hasNext())
		{
			IMXMLItem possibleAncestor = (IMXMLItem)it.next();
			if (checkForSameItem && possibleAncestor == item)
				return true;
			if (possibleAncestor.isAncestorOf(item))
				return true;
		}
		return false;
	}

	private boolean containsAncestorInNewTree(Collection possibleAncestors, IMXMLItem item,
		IMXMLItem newRoot, HashMap newItemMap, boolean checkForSameItem)
	{
		// Try to get item's counterpart in new tree
		// (even if it is the root)
		if (item != newRoot &&
			!newRoot.isAncestorOf(item))
		{
			item = (IMXMLItem)newItemMap.get(((StMXMLItem)item).getBaseItem());
			if (item == null)
				return false;
		}
		Iterator it = possibleAncestors.iterator();
		while (it.hasNext())
		{
			IMXMLItem possibleAncestor = (IMXMLItem)it.next();
			// Try to find ancestor's counterpart in new tree
			if (possibleAncestor != newRoot &&
				!newRoot.isAncestorOf(possibleAncestor))
			{
				possibleAncestor = (IMXMLItem)newItemMap.get(((StMXMLItem)possibleAncestor).getBaseItem());
				if (possibleAncestor == null)
					continue;
			}
			// Check to see if same relationship appears in
			// new tree
			if (checkForSameItem && possibleAncestor == item)
				return true;
			if (possibleAncestor.isAncestorOf(item))
				return true;
		}
		return false;
	}

	private void addItems(MXMLModelEvent event, Collection items, int type)
	{
		Iterator it = items.iterator();
		while (it.hasNext())
		{
			event.add((IMXMLItem)it.next(), type);
		}
	}
	
	/**
	 * Returns the first index at or after pos whose item is in neither skip list, or list.size()
	 * if there is none.
	 */
	private int skipItemsInLists(List list, int pos, List skipList1, List skipList2)
	{
		while (pos < list.size() &&
			(skipList1.contains(list.get(pos)) ||
			 skipList2.contains(list.get(pos))))
		{
			pos++;
		}
		return pos;
	}

	private StMXMLItem morphTreeFrom(
		StMXMLItem newRoot,
		List newItems,
		HashMap newItemMap,
		List deletedItems)
	{
		// For each item in the new tree, fixup the old tree so that
		// it corresponds.  Manage the old root and the new root so that
		// they match.
		Iterator newItemIter = newItems.iterator();
		while (newItemIter.hasNext())
		{
			StMXMLItem newItem = (StMXMLItem)newItemIter.next();
			
			// Find old tree node
			StMXMLItem oldItem =
				(StMXMLItem)myItemMap.get(newItem.getBaseItem());
			// If it isn't found, the new node stays as it is
			if (oldItem == null)
				continue;

			// Remove node from old tree
			oldItem.internalRemove(false);
			
			// Set it in the new tree
			StMXMLItem newItemParent = (StMXMLItem)newItem.getParent();
			if (newItemParent == null)
			{
				newRoot = oldItem;
			}
			else
			{
				StMXMLItem newItemSib = (StMXMLItem)newItem.getPrevSibling();
				// Insert the old node after the new node's previous sibling, then drop the new
				// node. Sibling order therefore comes from the new tree.
				newItemParent.internalAddChild(oldItem, newItemSib, false);
				newItem.internalRemove(false);
			}
			
			// Remove all children of old node since we're about to
			// reparent all of them in the next step, anyway.
			oldItem.internalRemoveChildren(false);
			
			// Add new children into old node.
			// Note that we make a copy of the children list
			// because we'll be deleting nodes along the way.
			List newItemChildren = new ArrayList(newItem.getChildren());
			StMXMLItem prevChild = null;
			for (int lc = 0; lc < newItemChildren.size(); lc++)
			{
				StMXMLItem newItemChild =
					(StMXMLItem)newItemChildren.get(lc);
				newItemChild.internalRemove(false);
				oldItem.internalAddChild(newItemChild, prevChild, false);
				prevChild = newItemChild;
			}
			assert(newItem.getChildren().size() == 0);

			// Update old node in map to reflect this change
			newItemMap.put(oldItem.getBaseItem(), oldItem); 

			// Remove item from new tree.
			newItem.dispose();
		}
		
		// Remove deleted items from old tree and dispose of them
		assert(deletedItemsConsistent(deletedItems));
		Iterator deletedItemsIter = deletedItems.iterator();
		while (deletedItemsIter.hasNext())
		{
			StMXMLItem deletedItem = (StMXMLItem)deletedItemsIter.next();
			deletedItem.internalRemove(false);
			deletedItem.dispose();
		}
		return newRoot;
	}

	boolean deletedItemsConsistent(List itemsToDelete)
	{
		// Every child of a deleted item must also be in the
		// deleted items list.
		Iterator it = itemsToDelete.iterator();
		while (it.hasNext())
		{
			IMXMLItem item = (IMXMLItem)it.next();
			if (item.hasChildren())
			{
				Iterator childIt = item.getChildren().iterator();
				while (childIt.hasNext())
				{
					if (!itemsToDelete.contains(childIt.next()))
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Ensure self is consistent.
	 */
	boolean isConsistent()
	{
		// Attributes checked:
		// -- All mapped items represent items in tree
		// -- Base items of tree items are not disposed
		// -- Self consistent with respect to root and parent/child relationships

		if (myRoot == null)
			return true;
		
		// Check that all items in mapped items list are in tree
		HashSet mappedNodes = new HashSet();
		Iterator mappedNodeIter = myItemMap.values().iterator();
		while (mappedNodeIter.hasNext())
			mappedNodes.add(mappedNodeIter.next());
		// Every mapped node must be visited exactly once. Any node left over means the map points
		// outside the tree.
		ConsistencyChecker checker = new ConsistencyChecker(mappedNodes);
		myRoot.visit(checker);
		if (!mappedNodes.isEmpty())
			return fail();
		
		// Check other consistency characteristics previously computed
		return checker.isConsistent();
	}
	
	static private boolean fail()
	{
		return false;
	}
	
	private class ConsistencyChecker
		implements IMXMLModelVisitor
	{
		private boolean myIsConsistent;
		private HashSet myMappedNodes;
		
		public ConsistencyChecker(HashSet mappedNodes)
		{
			myMappedNodes = mappedNodes;
			myIsConsistent = true;
		}
		
		public boolean isConsistent()
		{
			return myIsConsistent;
		}
		
		public void preVisit(IMXMLItem item)
		{
			if (!(item instanceof StMXMLItem))
			{
				myIsConsistent = fail();
			}
			else
			{
				if (((IMXMLItemPrivate)(((StMXMLItem)item).getBaseItem())).isDisposed())
					myIsConsistent = fail();
			}

			// Check root consistency
			if (item == myRoot && item.getParent() != null)
				myIsConsistent = fail();
			
			// Check child consistency
			Iterator children = item.getChildren().iterator();
			while (children.hasNext())
			{
				StMXMLItem child = (StMXMLItem)children.next();
				if (child.getParent() != item)
					myIsConsistent = fail();
			}
			
			// Check hashed items have been accounted for
			if (myMappedNodes.contains(item))
				myMappedNodes.remove(item);
			else
				myIsConsistent = fail();
		}
		
		public void postVisit(IMXMLItem item)
		{
		}
	}

	private IMXMLItem safeGetBaseItem(IMXMLItem item)
	{
		if (item != null)
			return ((StMXMLItem)item).getBaseItem();
		else
			return null;
	}
	
	///////// Pass-throughs to the base model.
	public void prune() throws ModelEditException
	{
		myBaseModel.prune();
	}
	
	public void release()
	{
	}
	
	public IComponentInstance newComponentInstance(XMLName name, MXMLSelection where, int parts)
		throws ModelEditException
	{
		if (where == null || where.isEmpty())
			where = new MXMLSelection(getRoot());
		IModelPosition position = where.getPosition();
		return newComponentInstance(name, parts, position);
	}

	protected ItemInserter getItemInserter()
	{
		return new StModelItemInserter();
	}
	
	private static class TreeContainsVisitor
		implements IMXMLModelVisitor
	{
		private String searchID;

		public void preVisit(IMXMLItem item)
		{            
		}

		public void postVisit(IMXMLItem item)
		{
			String id = item.getID();
			if (id != null && id.equals(searchID))
				found = true;
		}
		
		public TreeContainsVisitor(String id)
		{
			searchID = id;
		}
		
		public boolean found = false;
	};
	/**
	 * Matching is by ID, so items with a null or empty ID are never found.
	 */
	private boolean treeContains(IMXMLItem root, IMXMLItem item)
	{
		// Ignore nil or unidentified items
		if (item == null)
			return false;
		String id = item.getID();
		if (id == null || id.equals(""))
			return false;

		// Search for ID
		TreeContainsVisitor visitor = new TreeContainsVisitor(id);
		root.visit(visitor);
		return visitor.found;
	}
	
	private boolean arrayContains(IArray array, IMXMLItem item)
	{
		Iterator iter = array.iterator();
		while (iter.hasNext())
		{
			if (iter.next() == item)
				return true;
		}
		return false;
	}

	/**
	 * States are expected to sit in an array property of a component: state, then array, then
	 * property, then component.
	 */
	private static IComponentInstance getComponent(IState state)
	{
		IMXMLItem result = state.getParent();
		assert(result instanceof IArray);
		result = result.getParent();
		assert(result instanceof IProperty);
		result = result.getParent();
		return (IComponentInstance)result;
	}
	
	/**
	 * Undo any changes to the tree implied by an item being
	 * removed from the tree.
	 * <p>
	 * ...by removing in the current state items that reference it
	 */
	public void revert(IMXMLItem item) throws ModelEditException
	{
		// Walk the overrides of the current state
		IState state = getCurrentRootState();

		// Find items to remove
		List toDelete = new ArrayList();
		Iterator iter = state.getOverrides().iterator();
		while (iter.hasNext())
		{
			IOverride override = (IOverride)iter.next();
			if (override instanceof ISetProperty)
			{
				if (treeContains(
						item,
						((ISetProperty)override).getTarget().getItem()))
				{
					toDelete.add(override);
				}
			}
			else if (override instanceof IRemoveChild)
			{
				if (treeContains(
						item,
						((IRemoveChild)override).getTarget().getItem()))
				{
					toDelete.add(override);
				}
			}
			else if (override instanceof IAddChild)
			{
				// Remove insertions whose relative-to container or
				// whose target lies within the item
				IMXMLItem relativeTo =
					((IAddChild)override).getRelativeTo().getItem();
				if (relativeTo == null)
				{
					// Without a relative-to item, the insertion applies
					// to the component that owns the state.
					relativeTo = getComponent(state);
				}
				int position = ((IAddChild)override).getPosition();
				if (position == 1 ||
					position == 0)
				{
					relativeTo = relativeTo.getParent();
				}
				if (treeContains(item, relativeTo))
					toDelete.add(override);
				if (treeContains(
						item,
						((IAddChild)override).getTarget().getItem()))
				{
					toDelete.add(override);
				}
			}
			else
			{
				assert(false);
			}
		}

		// Remove items now that we're done enumerating.
		Iterator iter1 = toDelete.iterator();
		while (iter1.hasNext())
		{
			IOverride override = (IOverride)iter1.next();
			if (arrayContains(state.getOverrides(), override))
				override.remove();
		}
	}

	IState getCurrentRootState()
	{
		StComponentInstance stRoot = (StComponentInstance)getRoot();
		assert stRoot.getBaseItem() instanceof IComponentInstance;
		IComponentInstance baseRoot = (IComponentInstance)stRoot.getBaseItem();
		return baseRoot.getState(stRoot.getViewedState());
	}

	// Nearest AddChild ancestor of a base item, if any
	static IAddChild findParentAddChild(IMXMLItem baseItem)
	{
		IMXMLItem parent = baseItem.getParent();
		while (parent != null && !(parent instanceof IAddChild))
		{
			parent = parent.getParent();
		}
		return (IAddChild)parent;
	}

	/**
	 * Walks forward through siblings. It returns null if no later sibling can have an ID.
	 */
	private IMXMLItem advanceToIDableItem(IMXMLItem item)
	{
		while (item != null && !ModelUtils.canHaveID(item))
		{
			item = item.getNextSibling();
		}
		return item;		
	}

	/**
	 * Anchors the AddChild before the next sibling that can hold an ID, because the relative-to
	 * reference needs one. If no such sibling follows, it anchors at the end of the parent.
	 */
	private IAddChild insertAddChild(StMXMLItem parent, IState state, IMXMLItem before)
		throws ModelEditException
	{
		IAddChild override = null;
		getBaseModel().beginEditBatch();
		try
		{
			override = (IAddChild)state.newOverride("AddChild");
			IItemRef relativeToRef = override.getRelativeTo();
			before = advanceToIDableItem(before);
			if (before == null)
			{
				// Append at the end of the parent
				relativeToRef.setItem(parent.getBaseItem());
				override.setPosition(3);
			}
			else
			{
				// Insert before the next item that can be referenced
				assert before instanceof StMXMLItem;
				assert before.getParent() == parent;
				relativeToRef.setItem(((StMXMLItem)before).getBaseItem());
				override.setPosition(0);
			}
		}
		finally
		{
			getBaseModel().endEditBatch();
		}
		return override;
	}

	/**
	 * Returns either the base container to insert into directly, or a new AddChild when the parent
	 * is not defined inside the current state.
	 */
	IComponentInstance prepareForInsert(StContainerInstance parent, IMXMLItem before)
		throws ModelEditException
	{
		IState curState = getCurrentRootState();
		IContainerInstance baseItem = parent.getBaseItemAsContainer();
		// Parents outside the current state's definition need an AddChild
		if (curState != null && !ModelUtils.isAncestorOf(curState, baseItem))
			return insertAddChild(parent, curState, before);
		return baseItem;
	}

	public void sanityCheck()
	{
		((IMXMLModelPrivate)getBaseModel()).sanityCheck();
		assert(isConsistent());
	}
	
	private class StModelItemInserter extends ItemInserter
	{
		// Mapping of IDs changed during insertion.
		Map changedIDs = new HashMap();
		
		// Items inserted.
		Collection insertedItems = new ArrayList();
		
		public IMXMLItem insertAttribute(IMXMLItem target, IProperty item, String text)
		{
			assert(false);
			return null;
		}

		public boolean insertItem(IMXMLItem item, String text)
			throws ModelEditException
		{
			boolean result = false;
			getBaseModel().beginEditBatch();
			try
			{
				IMXMLItem parent = position.parent();
				IComponentInstance newParent =
					prepareForInsert(
						((StContainerInstance)parent),
						position.afterItem());
				if (newParent instanceof IAddChild)
				{
					((IComponentInstancePrivate)newParent).setTargetDefinition(item, text);
					result = true;
				}
				else
				{
					((IMXMLModelPrivate)getBaseModel()).insertPastedItem(
						item,
						toBasePosition(position),
						text);
				}
				// IDs renamed during the insert are collected so that finish() can report them
				// once.
				changedIDs.putAll(((IMXMLModelPrivate)getBaseModel()).fixupId(item));
			}
			finally
			{
				getBaseModel().endEditBatch();
			}
			return result;
		}

		private boolean okToInsert(IMXMLItem item)
		{
			if (item instanceof IComponentInstance &&
				((IComponentInstance)item).isVisual())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		/**
		 * Only visual component instances are inserted. Anything else returns null and is not
		 * recorded.
		 */
		public IMXMLItem insert(IMXMLItem item, String text)
			throws ModelEditException
		{
			// Don't insert items that aren't allowed to be inserted.
			if (!okToInsert(item))
				return null;
			
			doInsert(item, text);
			
			// Safety - ensure QName in namespace
			IMXMLItem result = getCorrespondingItem(item);
			((IMXMLItemPrivate)((StMXMLItem)result).getBaseItem()).ensureQNameOK();
			insertedItems.add(result);
			return result;
		}
		
		/**
		 * Convert an item into a stateful item corresponding to its identity.
		 * Stateful items and null are returned unchanged.  Other items are
		 * looked up in the item map, or else by their ID.
		 */
		public IMXMLItem getCorrespondingItem(IMXMLItem item)
		{
			// Stateful items and null are returned unchanged. Other items are looked up in the
			// item map first, then by ID.
			if (item instanceof StMXMLItem)
				;
			else if (item == null)
				;
			else
			{
				if (getItemMap().containsKey(item))
					item = (IMXMLItem)getItemMap().get(item);
				else
					item = findItemByID(item.getID());
				assert(item != null);
			}
			return item;
		}
		
		/**
		 * The callback fires at most once, and only when an inserted item still contains one of
		 * the original IDs.
		 */
		public void finish()
		{
			if (changedIDs.isEmpty())
				return;

			// Notify the listener of a potential problem
			Collection oldIDs = changedIDs.keySet();
			Iterator iter = insertedItems.iterator();
			while (iter.hasNext())
			{
				IMXMLItemPrivate item =
					(IMXMLItemPrivate)((StMXMLItem)iter.next()).getBaseItem();
				Iterator iter2 = oldIDs.iterator();
				while (iter2.hasNext())
				{
					if (item.containsID((String)iter2.next()))
					{
						UserFeedbackCallback callback =
							((IMXMLModelPrivate)getBaseModel()).getUserFeedbackCallback();
						if (callback != null)
							callback.newIDsCreatedDuringPaste(changedIDs); 
						return;
					}
				}
			}			
		}
	}

	protected List doPaste(
		byte[] bytes,
		List xtra,
		MXMLSelection selection)
		throws ModelEditException
	{
		// If the selection is empty, then for the purposes of paste,
		// treat it as a selection of the root.
		if (selection.isEmpty())
			selection = new MXMLSelection(getRoot());
		IModelPosition position = selection.getPosition();
		IMXMLItem parent = position.parent();
		if (!(parent instanceof IContainerInstance))
		{
			// Forget it - paste is illegal.
			return new ArrayList();
		}

		// Pass on to parent
		return super.doPaste(bytes, xtra, selection);
	}

	public Object getParsingContext()
	{
		return myBaseModel.getParsingContext();
	}
	
	void fixupAddChildReferences(
		IState startState,
		IComponentInstance newItem,
		StMXMLItem stParent,
		StMXMLItem stBefore,
		IAddChild ignoreOverride)
	{
	}
	
	public boolean removalWillDeleteAddedChildren(MXMLSelection deleteSelection)
	{
		Iterator iter = deleteSelection.iterator();
		while (iter.hasNext())
		{
			Object item = iter.next();
			if (!(item instanceof StMXMLItem))
				continue;
			if (hasAddedChildrenInDerivedStates((IMXMLItem)item))
				return true;
		}
		return false;
	}
	
	private boolean hasAddedChildrenInDerivedStates(IMXMLItem item)
	{
		boolean result = false;
		
		if (item instanceof IContainerInstance)
		{
			final IContainerInstance container = (IContainerInstance)item;

			// Get expr for this item, if any
			String outerContainerExpr =
				container.getPropertyStringValue("id");
			if (outerContainerExpr != null)
				outerContainerExpr =
					"{" + outerContainerExpr + "}";

			// Get expr's for descendant instances, if any
			final HashSet childExprs = new HashSet();
			container.visit(new IMXMLModelVisitor() {
				public void preVisit(IMXMLItem item) {
					if (item != container && item instanceof IComponentInstance)
					{
						String id = ((IComponentInstance)item).getPropertyStringValue("id");
						if (id != null && !id.equals(""))
							childExprs.add("{" + id + "}");
					}
				}
				public void postVisit(IMXMLItem item) {
				}
			});
			
			// Visit the states starting from the current state
			IMXMLModel model = getBaseModel();
			IMXMLItem rootItem = model.getRoot();
			IMXMLItem stRootItem = this.getRoot();
			if (rootItem instanceof IComponentInstance &&
				stRootItem instanceof IStatefulComponentInstance)
			{
				IComponentInstance root = (IComponentInstance)rootItem;
				IStatefulComponentInstance stRoot =
					(IStatefulComponentInstance)stRootItem;
				String currentStateName = stRoot.getViewedState();
				if (currentStateName == null)
					currentStateName = "";
				IState currentState = root.getState(currentStateName);
				HasAddedChildrenVisitor visitor =
					new HasAddedChildrenVisitor(outerContainerExpr,
												childExprs,
												currentState);
				ModelUtils.visitStates(getBaseModel(), currentState, visitor);
				result = visitor.getResult();
			}
			else
			    assert false;
		}
		
		return result;
	}
	
	private class HasAddedChildrenVisitor
		implements ModelUtils.IStateVisitor
	{
		private boolean myResult = false;
		private String myOuterContainerExpr;
		private HashSet myChildExprs;
		private IState myCurrentState;
		
		public HasAddedChildrenVisitor(
			String outerContainerExpr,
			HashSet childExprs,
			IState currentState)
		{
			myOuterContainerExpr = outerContainerExpr;
			myChildExprs = childExprs;
			myCurrentState = currentState;
		}
		
		public boolean getResult()
		{
			return myResult;
		}

		public void preVisitState(IState state)
		{
			// The current state is skipped. Only other states reached by visitStates are checked.
			if (state == null || state == myCurrentState)
				return;
			
			// Check each add child override
			IArray overrides = state.getOverrides();
			if (overrides != null &&
				hasAddedChildrenInOverrides(myOuterContainerExpr,
					myChildExprs, overrides))
			{
				myResult = true;
			}
		}
		
		public void postVisitState(IState state)
		{
		}
	}
	
	private boolean hasAddedChildrenInOverrides(
		String outerContainerExpr, HashSet childExprs, IArray overrides)
	{
		boolean result = false;

		Iterator iter = overrides.iterator();
		while (iter.hasNext())
		{
			Object overrideTag = iter.next();
			if (!(overrideTag instanceof IAddChild))
				continue;
			IAddChild addChildTag = (IAddChild)overrideTag;
			
			// Check against child exprs
			if (childExprs.contains(
				addChildTag.getRelativeTo().getBindingExpression()))
			{
				result = true;
				break;
			}

			// Check against outer container expr
			if (outerContainerExpr == null ||
				!outerContainerExpr.equals(
					addChildTag.getRelativeTo().getBindingExpression()))
			{
				continue;
			}

			// Positions 2 and 3 insert inside the relative-to item
			int position = addChildTag.getPosition();
			if (position == 2 ||
				position == 3)
			{
				result = true;
				break;
			}
		}

		return result;
	}
	
	// Tell whether we're in an edit batch or not
	boolean isInEditBatch()
	{
		// A model that is still notifying counts as inside a batch, as does any open batch level.
		return notificationBatchNestingLevel > 0 || isNotifying;
	}
	
	public void registerUserFeedbackCallback(UserFeedbackCallback callback)
	{
		myBaseModel.registerUserFeedbackCallback(callback);
	}

	private static IModelPosition toBasePosition(IModelPosition position)
	{
		IMXMLItem item = ((StMXMLItem)position.item()).getBaseItem();
		return item.getPosition(position.relationship());
	}
	
	public boolean isValid()
	{
		return getBaseModel().isValid();
	}

	public Collection getRelatedModels()
	{
		return getBaseModel().getRelatedModels();
	}

	protected void postProcessNewElementProperties(
		) throws ModelEditException
	{
		((IMXMLModelPrivate)getBaseModel()).postProcessNewElementProperties();
	}

	public void setEmptySelection(MXMLSelection insertionPoint)
	{
		// Uses mySelectionProvider directly, so getSelectionProvider() must have been called
		// before.
		getBaseModel().setEmptySelection(
			(MXMLSelection)mySelectionProvider.convertStatefulToBaseSelection(
				insertionPoint));
	}
	
	public void refresh()
	{
		getBaseModel().refresh();
	}

	public List getInvalidItems()
	{
		return null;
	}
	
	public String getLastErrorMessage()
	{
		return getBaseModel().getLastErrorMessage();
	}

	public int getLastErrorPosition()
	{
		return getBaseModel().getLastErrorPosition();
	}

	public void setLastSelectedItem(IMXMLItem item)
	{
		MXMLSelection selection =
			(MXMLSelection)getBaseModel().getSelectionProvider().getSelection();
		// Sets the last selected item on the base selection, as a base item.
		item = ((StMXMLItem)item).getBaseItem();
		selection.setLastSelectedItem(item);
	}

	public IModelPosition findNonVisualInsertPosition(XMLName name)
	{
		return null;
	}

	public ITag newChildTag(XMLName name, int parts, IModelPosition position)
		throws ModelEditException
	{
		assert(false);
		return null;
	}
}
