/*
 * Presents one base-model component instance inside a stateful model, as it appears in a chosen
 * state. Property writes go either straight to the base item or into a SetProperty, SetStyle or
 * SetEventHandler override on the current root state. Changing the viewed state either asks the
 * stateful model to rebuild or replays overrides from the root state down the based-on chain onto
 * the live tree. During a replay, removed items are parked in an orphanage so that later AddChild
 * overrides can reattach them. For a custom component, a listener on its stateful definition keeps
 * that definition's viewed state matched to the currentState property. State changes requested
 * inside an edit batch are held until notifyEditEnded is called.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.WeakModelListener;
import com.adobe.flexbuilder.mxmlmodel.IAddChild;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstancePrivate;
import com.adobe.flexbuilder.mxmlmodel.IItemRef;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IOverride;
import com.adobe.flexbuilder.mxmlmodel.IPrivateAttribute;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolderPrivate;
import com.adobe.flexbuilder.mxmlmodel.IRemoveChild;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.MXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * A stateful component instance implementation.
 */
class StComponentInstance extends StMXMLItem
	implements IComponentInstancePrivate, IStatefulComponentInstance, IPropertyHolderPrivate
{
	/**
	 * Key read first from this instance and then from the definition root to decide which state
	 * the nested definition should show.
	 */
	private static final String attrCurrentState = "currentState"; //$NON-NLS-1$
	/**
	 * Name of the state this instance currently shows; null or empty means the root state, which
	 * makes setViewedState replay overrides rather than rebuild.
	 */
	private String myViewedState;
	/**
	 * Stateful wrapper of the nested component's definition; replaced in getComponentDefinition
	 * whenever the base definition object changes.
	 */
	private IStatefulMXMLModel myStatefulDefinition;
	/**
	 * Listener registered through myWeakModelListener; both are replaced together when a new
	 * definition is adopted.
	 */
	private StatefulDefinitionListener myStatefulDefinitionListener;
	/**
	 * Last state name requested while the stateful model was in an edit batch; consumed and
	 * cleared by notifyEditEnded.
	 */
	private String myDeferredStateChange;
	/**
	 * When false, refreshCustomComponentState returns at once and the nested definition's viewed
	 * state is left alone.
	 */
	private boolean myAutoRefreshCurrentState = true;
	/**
	 * Registration on myStatefulDefinition; it is stopped before a new definition is wrapped so
	 * the old model no longer calls in.
	 */
	private WeakModelListener myWeakModelListener;

	/**
	 * Hooks called around each override applied by applyState; both receive this instance's
	 * stateful model, and before always precedes after for the same override.
	 */
	static public interface IOverrideApplyListener
	{
		void before(IOverride override, IMXMLModel model);
		void after(IOverride override, IMXMLModel model);
	}

	/**
	 * Turns changes inside the nested definition into MODIFY events on this instance in the outer
	 * model.
	 */
	private class StatefulDefinitionListener implements IDesignModelListener
	{
		/**
		 * Reentrancy guard: refreshCustomComponentState can switch the definition's viewed state,
		 * which fires more events into this listener, and those must not produce extra outer
		 * events or recurse.
		 */
		private boolean myProcessingDefinitionChange = false;

		public void modelAboutToBeChanged(DesignModelEvent event)
		{
			// Every event from the inner definition is reported as a modification of this instance
			// in the outer model, except nested ones during a refresh, whose changed() is not sent.
			if (!myProcessingDefinitionChange)
				getStatefulModel().changing(StComponentInstance.this, DesignModelEvent.Type.MODIFY, 1);
		}

		public void modelChanged(DesignModelEvent event)
		{
			if (!myProcessingDefinitionChange)
			{
				// Raised before the refresh so that events triggered by the refresh itself are
				// ignored.
				myProcessingDefinitionChange = true;
				try
				{
					refreshCustomComponentState();
				}
				finally
				{
					// Cleared in finally so that an exception during the refresh does not leave
					// all later events suppressed.
					myProcessingDefinitionChange = false;
				}
				// Sent once, after the guard is lowered, pairing with the changing() call made in
				// modelAboutToBeChanged.
				getStatefulModel().changed(StComponentInstance.this, DesignModelEvent.Type.MODIFY, 1);
			}
		}
	};

	/**
	 * Every instance of this class is expected to wrap an IBaseComponentInstance; the assert only
	 * runs with assertions enabled, and the cast fails otherwise.
	 */
	IBaseComponentInstance getBaseItemAsType()
	{
		assert (getBaseItem() instanceof IBaseComponentInstance);
		return (IBaseComponentInstance)getBaseItem();
	}

	/**
	 * Public entry point; always performs the tree change, with no apply listener.
	 */
	public void setViewedState(String name)
	{
		setViewedState(name, true, null);
	}
	void setViewedState(String name, boolean doStateChange, IOverrideApplyListener stateChangeListener)
	{
		// Inside an edit batch, only the latest requested name is kept, so an earlier request in
		// the same batch is overwritten; notifyEditEnded applies it later.
		if (getStatefulModel().isInEditBatch())
			myDeferredStateChange = name; // Defer this until after the batch
		else
		{
			String oldViewedState = myViewedState;
			myViewedState = name;
			if (doStateChange)
			{
				// From a non-root state, the whole model is rebuilt toward the new state with no
				// listener; from the root state, overrides are replayed on the current tree, and
				// only this path passes stateChangeListener on.
				if ((oldViewedState != null) && !oldViewedState.equals("")) //$NON-NLS-1$
					getStatefulModel().rebuildToState(name, null);
				else
					changeToStateFromRoot(name, stateChangeListener);
				assert getStatefulModel().isConsistent();
				final IMXMLItem thisComponent = this;
				// The tree may now hold different currentState values, so each nested custom
				// component other than this one re-syncs its definition's viewed state.
				visit(new IDesignModel.IDesignModelVisitor() {
					public void preVisit(IDesignItem item)
					{
						if ((item != thisComponent) && (item instanceof StComponentInstance))
							((StComponentInstance)item).refreshCustomComponentState();
					}
					public void postVisit(IDesignItem item)
					{
						// We just do the pre-visit.
					}
				});
				// Listeners are notified with the old and new names even when the two are equal.
				getStatefulModel().notifyStateChange(this, oldViewedState, myViewedState);
			}
		}
	}

	/**
	 * Called once a batch ends; the field is cleared before the call so that a request recorded
	 * again by setViewedState is not lost or reapplied.
	 */
	void notifyEditEnded()
	{
		if (myDeferredStateChange != null)
		{
			String newState = myDeferredStateChange;
			myDeferredStateChange = null;
			setViewedState(newState);
		}
	}

	public String getViewedState()
	{
		return myViewedState;
	}

	public boolean isVisual()
	{
		return getBaseItemAsType().isVisual();
	}
	
	/**
	 * Wraps the base definition lazily and swaps the wrapper when the base definition differs by
	 * identity. The old listener is stopped first, then the wrapper is created and refreshed, and
	 * only then is the new listener attached, so the first refresh is not forwarded. If the base
	 * has no definition, the previously cached wrapper, possibly null, is returned.
	 */
	public IMXMLModel getComponentDefinition()
	{
		IBaseMXMLModel subModel = (IBaseMXMLModel)getBaseItemAsType().getComponentDefinition();
		if (subModel != null)
		{
			if ((myStatefulDefinition == null) || (myStatefulDefinition.getBaseModel() != subModel))
			{
				if (myWeakModelListener != null)
					myWeakModelListener.stopListening();
				myStatefulDefinition = StatefulMXMLModelFactory.getStatefulModel(subModel);
				refreshCustomComponentState();
				myStatefulDefinitionListener = new StatefulDefinitionListener();
				myWeakModelListener = new WeakModelListener(myStatefulDefinitionListener, myStatefulDefinition);
			}
		}
		return myStatefulDefinition;
	}

	public String getAsClass()
	{
		return getBaseItemAsType().getAsClass();
	}

	public IClassDefinition getCodeModelClass()
	{
		return getBaseItemAsType().getCodeModelClass();
	}

	/**
	 * The asAttribute flag has no effect here; the call behaves exactly like the two-argument
	 * setProperty.
	 */
	public void setProperty(String name, String value, boolean asAttribute)
		throws ModelEditException
	{
		// This is not an encoded property and this
		// flag is ignored
		setProperty(name, value);
	}

	/**
	 * Returns the value the property would have in the state that the current root state is based
	 * on. For example, when viewing state b based on a, the lookup resolves to a; a stateful model
	 * is then fetched from the factory for the same base model, its root is switched to a, and the
	 * item with this id is read there. Returns null when this instance has no id, when there is no
	 * current root state, or when no item with this id is found.
	 */
	public Object getValueInBasedOnState(String name)
	{
		// We need to deal with the case of properties being inherited from components in "based on" states.
		// we make the assumption there that the target object we're dealing in here uses a part of the statefulmxmlmodel
		// which hasn't been modified.  this should always be valid because we resolve getValueInBasedOnState() before
		// making any changes to the inner component's state.
		// 
		// we find the "based on" state for the specified id in any "based on" state in the hierarchy, and then apply the change
		// to the previous state in _another_ stateful model.
		String id = getID();
		// Without an id the item cannot be located in the other model by findItemByID.
		if ((id == null) || id.equals(IMXMLConstants.emptyString))
			return null;

		IState state = getCurrentRootState();
		if (state == null)
			return null;
		else
			state = getRootState(state.getBasedOn());

		String basedOnStateName = (state != null) ? state.getStateName() : null;

		IMXMLModel tempModel = StatefulMXMLModelFactory.getStatefulModel(getStatefulModel().getBaseModel());
		IStatefulComponentInstance tempRoot = (IStatefulComponentInstance) tempModel.getRoot();
		// Switching that model's root changes which overrides apply there before the item is
		// looked up.
		tempRoot.setViewedState(basedOnStateName);

		IComponentInstance baseItem = (IComponentInstance)tempModel.findItemByID(id);
		return (baseItem == null) ? null : baseItem.getPropertyValue(name);
	}
	
	/**
	 * Writes a property for the currently viewed state. Stateless root properties go straight to
	 * the base item. If the value equals what the based-on state yields, matching overrides are
	 * deleted so that the value is inherited again. Otherwise an unchanged value is ignored, and a
	 * changed one is written inside a base-model edit batch.
	 */
	public void setProperty(String name, String value)
		throws ModelEditException
	{
		if (isRoot() && MXMLModel.isStatelessRootProperty(name))
			getBaseItemAsType().setProperty(name, value);
		else
		{
			IMXMLModel baseModel = getStatefulModel().getBaseModel();

			// If the value matches the one in the based on state, we might find that we already
			// have an override for this property that we need to delete.
			Object basedOnStateResult = getValueInBasedOnState(name);

			// Identity covers two nulls or the same object; equals is used only when both values
			// are non-null.
			if ((basedOnStateResult == value) || ((basedOnStateResult != null) && (value != null) && basedOnStateResult.equals(value)))
			{
				Collection<IMXMLItem> itemsToDelete = new HashSet<IMXMLItem>();
				
				// we start with the root and work our way down, since we're deleting the sub-overrides as well.
				IState rootState = getCurrentRootState();
				// With no current root state there are no overrides to delete, so the normal write
				// below runs instead.
				if (rootState != null)
				{
					IArray allOverrides = rootState.getOverrides();
					for (Iterator<IMXMLItem> iter = allOverrides.iterator(); iter.hasNext();)
					{
						IOverride possibleOverride = (IOverride) iter.next();
						if (possibleOverride instanceof ISetProperty)
						{
							ISetProperty setProperty = (ISetProperty) possibleOverride;
							// Matches overrides whose target is this wrapper's base item, by
							// identity, and whose property name is the same.
							if ((setProperty.getTarget().getItem() == this.getBaseItem()) && setProperty.getPropertyName().equals(name))
							{
								itemsToDelete.add(setProperty);
							}
						}
						
					}
					
					// Removal happens after the scan so the overrides array is not changed while
					// it is being iterated.
					for (IMXMLItem item : itemsToDelete)
					{
						item.remove();
					}

					// and then return since we're done: we deleted the overrides.
					return;
				}
			}
			
			Object currentValue = getPropertyValue(name);
			// Equal values return without opening a batch, so no change events are fired.
			if ((currentValue != value) && ((currentValue == null) || (value == null) || !currentValue.equals(value)))
			{
				baseModel.beginEditBatch();
				try
				{
					// An id change goes through the base model's changeID rather than through an
					// override.
					if (name.equals("id")) //$NON-NLS-1$
						((IBaseMXMLModelPrivate)baseModel).changeID(getBaseItem(), value);
					else
						doSetProperty(name, true, value, null, 0);
				}
				finally
				{
					// Closed in finally so the batch ends even when the write throws.
					baseModel.endEditBatch();
				}
			}
		}
	}

	/**
	 * Numbers are formatted to a string by ModelUtils and then follow the same state-aware path.
	 */
	public void setProperty(String name, Number value)
		throws ModelEditException
	{
		setProperty(name, ModelUtils.formatNumber(value));
	}

	/**
	 * Delegates to the base item, so no override is created or consulted here.
	 */
	public void setPropertyInAllStates(String name, String value)
		throws ModelEditException
	{
		getBaseItemAsType().setPropertyInAllStates(name, value);
	}
	
	public void setPropertyInAllStates(String name, Number value)
		throws ModelEditException
	{
		getBaseItemAsType().setPropertyInAllStates(name, value);
	}

	/**
	 * Creates a structured value with the given tag name and parts instead of a string, and
	 * returns the stateful wrapper of the new value item.
	 */
	public IMXMLItem newPropertyValue(String propertyName, XMLName name, int parts)
		throws ModelEditException
	{
		return doSetProperty(propertyName, false, null, name, parts);
	}

	/**
	 * Core write shared by the string and structured setters. When there is a current root state
	 * and the base item does not lie inside that state, the value goes into an override on the
	 * state. Otherwise, with no current root state or with the item inside it, the base item
	 * itself is changed. A new value item is returned in its stateful form.
	 */
	public IMXMLItem doSetProperty(String propertyName, boolean useStringValue, String stringValue, XMLName name, int parts)
		throws ModelEditException
	{
		// beginEdit and endEdit enclose the whole operation, including the item-map lookup at the
		// end.
		beginEdit();
		try
		{
			IMXMLItem result = null;
			getStatefulModel().getBaseModel().beginEditBatch();
			try
			{
				IState curState = getCurrentRootState();
				IComponentInstance baseItem = getBaseItemAsType();
				if ((curState != null) && !ModelUtils.isAncestorOf(curState, baseItem))
				{
					// Try to find a SetProperty that we can reuse for this property (will be the case if we're
					// encoding the default state property, for instance).
					ISetProperty override = null;
					StProperty property = (StProperty)getProperty(propertyName);
					// An existing property is reused only when it is backed by a SetProperty
					// inside the current state; a property backed by another state's override gets
					// a new override here.
					if ((property != null) && (property.getBaseItem() instanceof ISetProperty) && ModelUtils.isAncestorOf(curState, property.getBaseItem()))
						override = (ISetProperty)property.getBaseItem();
					else if (property == null)
					{
						// Try to find a SetProperty on our state that is unset. If found, we'll use this, otherwise
						// we'll create another.
						IArray overrides = curState.getOverrides();
						// Searched from the last override backward, so the most recent unset
						// SetProperty for this target and name is reused.
						for (int i = overrides.size() - 1;i >= 0;--i)
						{
							IOverride possibleOverride = (IOverride)overrides.get(i);
							if (possibleOverride instanceof ISetProperty)
							{
								ISetProperty setProperty = (ISetProperty)possibleOverride;
								if ((setProperty.getTarget().getItem() == this.getBaseItem()) &&
										setProperty.getPropertyName().equals(propertyName) && (setProperty.getPropertyValue() == null))
								{
									override = setProperty;
									break;
								}
							}
						}
					}

					// The override kind depends on the attribute kind (see
					// getPropertyOverrideType); the new override starts with no value.
					if (override == null)
					{
						override = createSetProperty(curState, propertyName);
					}

					if (useStringValue)
						override.setPropertyValue(stringValue);
					else
					{
						// The new value item is created inside the override and then read back, so
						// it is a base-model item at this point.
						override.createPropertyValue(name, parts);
						result = (IMXMLItem)override.getPropertyValue();
					}
				}
				else
				{
					if (useStringValue)
						baseItem.setProperty(propertyName, stringValue);
					else
						result = baseItem.newPropertyValue(propertyName, name, parts);
				}
			}
			finally
			{
				getStatefulModel().getBaseModel().endEditBatch();
			}

			// The base-model item is translated to its stateful wrapper through the item map; the
			// assertion checks that the map already holds it.
			if (result != null)
			{
				assert getStatefulModel().getItemMap().containsKey(result);
				result = (IMXMLItem)getStatefulModel().getItemMap().get(result);
			}
			return result;
		}
		finally
		{
			endEdit();
		}
	}

	/**
	 * Style and effect attributes map to SetStyle, event attributes to SetEventHandler, and
	 * everything else, including unknown attributes (null info), to SetProperty. Attribute info is
	 * read while holding the CMFactory lock.
	 */
	String getPropertyOverrideType(String propertyName)
	{
		String overrideType = "SetProperty"; //$NON-NLS-1$
		synchronized (CMFactory.getLockObject())
		{
			ITagAttribute attrInfo = getPropertyInfo(propertyName);
			if ((attrInfo instanceof ITagStyleAttribute) || (attrInfo instanceof ITagEffectAttribute))
				overrideType = "SetStyle"; //$NON-NLS-1$
			else if (attrInfo instanceof ITagEventAttribute)
				overrideType = "SetEventHandler"; //$NON-NLS-1$
		}
		return overrideType;
	}

	/**
	 * Adds a new override to the given state, aimed at this wrapper's base item, with its property
	 * name set but no value.
	 */
	ISetProperty createSetProperty(IState state, String propertyName)
		throws ModelEditException
	{
		String overrideType = getPropertyOverrideType(propertyName);
		
		// Create one
		ISetProperty result = (ISetProperty)state.newOverride(overrideType);
		result.getTarget().setItem(getBaseItem());
		result.setPropertyName(propertyName);
		return result;
	}

	public String getPropertyStringValue(String name)
	{
		IProperty p = getProperty(name);
		if (p != null)
			return p.getStringValue();
		return null;
	}
	
	public Object getPropertyValue(String name)
	{
		IProperty p = getProperty(name);
		if (p != null)
			return p.getValue();
		return null;
	}

	public Object getFilteredPropertyValue(String name)
	{
		// Only String values are replaced by the filtered string form; other values are returned
		// as they are.
		IMXMLProperty p = getProperty(name);
		if (p != null)
		{
			if (p.getValue() instanceof String)
				return p.getFilteredStringValue();
			return p.getValue();
		}
		return null;
	}

	public String getFilteredPropertyStringValue(String name)
	{
		IMXMLProperty p = getProperty(name);
		if (p != null)
			return p.getFilteredStringValue();
		return null;
	}

	/**
	 * Collects only the leading property children and stops at the first child that is not an
	 * IProperty, so any property after another child is left out.
	 */
	public List getProperties()
	{
		List result = new ArrayList();
		Iterator childEnum = getChildren().iterator();
		while (childEnum.hasNext())
		{
			IMXMLItem item = (IMXMLItem)childEnum.next();
			if (!(item instanceof IProperty))
				break;
			result.add(item);
		}
		return result;
	}

	public IMXMLProperty getProperty(String name)
	{
		// Unlike getProperties, scans every child; the first property whose local name matches
		// wins.
		Iterator childEnum = getChildren().iterator();
		while (childEnum.hasNext())
		{
			IMXMLItem item = (IMXMLItem)childEnum.next();
			if (item instanceof IMXMLProperty)
			{
				IMXMLProperty property = (IMXMLProperty)item;
				if (property.getName().getName().equals(name))
					return property;
			}
		}
		return null;
	}

	public IArray getArrayAccessor(String name)
	{
		// A new accessor is created on each call.
		return new StArrayAccessor(this, name);
	}

	/**
	 * Replays overrides from the root state down to the named state onto the current stateful
	 * tree, inside an internal edit batch. An unknown state name does nothing. Debug dumps of the
	 * tree before and after are printed only when the plugin's dump flag is set.
	 */
	void changeToStateFromRoot(String newStateName, IOverrideApplyListener overrideApplyListener)
	{
		IState newState = getBaseItemAsType().getState(newStateName);
		if (newState == null)
			return;

		StMXMLModel stModel = getStatefulModel();

		if (DesignModelPlugin.isDumpStateDebugInfo())
		{
			System.out.println("Changing state from root state to " + newStateName); //$NON-NLS-1$
			System.out.println("Old tree:"); //$NON-NLS-1$
			System.out.println(ModelUtils.dumpTreeByShortString(stModel.getRoot()));
			System.out.flush();
		}

		stModel.beginInternalEditBatch();
		try
		{
			// Hang onto items removed. When we apply an override that
			// adds a child, we want to promote a matching item from the
			// removed set, rather than recreating it
			HashMap orphanage = new HashMap();
			applyStates(newState, orphanage, overrideApplyListener);
		}
		finally
		{
			stModel.endInternalEditBatch();
		}

		if (DesignModelPlugin.isDumpStateDebugInfo())
		{
			System.out.println("New tree:"); //$NON-NLS-1$
			System.out.println(ModelUtils.dumpTreeByShortString(stModel.getRoot()));
			System.out.flush();
		}
	}

	// Applies states from the root to the specified state
	private void applyStates(IState newState, HashMap orphanage, IOverrideApplyListener overrideApplyListener)
	{
		// Builds the path from the target state up its based-on chain, stopping when basedOn names
		// no state. For example, c based on b based on a gives [c, b, a], which is applied as a,
		// b, c so that overrides in later states win.
		ArrayList statePath = new ArrayList();
		while (newState != null)
		{
			statePath.add(newState);
			newState = getBaseItemAsType().getState(newState.getBasedOn());
		}

		for (int i = statePath.size() - 1;i >= 0;--i)
			applyState((IState)statePath.get(i), orphanage, overrideApplyListener);
	}

	private void applyState(IState state, HashMap orphanage, IOverrideApplyListener overrideApplyListener)
	{
		// Overrides run in array order, and entries that are not IOverride are skipped.
		IArray overrides = state.getOverrides();
		for (Iterator iter = overrides.iterator();iter.hasNext();)
		{
			Object nextItem = iter.next();
			if (nextItem instanceof IOverride)
			{
				IOverride override = (IOverride)nextItem;

				if (overrideApplyListener != null)
					overrideApplyListener.before(override, getStatefulModel());

				if (override instanceof IAddChild)
					applyAddChild((IAddChild)override, orphanage);
				else if (override instanceof IRemoveChild)
					applyRemoveChild((IRemoveChild)override, orphanage);
				else if (override instanceof ISetProperty)
					applySetProperty((ISetProperty)override, orphanage);
				else
					// We don't expect any others...
					assert (false);

				if (overrideApplyListener != null)
					overrideApplyListener.after(override, getStatefulModel());
			}
		}
	}

	/**
	 * Places the AddChild target next to its relativeTo item in the stateful tree and does nothing
	 * when no insertion point can be found. A target already in the tree is moved; a target in the
	 * orphanage is detached from its orphan parent and reinserted; a target with no existing item
	 * is built fresh from its definition. Inserting into the target's own subtree, which would
	 * create a cycle, is skipped.
	 */
	private void applyAddChild(IAddChild addChild, HashMap orphanage)
	{
		HashMap itemMap = getStatefulModel().getItemMap();
		IItemRef relativeToRef = addChild.getRelativeTo();
		IMXMLItem relativeTo = relativeToRef.getItem();
		StMXMLItem stRelativeTo = null;
		if (relativeTo != null)
			stRelativeTo = (StMXMLItem)itemMap.get(relativeTo);
		DesignModelSelection relativeToSel = null;
		if (stRelativeTo != null)
			relativeToSel = getSelectionForLocation(stRelativeTo, addChild.getPosition());

		if (relativeToSel != null)
		{
			StMXMLItem stTarget = null;
			IItemRef targetRef = addChild.getTarget();
			if (targetRef.exists())
			{
				IMXMLItem baseTarget = targetRef.getItem();

				if (baseTarget != null)
				{
					stTarget = (StMXMLItem)itemMap.get(baseTarget);
					if (stTarget == null)
					{
						stTarget = (StMXMLItem)orphanage.get(baseTarget);

						// Make sure we're not creating a cycle
						if ((stTarget != null) && !relativeToSel.isDescendantOf(stTarget))
						{
							// An orphan's parent must itself be an orphan (the assertion checks
							// this); it is detached from that parent so the subtree can be
							// reinserted on its own.
							if (stTarget.getParent() != null)
							{
								assert (orphanage.containsKey(((StMXMLItem)stTarget.getParent()).getBaseItem()));
								((StMXMLItem)stTarget.getParent()).internalRemoveChild(stTarget, false);
							}

							// Make sure the items immediately owned within the subtree get
							// removed from the orphanage
							stTarget.visit(new IDesignModel.IDesignModelVisitor() {
									public void preVisit(IDesignItem item) { orphanage.remove(((StMXMLItem)item).getBaseItem()); }
									public void postVisit(IDesignItem item) { }
								});

							getStatefulModel().internalInsert(stTarget, relativeToSel, true);
						}
					}
					else
					{
						if (!relativeToSel.isDescendantOf(stTarget))
							stTarget.internalMove(relativeToSel);
					}
				}
			}
			else
			{
				IMXMLItem baseTarget = addChild.getTargetDefinition();
				if (baseTarget != null)
				{
					StTreeBuilder builder = new StTreeBuilder(getStatefulModel());
					builder.buildFromItem(baseTarget);
					stTarget = builder.getRoot();
					if ((stTarget != null) && !relativeToSel.isDescendantOf(stTarget))
						getStatefulModel().internalInsert(stTarget, relativeToSel, true);
				}
			}
		}
	}

	/**
	 * Turns an AddChild position into an insertion selection. Position 0 anchors on the previous
	 * sibling, or on the parent when there is none; 1 anchors on relativeTo itself; 2 anchors on
	 * the last leading property child, or on relativeTo when there is none; any other value
	 * anchors on the last child, or on relativeTo when it has no children. Positions 0 and 1 give
	 * null when relativeTo has no parent.
	 */
	private DesignModelSelection getSelectionForLocation(StMXMLItem stRelativeTo, int addChildLocation)
	{
		switch (addChildLocation)
		{
			case 0:
			{
				IDesignItem leftSib = stRelativeTo.getPrevSibling();
				if (leftSib == null)
				{
					// Insert into the parent
					IDesignItem parent = stRelativeTo.getParent();
					if (parent != null)
						return new DesignModelSelection(parent, false);
					return null;
				}
				else
					return new DesignModelSelection(leftSib, true);
			}

			case 1:
				if (stRelativeTo.getParent() != null)
					return new DesignModelSelection(stRelativeTo, true);
				return null;

			case 2:
			{
				// This is a variant of "first child", except we skip past leading properties
				IMXMLItem lastPropertyChild = null;
				Iterator children = stRelativeTo.getChildren().iterator();
				for (;children.hasNext();)
				{
					IMXMLItem child = (IMXMLItem)children.next();
					if (!(child instanceof IProperty))
						break;
					lastPropertyChild = child;
				}
				if (lastPropertyChild == null)
					return new DesignModelSelection(stRelativeTo,  false);
				else
					return new DesignModelSelection(lastPropertyChild, true);
			}

			default:
			{
				// Insert after the last child
				List children = stRelativeTo.getChildren();
				if (children.size() == 0)
					return new DesignModelSelection(stRelativeTo, false);
				else
					return new DesignModelSelection((IMXMLItem)children.get(children.size() - 1), true);
			}
		}
	}

	/**
	 * Detaches the target from the stateful tree and records it and every descendant in the
	 * orphanage, keyed by base item, so a later AddChild in the same replay can reuse them;
	 * targets not in the tree are ignored.
	 */
	private void applyRemoveChild(IRemoveChild removeChild, HashMap orphanage)
	{
		HashMap itemMap = getStatefulModel().getItemMap();
		StMXMLItem stTarget = null;
		IItemRef targetRef = removeChild.getTarget();
		if (targetRef.exists())
		{
			IMXMLItem baseTarget = targetRef.getItem();
			if (baseTarget != null)
			{
				stTarget = (StMXMLItem)itemMap.get(baseTarget);
				if (stTarget != null)
				{
					stTarget.internalRemove(true);
					stTarget.visit(new IDesignModel.IDesignModelVisitor() {
						public void preVisit(IDesignItem item)
						{
							orphanage.put(((StMXMLItem)item).getBaseItem(), item);
						}

						public void postVisit(IDesignItem item)
						{
							// We just do the pre-visit.
						}
					});
				}
			}
		}
	}

	/**
	 * Applies a property override to a target in the tree, or to an orphan, in which case no
	 * events are fired. A null value removes the existing property. A non-null value either
	 * creates a property backed by this override or rebinds the existing one to it and clears its
	 * old children. An item value is then built into a stateful subtree under the property.
	 */
	private void applySetProperty(ISetProperty override, HashMap orphanage)
	{
		HashMap itemMap = getStatefulModel().getItemMap();
		IItemRef targetRef = override.getTarget();
		Object propValue = override.getPropertyValue();
		if (targetRef.exists())
		{
			IMXMLItem baseTarget = targetRef.getItem();
			StMXMLItem stTarget = null;
			boolean notify = true;
			if (baseTarget != null)
			{
				stTarget = (StMXMLItem)itemMap.get(baseTarget);
				if (stTarget == null)
				{
					stTarget = (StMXMLItem)orphanage.get(baseTarget);
					notify = false; // It's an orphan outside the model, so don't notify
				}
			}

			if ((stTarget != null) && (stTarget instanceof IComponentInstance))
			{
				IProperty property = ((IComponentInstance)stTarget).getProperty(override.getPropertyName());
				StProperty stProperty = null;
				if (property == null)
				{
					if (propValue != null)
					{
						stProperty = new StProperty();
						stProperty.setModel(getStatefulModel());
						stProperty.setBaseItem(override);
						stTarget.internalAddProperty(stProperty, notify);
					}
				}
				else
				{
					// Otherwise, let's simply modify the existing one
					assert (property instanceof StProperty);
					stProperty = (StProperty)property;
					if (propValue == null)
						stProperty.internalRemove(notify);
					else
					{
						if (notify)
						{
							getStatefulModel().changing(stProperty, DesignModelEvent.Type.MODIFY);
							// The item map is re-keyed only for targets in the tree, so the
							// property is found under the new override from then on.
							itemMap.remove(stProperty.getBaseItem());
						}
						stProperty.setBaseItem(override);
						if (notify)
							itemMap.put(override, stProperty);
						// The old value subtree is always cleared; a string value adds no children
						// afterwards.
						stProperty.internalRemoveChildren(notify);
						if (notify)
							getStatefulModel().changed(stProperty, DesignModelEvent.Type.MODIFY);
					}
				}

				if ((stProperty != null) && (propValue instanceof IMXMLItem))
				{
					StTreeBuilder builder = new StTreeBuilder(getStatefulModel());
					builder.buildFromItem((IMXMLItem)propValue);
					stProperty.internalAddChild(builder.getRoot(), null, notify);
				}
				// We swallow the other property values for now
			}
		}
	}

	@Override
	public String toShortString()
	{
		// For example, a Button with id ok gives: StButton 'ok'.
		String result = "St" + getName().getName(); //$NON-NLS-1$
		String id = getID();
		if (id != null)
			result += " '" + id + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}

	public String getNameForUI()
	{
		// We want to display the qname, if possible, but we don't have
		// that API on IComponentInstance
		if (getBaseItem() instanceof ITag)
			return ((ITag)getBaseItem()).getQName();
		else
			return getName().getName();
	}

	/**
	 * Keeps the nested definition's viewed state equal to its effective currentState. This
	 * instance's own currentState takes precedence over the definition root's value; a missing
	 * value and a null viewed state both count as empty. For example, with no value here, "open"
	 * on the root and a null viewed state, "" differs from "open", so the root switches to "open".
	 * Equal values cause no switch and no rebuild.
	 */
	void refreshCustomComponentState()
	{
		if (!myAutoRefreshCurrentState)
			return;

		if ((myStatefulDefinition != null) && (myStatefulDefinition.getRoot() instanceof StComponentInstance))
		{
			// Now we find out if "currentState" has changed on the definition.
			String currentState = getPropertyStringValue(attrCurrentState);
			StComponentInstance stRoot = (StComponentInstance)myStatefulDefinition.getRoot();
			if (currentState == null)
				currentState = stRoot.getPropertyStringValue(attrCurrentState);
			if (currentState == null)
				currentState = ""; //$NON-NLS-1$

			// We know what we think currentState is
			String viewedState = stRoot.getViewedState();
			if (viewedState == null)
				viewedState = ""; //$NON-NLS-1$

			if (!currentState.equals(viewedState))
				stRoot.setViewedState(currentState);
		}
	}

	// IComponentInstance
	public ITagInformation getTagInformation()
	{
		return ((IComponentInstance)getBaseItem()).getTagInformation();
	}

	public boolean hasTag(String propertyName, String metaDataName)
	{
		return ((IComponentInstancePrivate)getBaseItem()).hasTag(propertyName, metaDataName);
	}

	public ITagAttribute getPropertyInfo(String propertyName)
	{
		return ((IComponentInstance)getBaseItem()).getPropertyInfo(propertyName);
	}

	/**
	 * Gets the name of the default property for the component instance.
	 *
	 * @return The name of the default property, as given by the base item.
	 */
	public String getDefaultPropertyName()
	{
		return ((IComponentInstance)getBaseItem()).getDefaultPropertyName();
	}

	// Returns true if the instance represents the root of the document
	public boolean isRoot()
	{
		// Root status is computed both from the stateful model and from the base item; the
		// assertion checks that they agree, and the stateful answer is returned.
		boolean result1 = (getModel() != null) && (this == getModel().getRoot());
		boolean result2 = ((IComponentInstance)getBaseItem()).isRoot();
		assert (result1 == result2);
		return result1;
	}

	public IState getDefiningState()
	{
		return getBaseItemAsType().getDefiningState();
	}

	public boolean hasProperty(String name)
	{
		return getBaseItemAsType().hasProperty(name);
	}

	/**
	 * Private attributes are not held on stateful instances: reads give null or a new empty list.
	 */
	public String getPrivateAttribute(String namespace, String name)
	{
		return null;
	}

	public void setPrivateAttribute(String namespace, String name, String value)
		throws ModelEditException
	{
		assert(false);
	}

	public List<IPrivateAttribute> getPrivateAttributes()
	{
		return new ArrayList<IPrivateAttribute>();
	}

	/**
	 * Visibility, lock and open flags are not tracked here, and their getters always return false.
	 */
	public boolean getVisible()
	{
		return false;
	}

	public void setVisible(boolean visible)
		throws ModelEditException
	{
		// NOT IMPLEMENTED
		assert(false);
	}

	public boolean areAncestorsVisible()
	{
		return false;
	}

	public boolean getLock()
	{
		return false;
	}

	public void setLock(boolean lock)
	{
		// NOT IMPLEMENTED
		assert(false);
	}

	public boolean isAncestorLocked()
	{
		return false;
	}

	public boolean isOpen()
	{
		return false;
	}

	public void setOpen(boolean isOpen) throws ModelEditException
	{
	}
	
	public IMixedContentHost newMixedContentPropertyValue(String propertyName)
			throws ModelEditException
	{
		assert(false);
		return null;
	}
}
