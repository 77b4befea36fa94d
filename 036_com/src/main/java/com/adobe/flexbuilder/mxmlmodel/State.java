/*
 * Models a view state. Its name and basedOn are stored as ordinary properties, and its overrides
 * form an array property to which newOverride adds override component instances inside one edit
 * batch.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.Set;

public class State extends NonVisualComponentInstance implements IState {
    private final static String attrName = "name"; //$NON-NLS-1$
    private final static String attrBasedOn = "basedOn"; //$NON-NLS-1$
    private final static String attrOverrides = "overrides"; //$NON-NLS-1$

    public void setStateName(String name) throws ModelEditException {
        setProperty(attrName, name);
    }

    public String getStateName() {
        return getPropertyStringValue(attrName);
    }

    public void setBasedOn(String base) throws ModelEditException {
        setProperty(attrBasedOn, base);
    }

    public String getBasedOn() {
        return getPropertyStringValue(attrBasedOn);
    }

    public IArray getOverrides() {
        return getArrayAccessor( attrOverrides );
    }

    public IOverride newOverride(String type) throws ModelEditException {
        getModel().beginEditBatch();
        try {
            // The class name is "mx.states." followed by type, so "SetProperty" gives
            // mx.states.SetProperty. The namespace helper maps that name to a tag, and the created
            // instance is expected to be an IOverride.
            IComponentInstance result = getOverrides().newComponentInstance(
                    getModel().getNamespaceHelper().getTagForClass("mx.states." + type), //$NON-NLS-1$
                    null,
                    0);
            assert(result instanceof IOverride);
            return (IOverride)result;
        }
        finally {
            getModel().endEditBatch();
        }
    }

	/**
	 * The body is empty, so setting included states on a State leaves it unchanged.
	 */
	@Override
	public void setIncludedStates(Set<String> stateNames,
			Set<String> parentExtantStates, boolean removeIfNoStatesLeft)
			throws ModelEditException {
	}
   

}
