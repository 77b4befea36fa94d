/*
 * Presents one component instance of a base MXML model as it appears in a chosen view state, and
 * lets edits made in that view flow back into the base model. Changing the viewed state from the
 * base state rebuilds the tree by applying the overrides of each state from the base state outward
 * to the target: AddChild, RemoveChild and SetProperty. Subtrees removed on the way are parked in
 * an orphanage map keyed by base item, so a later AddChild can put them back. Property edits go
 * either straight to the base item or into SetProperty-style overrides of the current root state.
 * A nested custom component gets its own stateful definition model, whose viewed state is kept in
 * line with this instance's currentState property by a listener. State changes asked for during an
 * edit batch are held until notifyEditEnded.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.mxmlmodel.IAddChild;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstancePrivate;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IItemRef;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IOverride;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.IRemoveChild;
import com.adobe.flexbuilder.mxmlmodel.ISetProperty;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelPlugin;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Stateful counterpart of one base component instance; most queries are answered by the base item,
 * while the state-editing methods throw.
 */
class StComponentInstance extends StMXMLItem implements
		IComponentInstancePrivate, IStatefulComponentInstance, IComponentInstance {

	/**
	 * Listens to the nested stateful definition model and passes its changes on as
	 * changing/changed events on this instance, resyncing the nested root's viewed state before
	 * the changed event.
	 */
	private class StatefulDefinitionListener implements IMXMLModelListener {

		/**
		 * True while modelChanged runs refreshCustomComponentState, so model events caused by that
		 * refresh are ignored instead of re-entering the refresh or sending a second
		 * changing/changed pair.
		 */
		private boolean myProcessingDefinitionChange = false;

		public void modelAboutToBeChanged(MXMLModelEvent event) {
			if (!myProcessingDefinitionChange) {
				// Opens the changing/changed pair that modelChanged closes on the same item with
				// the same arguments.
				getStatefulModel().changing(StComponentInstance.this, 3, 1);
			}
		}

		public void modelChanged(MXMLModelEvent event) {
			if (!myProcessingDefinitionChange) {
				myProcessingDefinitionChange = true;
				try {
					// Resync first, so the nested root already shows the right state when
					// listeners hear the changed event below.
					refreshCustomComponentState();
				}
				finally {
					// Reset in finally so a failing refresh cannot leave the listener muted for
					// good.
					myProcessingDefinitionChange = false;
				}
				getStatefulModel().changed(StComponentInstance.this, 3, 1);
			}
		}
	}

	/**
	 * Callbacks run around each override that applyState applies; a null listener means no
	 * callbacks, and only the change-from-base-state path calls them.
	 */
	public interface IOverrideApplyListener {
		void before(IOverride override, IMXMLModel stModel);
		void after(IOverride override, IMXMLModel stModel);
	}

	/**
	 * The assertion records the rule that the base item of this class is an IComponentInstance;
	 * with assertions off, a wrong type fails here as a ClassCastException.
	 */
	IComponentInstance getBaseItemAsType() {
		assert getBaseItem() instanceof IComponentInstance;
		return (IComponentInstance)getBaseItem();
	}

    /**
     * Property read, first from this instance and then from the nested definition's root, to
     * choose which state the nested definition shows.
     */
    private static final String attrCurrentState = "currentState"; //$NON-NLS-1$
    /**
     * Name of the state now shown; null or "" means the base state, which sends the next change
     * through changeToStateFromRoot.
     */
    private String myViewedState;
    /**
     * Stateful wrapper around the base component definition, created lazily in
     * getComponentDefinition and disposed along with this instance.
     */
    private IStatefulMXMLModel myStatefulDefinition;
    private StatefulDefinitionListener myStatefulDefinitionListener;
    /**
     * State requested while the stateful model was in an edit batch; only the last request is
     * kept, and notifyEditEnded applies it.
     */
    private String	myDeferredStateChange;

    /**
     * Public entry point: performs the full change with no override callbacks and refreshes the
     * selection.
     */
    public void setViewedState(String name) {
        setViewedState(name, true, null);
    }

    void setViewedState(String name, boolean doStateChange, IOverrideApplyListener stateChangeListener) {
    	setViewedState(name, doStateChange, stateChangeListener, true);
    }

    /**
     * Inside an edit batch this only records the name, leaving myViewedState and all notifications
     * untouched until notifyEditEnded.
     */
    void setViewedState(String name, boolean doStateChange, IOverrideApplyListener stateChangeListener, boolean refreshSelection) {
    	if (getStatefulModel().isInEditBatch()) {
    		myDeferredStateChange = name;
    	}
    	else {
	        String oldViewedState = myViewedState;
	        myViewedState = name;
	        if (doStateChange) {
		        // From the base state the tree is built by applying every state's overrides from
		        // the root; from any other state the stateful model rebuilds, and
		        // stateChangeListener is not passed on there.
		        if ((oldViewedState == null) || (oldViewedState.equals(""))) {
		            changeToStateFromRoot(name, stateChangeListener);
		        } else {
		        	getStatefulModel().rebuildToState(name, null);
		        }
		        
		        assert getStatefulModel().isConsistent();
		        
		        final IMXMLItem thisComponent = this;
		        // A new state can change the currentState property of nested custom components, so
		        // every StComponentInstance below this one, but not this one, resyncs its
		        // definition.
		        visit(new IMXMLModel.IMXMLModelVisitor() {
					public void preVisit(IMXMLItem item) {
						if (item != thisComponent && item instanceof StComponentInstance) {
							((StComponentInstance)item).refreshCustomComponentState();
						}
					}
					public void postVisit(IMXMLItem item) {
					}
		        });
	        }
	        // Sent even when doStateChange is false, so listeners learn the new name although the
	        // tree was not rebuilt.
	        getStatefulModel().notifyStateChange(this, oldViewedState, myViewedState);
	        if (refreshSelection) {
	        	refreshSelection();
	        }
    	}
    }
    
    /**
     * Clears the field before calling setViewedState; if the model is still in a batch, that call
     * records the name again instead of having it wiped afterwards.
     */
    void notifyEditEnded() {
    	if (myDeferredStateChange != null) {
    		String newState = myDeferredStateChange;
    		myDeferredStateChange = null;
    		setViewedState(newState);
    	}
    }

    public String getViewedState() {
        return myViewedState;
    }

    public boolean isVisual() {
        return getBaseItemAsType().isVisual();
    }

    /**
     * Creates the stateful wrapper when the base item has a definition and there is no wrapper
     * yet, or the wrapper wraps a different base model. When the base item returns null, the
     * earlier wrapper, possibly null, is returned.
     */
    public IMXMLModel getComponentDefinition() {
        IMXMLModel subModel = getBaseItemAsType().getComponentDefinition();
        if (subModel != null) {
        	if (myStatefulDefinition == null || myStatefulDefinition.getBaseModel() != subModel) {
		        myStatefulDefinition = StatefulMXMLModelFactory.getStatefulModel(subModel);
		        // Runs before the listener is attached, so events from this first sync are not
		        // passed on as changes of this instance.
		        refreshCustomComponentState();

		        myStatefulDefinitionListener = new StatefulDefinitionListener();
		        myStatefulDefinition.addModelListener(myStatefulDefinitionListener);
        	}
        }
        return myStatefulDefinition;
    }

    /**
     * The listener is detached before the definition is disposed; both fields are cleared before
     * the superclass disposes the rest.
     */
    void dispose() {
    	if (myStatefulDefinitionListener != null && myStatefulDefinition != null) {
    		myStatefulDefinition.removeModelListener(myStatefulDefinitionListener);
    	}
    	myStatefulDefinitionListener = null;
    	if (myStatefulDefinition != null) {
    		myStatefulDefinition.dispose();
    	}
    	myStatefulDefinition = null;

    	super.dispose();
    }

    public String getAsClass() {
        return getBaseItemAsType().getAsClass();
    }

    public IClass getCodeModelClass() {
        return getBaseItemAsType().getCodeModelClass();
    }


    /**
     * State definitions can't be read or edited through the stateful view; each of these state
     * methods always throws.
     */
    public IState getState(String name) {
        throw new UnsupportedOperationException("getState() not available for stateful MXML component instances");
    }

    public List getStates() {
        throw new UnsupportedOperationException("getStates() not available for stateful MXML component instances");
    }

    public IState[] getDerivedStates(String base) {
        throw new UnsupportedOperationException("getDerivedStates() not available for stateful MXML component instances");
    }

    public IState newState(String name, String base)
        throws ModelEditException
    {
        throw new UnsupportedOperationException("newState() not available for stateful MXML component instances");
    }

    public void removeState(String name)
        throws ModelEditException
    {
        throw new UnsupportedOperationException("removeState() not available for stateful MXML component instances");
    }

    public void renameState(String name, String newName)
        throws ModelEditException
    {
        throw new UnsupportedOperationException("renameState() not available for stateful MXML component instances");
    }

    public void setProperty(String name, String value, boolean asAttribute)
        throws ModelEditException
    {
        // Ignore the asAttribute flag for now.
        setProperty(name, value);
    }

	/**
	 * Finds the value the property has in the state that the current root state is based on. It
	 * builds a throwaway stateful model over the same base model, sets its root to that state and
	 * looks up the item with this id. It yields null when this item has no id, no root state is
	 * current, or the item is absent there. Example: viewing "B" based on "A" reads the value as
	 * shown in "A".
	 */
	public Object getValueInBasedOnState(String name) {
		String id = getID();

		if (id == null || id.equals(IMXMLConstants.emptyString)) {
			return null;
		}

		IState state = getCurrentRootState();
		if (state == null) {
			return null;
		}

		// Get the root state that our current view is based upon.
		state = getRootState(state.getBasedOn());
		// When no root state is found for basedOn, the temporary root is given a null state name.
		String basedOnStateName = (state != null)? state.getStateName() : null;
		
		// Create a temporary model on which to do our work
		IMXMLModel tempModel = StatefulMXMLModelFactory.getStatefulModel(getStatefulModel().getBaseModel());
		try {
			// Move to the state we're based on
			IStatefulComponentInstance tempRoot = (IStatefulComponentInstance)tempModel.getRoot();
			tempRoot.setViewedState(basedOnStateName);
			
			// Find the corresponding component in the temp model
			IComponentInstance baseItem = (IComponentInstance)tempModel.findItemByID(id);
			return (baseItem == null)? null : baseItem.getPropertyValue(name);
		} finally {
			// Disposed in finally so the temporary model is released even when the lookup throws.
			tempModel.dispose();
		}
	}

    /**
     * Three outcomes: a value equal to the based-on state's value removes this state's overrides
     * for it, a value equal to the current one does nothing, and anything else is written through
     * doSetProperty or changeID.
     */
    public void setProperty(String name, String value)
        throws ModelEditException
    {
        IMXMLModel baseModel = getStatefulModel().getBaseModel();
        
        // if we are setting the value to the same as the value in the base state,
        // remove any SetProperty override that we created before.
        Object valueInBasedOnState = getValueInBasedOnState(name);
        // Two nulls count as equal here. Setting a value back to what the based-on state already
        // has makes any override in this state redundant, so those overrides are deleted and
        // nothing else is set.
        if (getCurrentRootState() != null && (valueInBasedOnState == value || (valueInBasedOnState != null && value != null && valueInBasedOnState.equals(value)))) {
        	// look for an existing SetProperty override and remove it
        	Collection itemsToDelete = new HashSet();
        	IArray allOverrides = getCurrentRootState().getOverrides();
        	for (Iterator iter = allOverrides.iterator(); iter.hasNext();) {
				IOverride possibleOverride = (IOverride)iter.next();
        		if (possibleOverride instanceof ISetProperty) {
        			ISetProperty setProperty = (ISetProperty) possibleOverride;
        			if (setProperty.getTarget().getItem() == getBaseItem() &&
        					setProperty.getPropertyName().equals(name)) {
        				itemsToDelete.add(setProperty);
        			}
        		}
				
			}
        	
        	// Remove the properties
        	for (Iterator iter = itemsToDelete.iterator(); iter.hasNext();) {
				IMXMLItem deletedProperty = (IMXMLItem) iter.next();
				deletedProperty.remove();
        		
        	}
        	
        	return;
        }
        
        Object currentValue = getPropertyValue(name);

        // if we are setting the current view's value to the same as the property
        // value of the current view, take no action
        // If they're both null, consider that as them being the same as well
        if (currentValue == value || (currentValue != null && value != null && currentValue.equals(value))) {
        	return;
        }

        // The batch makes the edit reach base-model listeners as one change.
        baseModel.beginEditBatch();
        try {
            // The id is changed on the base item through changeID and never goes into an override.
            if (name.equals("id")) { //$NON-NLS-1$
                ((IMXMLModelPrivate)baseModel).changeID(getBaseItem(), value);
            } else {
                doSetProperty(name, true, value, null, 0);
            }
        } finally {
            baseModel.endEditBatch();
        }
    }

    public IMXMLItem newPropertyValue(String propertyName, XMLName name, int parts) throws ModelEditException {
        throw new UnsupportedOperationException("IComponentInstance.newPropertyValue() not currently supported in stateful model");
    }

    /**
     * Edits the base item directly when no root state is current or the item is inside the current
     * state's own content, as ModelUtils.isAncestorOf checks. Otherwise the value goes into a
     * SetProperty-style override of the current state. It returns the stateful counterpart of a
     * newly created value item, or null when a string value was set.
     */
    public IMXMLItem doSetProperty(String propertyName, boolean useStringValue, String stringValue, XMLName name, int parts)
        throws ModelEditException
    {
        // beginEdit/endEdit surround the base-model batch, so the outer bracket is closed even
        // when the batch code throws.
        beginEdit();
        try {
            IMXMLItem result = null;
            getStatefulModel().getBaseModel().beginEditBatch();

            try {
                IState curState = getCurrentRootState();
                IComponentInstance baseItem = getBaseItemAsType();

                if ( (curState == null) || ModelUtils.isAncestorOf(curState, baseItem)) {
                    if (useStringValue) {
                        baseItem.setProperty(propertyName, stringValue);
                    } else {
                        result = baseItem.newPropertyValue(propertyName, name, parts);
                    }
                } else {
                    ISetProperty override = null;

                    // First check existing overridden properties.  If we already have a SetProperty for
                    // this property in this parent state, either use it (if nothing previously present
                    // or remove it and create a new one.  On the other hand, if a setProperty for this
                    // property in this parent state was not previously present, now that we've overridden
                    // this property in a derived state, we will need to restore it in the future to the
                    // defining state using a derived SetProperty override.

                    StProperty property = (StProperty)getProperty(propertyName);
                    // The shown property already comes from an override in the current state, so
                    // that override is updated in place.
                    if (property != null && (property.getBaseItem() instanceof ISetProperty) &&
                            ModelUtils.isAncestorOf(curState, property.getBaseItem()))
                    {
                        override = (ISetProperty)property.getBaseItem();
                    }

                    // No override was found yet, but if there is an override we overrode in the
                    // defining state, we'll reuse it.
                    else if (property == null) {
                    	IArray overrides = curState.getOverrides();
						for (int i = overrides.size() - 1; i >= 0; --i) {
                        	IOverride possibleOverride = (IOverride)overrides.get(i);
                        	if (possibleOverride instanceof ISetProperty) {
	                        	ISetProperty setProperty = (ISetProperty)possibleOverride;
	                        	if (setProperty.getTarget().getItem() == getBaseItem() &&
	                        		setProperty.getPropertyName().equals(propertyName) &&
                                    setProperty.getPropertyValue()==null)
                                {
	                        		override = setProperty;
	                        		break;
	                        	}
                        	}
    					}
                    }

                    // Create the new set property
                    if (override == null) {
                    	// Nothing found to reuse: a new override of the type chosen by
                    	// getPropertyOverrideType is added to the current state.
                    	override = createSetProperty(curState, propertyName);
                    }

                    if (useStringValue) {
                        override.setPropertyValue(stringValue);
                    } else {
                        override.createPropertyValue(name, parts);
                        result = (IMXMLItem)override.getPropertyValue();
                    }
                }

            } finally {
                getStatefulModel().getBaseModel().endEditBatch();
            }

            // The base model hands back a base item; the item map turns it into its stateful
            // counterpart, which the assertion expects to exist once the batch has ended.
            if (result != null) {
                assert getStatefulModel().getItemMap().containsKey(result);
                result = (IComponentInstance) getStatefulModel().getItemMap().get(result);
            }

            return result;
        } finally {
            endEdit();
        }
    }

    /**
     * Picks the override tag from the attribute metadata: style and effect attributes give
     * SetStyle, event attributes give SetEventHandler, and anything else, unknown names included,
     * gives SetProperty. The lookup holds the code model's lock object.
     */
    String getPropertyOverrideType(String propertyName) {
        String overrideType = "SetProperty"; //$NON-NLS-1$
        synchronized (CMFactory.getLockObject()) {
            ITagAttribute attrInfo = getPropertyInfo(propertyName);
            if (attrInfo instanceof ITagStyleAttribute || attrInfo instanceof ITagEffectAttribute) {
                overrideType = "SetStyle"; //$NON-NLS-1$
            } else if (attrInfo instanceof ITagEventAttribute) {
                overrideType = "SetEventHandler"; //$NON-NLS-1$
            }
        }
        return overrideType;
    }

    ISetProperty createSetProperty(IState state, String propertyName) throws ModelEditException {
	    String overrideType = getPropertyOverrideType(propertyName);
	
	    // The cast assumes each of the three override types yields an ISetProperty; the new
	    // override targets this instance's base item.
	    ISetProperty result = (ISetProperty)state.newOverride(overrideType);
        result.getTarget().setItem((IMXMLItem)getBaseItem());
        result.setPropertyName(propertyName);
        return result;
    }

    /**
     * Every property getter finds the child through getProperty and returns null when this
     * instance has no such property.
     */
    public String getPropertyStringValue(String name) {
        IProperty property = getProperty(name);
        if (property != null) {
            return property.getStringValue();
        }
        return null;
    }

    public Object getPropertyValue(String name) {
        IProperty property = getProperty(name);
        if (property != null) {
            return property.getValue();
        }
        return null;
    }

    /**
     * Only String values are filtered; other values, such as item trees, are returned unchanged.
     */
    public Object getFilteredPropertyValue(String name) {
        IProperty property = getProperty(name);
        if (property != null) {
        	if (property.getValue() instanceof String) {
        		return property.getFilteredStringValue();
        	}
            return property.getValue();
        }
        return null;
    }

    public String getFilteredPropertyStringValue(String name) {
        IProperty property = getProperty(name);
        if (property != null) {
            return property.getFilteredStringValue();
        }
        return null;
    }

    /**
     * Collects only the leading run of property children and stops at the first other child.
     * Example: children P1, P2, Button, P3 give P1 and P2.
     */
    public List getProperties() {
        List result = new ArrayList();
        for (Iterator childEnum = getChildren().iterator(); childEnum.hasNext();) {
            IMXMLItem item = (IMXMLItem)childEnum.next();
            if (!(item instanceof IProperty)) {
                return result;
            }
            result.add(item);
        }
        return result;
    }

    public IProperty getProperty(String name) {
        return ModelUtils.getProperty(getProperties(), name);
    }

    /**
     * A new accessor is built on each call.
     */
    public IArray getArrayAccessor(String name) {
        return new StArrayAccessor(this, name);
    }

    /**
     * Looks the target state up on the base item; an unknown name returns without touching the
     * tree. All changes run inside one internal edit batch, and the tree is printed before and
     * after when state debug output is on.
     */
    void changeToStateFromRoot(String newStateName, IOverrideApplyListener overrideApplyListener) {
        IState newState = getBaseItemAsType().getState(newStateName);
        if (newState == null) {
            return;
        }

        // The apply process is:
        // Start with base --> current state trimmed tree.
        // If a node is about to be removed, remove it from
        // the tree but move it to an orphanage.  If it is
        // about to be added, get it from the orphanage (if
        // not there, build a tree).
        
		StMXMLModel stModel = getStatefulModel();

		if (MXMLModelPlugin.isDumpStateDebugInfo()) {
			System.out.println("Changing state from root state to " + newStateName);
			System.out.println("Old tree:");
			System.out.println(ModelUtils.dumpTreeByShortString(stModel.getRoot()));
			System.out.flush();
		}
		
		stModel.beginInternalEditBatch();
		try {
			// Maps each base item to its detached stateful item. It lives only for this one
			// change, so orphans that no AddChild takes back are dropped at the end.
			HashMap orphanage = new HashMap();
			applyStates(newState, orphanage, overrideApplyListener);

		}
		finally {
			stModel.endInternalEditBatch();
		}
		
		if (MXMLModelPlugin.isDumpStateDebugInfo()) {
			System.out.println("New tree:");
			System.out.println(ModelUtils.dumpTreeByShortString(stModel.getRoot()));
			System.out.flush();
		}

    }

    /**
     * Builds the chain from the target back through basedOn until getState yields null, then
     * applies it from the end nearest the base state. Example: C based on B based on A gives the
     * list C, B, A, applied as A, B, C.
     */
    private void applyStates(IState newState, HashMap orphanage, IOverrideApplyListener overrideApplyListener) {
	
    	// Create an array of the states in our base --> view path
    	ArrayList statePath = new ArrayList();
    	while (newState != null) {
    		statePath.add(newState);
    		
    		// Go up to the parent state, walking off the root state in the process
    		newState = getBaseItemAsType().getState(newState.getBasedOn());
    	}
		
		// Go from the base state to the current view state applying
		// each state to the already set up (moved or added to as needs be),
		// picked up (existing on the tree), or orphaned (removed
		// from the tree).
		for (int i = statePath.size() - 1; i >= 0; --i) {
	    	IState thisState = (IState)statePath.get(i);
	    	applyState(thisState, orphanage, overrideApplyListener);
		}
	}

	/**
	 * Applies this state's overrides in their stored order, calling the listener before and after
	 * each. Entries that are not overrides are skipped; an unknown override type trips the
	 * assertion and is otherwise ignored.
	 */
	private void applyState(IState state, HashMap orphanage, IOverrideApplyListener overrideApplyListener) {
		// Apply the overrides
		IArray overrides = state.getOverrides();
		for (Iterator iter = overrides.iterator(); iter.hasNext();) {
			Object nextItem = iter.next();
			if (nextItem instanceof IOverride) {
        		IOverride override = (IOverride)nextItem;
        		
        		if (overrideApplyListener != null) {
        			overrideApplyListener.before(override, getStatefulModel());
        		}

        		if (override instanceof IAddChild) {
		        	applyAddChild((IAddChild)override, orphanage);
        		}
        		else if (override instanceof IRemoveChild) {
        			applyRemoveChild((IRemoveChild)override, orphanage);
        		}
        		else if (override instanceof ISetProperty) {
		        	applySetProperty((ISetProperty)override, orphanage);
        		}
        		else
        		{
        			assert false;
        		}
        		
        		if (overrideApplyListener != null) {
        			overrideApplyListener.after(override, getStatefulModel());
        		}
        	}
		}
	}

	/**
	 * Nothing is added unless relativeTo is on the current tree and the position gives a
	 * selection. An existing target on the tree is moved, an orphaned one is taken back from the
	 * orphanage, and a missing one is built from its target definition.
	 */
	private void applyAddChild(IAddChild addChild, final HashMap orphanage) {
		HashMap itemMap = getStatefulModel().getItemMap();
		
		// Find relativeTo first
        IItemRef relativeToRef = addChild.getRelativeTo();
		IMXMLItem relativeTo = relativeToRef.getItem();
		StMXMLItem stRelativeTo = null;
		if (relativeTo != null) {
			stRelativeTo = (StMXMLItem)itemMap.get(relativeTo);
		}
		
		// Now get the relativeTo's selection, but don't do the add unless we have one
		MXMLSelection relativeToSel = null;
		if (stRelativeTo != null) {
			relativeToSel = getSelectionForLocation(stRelativeTo, addChild.getPosition());
		}
		
		if (relativeToSel != null) {
			// We have relative to selection, now find target position
			StMXMLItem stTarget = null;
	        IItemRef targetRef = addChild.getTarget();
	        IMXMLItem baseTarget;
	        if (targetRef.exists()) {
	        	baseTarget = targetRef.getItem();
	        	if (baseTarget != null) {
		        	// Does the "new" target exist in this "state"?
		        	stTarget = (StMXMLItem)itemMap.get(baseTarget);
		        	if (stTarget != null) {
		        		// Move it from its current parent to be a child of relativeTo
		        		if (!relativeToSel.isDescendantOf(stTarget)) {
		        			stTarget.internalMove(relativeToSel);
		        		}
		        	}
		        	else {
		    			// Check to see if there is an orphan that matches
		    			stTarget = (StMXMLItem)orphanage.get(baseTarget);
		    			if (stTarget != null && !relativeToSel.isDescendantOf(stTarget)) {
	    					// An orphan may still hang below another orphaned item, so it is cut
	    					// loose before being inserted; the assertion expects that parent to be
	    					// in the orphanage as well.
	    					if (stTarget.getParent() != null) {
	    						assert orphanage.containsKey(((StMXMLItem)stTarget.getParent()).getBaseItem());
	    						((StMXMLItem)stTarget.getParent()).internalRemoveChild(stTarget, false);
	            			}
	    					
	    					
	    					// Remove from orphanage
	    					stTarget.visit(new IMXMLModel.IMXMLModelVisitor() {
	    						public void preVisit(IMXMLItem item) {
		    						orphanage.remove(((StMXMLItem)item).getBaseItem());
	    						}
	    						public void postVisit(IMXMLItem item) {
	    						}
	    					});
	    					
	    		        	getStatefulModel().internalInsert(stTarget, relativeToSel, true);
		    			}
		        	}
			    }
	        } else {
	        	// The target doesn't exist yet, so a new stateful subtree is built from the
	        	// definition stored in the AddChild.
	        	baseTarget = addChild.getTargetDefinition();
	        	if (baseTarget != null) {		
		        	// Build the new target item
		        	StTreeBuilder builder = new StTreeBuilder(getStatefulModel());
		        	builder.buildFromItem(baseTarget);
		        	stTarget = (StMXMLItem)builder.getRoot();
		        	if (stTarget != null && !relativeToSel.isDescendantOf(stTarget)) {
		        		getStatefulModel().internalInsert(stTarget, relativeToSel, true);
		        	}
		        }
	        }
	        	
		}
	}

    /**
     * Turns the AddChild position into a selection just after an existing item (flag true) or at
     * the start inside a parent (flag false): 0 before relativeTo, 1 after it, 2 first child after
     * leading property children, anything else last child. Example for 2: children P1, P2, Button
     * give "after P2". It returns null when the before or after case needs a parent that doesn't
     * exist.
     */
    private MXMLSelection getSelectionForLocation(StMXMLItem stRelativeTo, int addChildLocation) {
        switch (addChildLocation) {
        	case 0: {
        		// Before relativeTo
        		IMXMLItem leftSib = stRelativeTo.getPrevSibling();
        		if (leftSib == null) {
        			IMXMLItem parent = stRelativeTo.getParent();
        			if (parent != null) {
        				return new MXMLSelection(parent, false);
        			}
        			return null;
        		}
        		return new MXMLSelection(leftSib, true);
        	}
        	case 1: {
        		// After relativeTo.
        		// We return no selection if parent of this is null, allowing for moves only to proper positions in actual trees;
        		// this will be ignored in add
        		if (stRelativeTo.getParent() != null) {
        			return new MXMLSelection(stRelativeTo, true);
        		}
        		return null;
        	}
        	case 2: {
        		// First child, after any leading property children
        		IMXMLItem lastPropertyChild = null;
        		for (Iterator children = stRelativeTo.getChildren().iterator(); children.hasNext();) {
		            IMXMLItem child = (IMXMLItem)children.next();
		            if (!(child instanceof IProperty)) {
		                break;
		            }
		            lastPropertyChild = child;
		        }
		        if (lastPropertyChild == null) {
		        	return new MXMLSelection(stRelativeTo, false);
		        }
		        return new MXMLSelection(lastPropertyChild, true);
        	}
        	default: {
        		// Last child
        		List children = stRelativeTo.getChildren();
        		if (children.size() == 0) {
        			return new MXMLSelection(stRelativeTo, false);
        		}
        		return new MXMLSelection((IMXMLItem)children.get(children.size() - 1), true);
        	}
        }
	}
	
	private void refreshSelection() {
        ((StMXMLModel)getModel()).refreshSelection();
	}
	
	/**
	 * Detaches the target with notification, then records every item of the removed subtree in the
	 * orphanage by base item, so later AddChild overrides can reuse it. Targets that are missing
	 * or not on the tree are ignored.
	 */
	private void applyRemoveChild(IRemoveChild removeChild, final HashMap orphanage) {
		HashMap itemMap = getStatefulModel().getItemMap();

		StMXMLItem stTarget = null;
        IItemRef targetRef = removeChild.getTarget();
        IMXMLItem baseTarget;
        if (targetRef.exists()) {
        	baseTarget = targetRef.getItem();
        	if (baseTarget != null) {
	        	stTarget = (StMXMLItem)itemMap.get(baseTarget);
	        	if (stTarget != null) {
	        		stTarget.internalRemove(true);
	        		
					stTarget.visit(new IMXMLModel.IMXMLModelVisitor() {
						public void preVisit(IMXMLItem item) {
    						orphanage.put(((StMXMLItem)item).getBaseItem(), item);
						}
						public void postVisit(IMXMLItem item) {
						}
					});
	        	}
	        }
        }
		
	}

	/**
	 * Looks for the target on the tree first and then in the orphanage; orphans are off the tree,
	 * so changes to them send no notifications. With no property and a non-null value, a new
	 * StProperty based on this override is added. A null value removes the existing property.
	 * Otherwise the existing property is moved onto this override and loses its old children.
	 */
	private void applySetProperty(ISetProperty override, HashMap orphanage) {
		HashMap itemMap = getStatefulModel().getItemMap();
        IItemRef targetRef = override.getTarget();
        IMXMLItem baseTarget;
        Object propValue = override.getPropertyValue();
        
        if (targetRef.exists()) {
        	baseTarget = targetRef.getItem();
        	
        	// If case where object themselves aren't included in the stateless model
        	// avoid doing the change
        	StMXMLItem stTarget = null;
        	boolean notify = true;
	        if (baseTarget != null) {
	        	// If we're operating on an object that's in an object in the base state
	        	// we can't avoid updates on that object
	        	if ((stTarget = (StMXMLItem)itemMap.get(baseTarget)) == null) {
	        		// OK, we're making a change to an object that's not in the base stateless state,
	        		// it's in an overrides for it's parent state.
	        		stTarget = (StMXMLItem)orphanage.get(baseTarget);
	        		notify = false;
	        	}

	        	if (stTarget != null && stTarget instanceof IComponentInstance) {
	        		IProperty property = ((IComponentInstance)stTarget).getProperty(override.getPropertyName());
	        		StProperty stProperty = null;
	        		if (property == null) {
	        			if (propValue != null) {
		        			// No current property, create a new one and add it
		        			stProperty = new StProperty();
		        			stProperty.setModel(getStatefulModel());
		        			stProperty.setBaseItem(override);
		        			stTarget.internalAddProperty(stProperty, notify);		
	        			}
	        		}
	        		else {
	        			assert property instanceof StProperty;
	        			stProperty = (StProperty)property;
	        			if (propValue == null) {
	        				// Set property is being removed, remove from tree
	        				stProperty.internalRemove(notify);
	        			}
	        			else {
	        				// Reuse the property, so first send the removed notification
	        				if (notify) {
		        				// The changing/changed pair surrounds the move to the new
		        				// override. The item map is re-keyed from the old base item to the
		        				// override only for items on the tree.
		        				getStatefulModel().changing(stProperty, 3);
			        			itemMap.remove(stProperty.getBaseItem());
	        				}
			        			
			        		// Now update the base item and the item map
			        		stProperty.setBaseItem(override);
	        				if (notify) {
			        			itemMap.put(override, stProperty);
	        				}
			        		
			        		// Now remove children
				        	stProperty.internalRemoveChildren(notify);
				        	
				        	if (notify) {
				        		getStatefulModel().changed(stProperty, 3);
				        	}
	        			}
	        		}
	        		
	        		// String values need no children, while item values get a freshly built
	        		// stateful subtree. A property that was absent and had a null value leaves
	        		// stProperty null and is skipped.
	        		if (stProperty != null && propValue instanceof IMXMLItem) {
                        // If we have one or more children, add them
	        			StTreeBuilder builder = new StTreeBuilder(getStatefulModel());
	        			builder.buildFromItem((IMXMLItem)propValue);
	        			stProperty.internalAddChild(builder.getRoot(), null, notify);
	        		}
	        		
	        	}
	        }
        }
	}

    public String toShortString() {
        // Example: a Button tag with id "ok" gives StButton 'ok'; without an id only StButton.
        String result = new StringBuffer().append("St").append(getName().getName()).toString(); //$NON-NLS-1$
        String id = getID();
        if (id != null) {
            result = new StringBuffer().append(result).append(" '").append(id).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return result;
    }

    public String getNameForUI() {
    	// Tags report their qualified name; other items report the local name.
    	if (getBaseItem() instanceof ITag) {
    		return ((ITag)getBaseItem()).getQName();
    	}
        return getName().getName();
    }

    /**
     * Picks the state for the nested definition: this instance's currentState, else the nested
     * root's own currentState, else "" for the base state. It switches only when that differs from
     * the nested root's viewed state, with null counted as "". Example: unset here, "open" on the
     * nested root, nothing viewed, so the root is switched to "open".
     */
    void refreshCustomComponentState() {
        if ((myStatefulDefinition != null) && (myStatefulDefinition.getRoot() instanceof IStatefulComponentInstance)) {
            String currentState = getPropertyStringValue(attrCurrentState);
            StComponentInstance stRoot = (StComponentInstance)myStatefulDefinition.getRoot();
            if (currentState == null) {
                currentState = stRoot.getPropertyStringValue(attrCurrentState);
            }
            if (currentState == null) {
                currentState = "";
            }
            String viewedState = stRoot.getViewedState();
            if (viewedState == null) {
                viewedState = "";
            }
        
            if (!currentState.equals(viewedState)) {
                stRoot.setViewedState(currentState);
            }
        }
    }

    /**
     * Tag metadata queries are answered by the base item unchanged, whatever state is viewed.
     */
    public ITagInformation getTagInformation() {
        return ((IComponentInstance)getBaseItem()).getTagInformation();
    }

    public boolean hasAttribute(String propertyName, String metaDataName) {
        return ((IComponentInstance)getBaseItem()).hasAttribute(propertyName, metaDataName);
    }

    public ITagAttribute getPropertyInfo(String propertyName) {
        return ((IComponentInstance)getBaseItem()).getPropertyInfo(propertyName);
    }

    public String getDefaultPropertyName() {
    	return ((IComponentInstance)getBaseItem()).getDefaultPropertyName();
    }
    
    public boolean isRoot() {
    	// Computed from the stateful model; the assertion checks that the base item agrees.
    	boolean result1 = getModel() != null && this == getModel().getRoot();
        boolean result2 = ((IComponentInstance)getBaseItem()).isRoot();
        assert(result1 == result2);
    	return result1;
    }

    public void insertPropertyValue(String propertyName, IMXMLItem item, String text) throws ModelEditException {
    	assert(false);
    }

	public void setTargetDefinition(IMXMLItem definition, String text) throws ModelEditException {
		assert(false);
	}

    public IState getDefiningState() {
		return getBaseItemAsType().getDefiningState();
	}

    /**
     * Returns null when the parent is not a container instance, for example at the root.
     */
    public IContainerInstance getContainer() {
        IMXMLItem parent = getParent();
        if (parent instanceof IContainerInstance) {
            return (IContainerInstance)getParent();
        }
        return null;
    }

}
