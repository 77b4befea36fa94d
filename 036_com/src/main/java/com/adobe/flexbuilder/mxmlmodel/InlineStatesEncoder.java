package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers for MXML inline state syntax, where a property named "prop.state" overrides "prop" in
 * that one state and a name with no dot holds the default value.
 */
public class InlineStatesEncoder {

    static private Set<String> propsExplicitInAllStates = null; // flat Set<property names>
    static private Set<Pair<String, String>> componentPropsExplicitInAllStates = null; // Set<<className, propName>>
    static private Map<Pair<String, String>, String> hardCodedDefaultValues = null;
    
    static {
        // TODO: is it possible to inspect the SWC and get the defaults programatically, rather than
        // hardcoding them.
        final Pair<String, String> toggleButtonSelected = new Pair<String, String>("spark.components.ToggleButton", "selected");
        final Pair<String, String> checkBoxSelected = new Pair<String, String>("spark.components.CheckBox", "selected");
        final Pair<String, String> radioButtonSelected = new Pair<String, String>("spark.components.RadioButton", "selected");
    
        // Class and property pairs whose value has to be written out explicitly in every extant
        // state once any state sets it. Only the Thermo install acts on this set.
        componentPropsExplicitInAllStates = new HashSet<Pair<String, String>>();
        componentPropsExplicitInAllStates.add(toggleButtonSelected);
        componentPropsExplicitInAllStates.add(checkBoxSelected);
        componentPropsExplicitInAllStates.add(radioButtonSelected);
        
        // Flat view of the property names in componentPropsExplicitInAllStates, used as a cheap
        // first check in setIncludedStates before the class is known.
        propsExplicitInAllStates = new HashSet<String>();
        for(Pair<String, String> pair : componentPropsExplicitInAllStates)
        {
            propsExplicitInAllStates.add(pair.getRight());
        }
        
        // Value written into a missing state when the default state's value is not a String. Each
        // pair here also appears in componentPropsExplicitInAllStates.
        hardCodedDefaultValues = new HashMap<Pair<String, String>,String>();
        hardCodedDefaultValues.put(toggleButtonSelected, "false");
        hardCodedDefaultValues.put(checkBoxSelected, "false");
        hardCodedDefaultValues.put(radioButtonSelected, "false");
    }
    
    /*
     * Given a property name form a base state and a state,
     * return the name which will define the property in that
     * state. For now, this either returns the name of the
     * property if the state name is null, or a name formed
     * by appending the property name with a .<state name>
     * if the state name is non-null.
     *
     * It is assumed that the state name will be a normal
     * identifier.
     */
    public static String getStateSpecificPropertyName(String propName, String stateName)
    {
        if (stateName == null)
            return propName;
    
        // For example ("x", "over") gives "x.over". Null is the only state that returns the bare
        // name.
        return propName + "." + stateName;
    }
    
    /**
     * Returns true if <code>prop</code> is a property that requires special
     * handling on all states, i.e. states, includeIn, excludeFrom properties
     */
    public static boolean isStateLanguageProperty(Object prop)
    {
        if (!(prop instanceof IBaseMXMLProperty))
            return false;

        IBaseMXMLProperty baseProp = (IBaseMXMLProperty)prop;
        // Parents that are not tags are never excluded here. Only a tag that refuses include and
        // exclude attributes returns false before the name check.
        if (baseProp.getParent() instanceof ITag)
        {
            ITag tag = (ITag)baseProp.getParent();
            if (!tag.supportsIncludeExcludeAttributes())
                return false;
        }

        String propertyName = baseProp.getPropertyName();
        if (!propertyName.equals("states") &&
            !propertyName.equals("includeIn") &&
            !propertyName.equals("excludeFrom"))
            return false;

        return true;
    }

    /**
     * A property that belongs to all states, by its nature:
     * <code>id</code> properties belong to all states
     * includeIn, excludeFrom, and states are state language properties,
     * so they are state-less also
     *
     * @param obj an IBaseMXMLProperty
     * @return true if the property belongs to all states
     */
    public static boolean isStatelessProperty(Object obj)
    {
        if (InlineStatesEncoder.isStateLanguageProperty(obj))
        {
            return true;
        }

        // The state language check accepts any IBaseMXMLProperty, but the id check needs an
        // IMXMLProperty.
        if (!(obj instanceof IMXMLProperty))
        {
            return false;
        }

        IMXMLProperty prop = (IMXMLProperty)obj;
        String propertyName = prop.getPropertyName();

        return "id".equals(propertyName);
    }

    /**
     * Returns true if the name is a state-specific property. For
     * now, it is state-specific if the name has a non-empty suffix
     * after the first dot.
     *
     * Names without any dots are not state specific.
     */
    public static boolean isStateSpecificPropertyName(XMLName propertyName)
    {
        // The name counts as state specific only when text follows the first dot, so "prop." does
        // not count.
        String statePart = getStateSpecificPart(propertyName);

        // Don't care right now if the state name is not a legal identifier
        if (statePart != null)
            return true;

        return false;
    }

    /**
     * @return the set of all possible state names this item is included in,
     *  assuming the parent is included in all of the states in parentStates
     */
    static Set<String> getIncludedStates(IBaseMXMLProperty prop, Set<String> parentStates)
    {
        // Stateless properties go wherever their parent goes. The caller's own set is returned,
        // not a copy.
        if (InlineStatesEncoder.isStatelessProperty(prop))
            return parentStates;

        Set<String> includedStates = new HashSet<String>();

        String propertyState = prop.getState();

        // if the property has a null state...
        if (propertyState == null)
        {
            // check for state specific properties...
            String propName = prop.getPropertyName();
            IPropertyHolder parent = prop.getPropertyHolder();

            // If there is no parent, then this item is included
            // in all of the parent states
            if (parent != null)
            {
                // The base property covers each parent state that has no "prop.state" sibling.
                // With parent states {a, b} and an existing "x.b", base "x" is in {a} only.
                for (String state : parentStates)
                {
                    // The state is included only if no state-specific property overrides it
                    String stateSpecificName = getStateSpecificPropertyName(propName, state);
                    IBaseMXMLProperty stateSpecificProp = (IBaseMXMLProperty)parent.getProperty(stateSpecificName);
                    if (stateSpecificProp == null)
                    {
                        includedStates.add(state);
                    }
                }
            }
            else
            {
                includedStates.addAll(parentStates);
            }
        }
        else
        {
            // A state specific property lies in at most one state, and only if the parent is in
            // that state too.
            if (parentStates.contains(propertyState))
            {
                includedStates.add(propertyState);
            }
        }

        return includedStates;
    }

    /**
     * Sets the states the property is included in; it also considers all
     * property children (and their children) states, if they are specified.
     */
    static void setIncludedStates(IBaseMXMLProperty prop, Set<String> includedStates, Set<String> parentStates, boolean mustRemove)
        throws ModelEditException
    {
        boolean isInvalidated = false;

        // Shortcut for the case of removing the property from all states
        if (mustRemove && includedStates.isEmpty())
        {
            prop.remove();
            isInvalidated = true;
            // there is nothing more we can do with this property.
            return;
        }

        // Can't change the state of state-less properties.
        if (InlineStatesEncoder.isStatelessProperty(prop))
        {
            return;
        }

        if (parentStates == null)
            parentStates = ((IBaseMXMLItem)prop.getParent()).getExtantStates();

        // This will return some subset of the passed-in parentStates
        Set<String> extantStates = ((IBaseMXMLItem)prop).getIncludedStates(parentStates);

        // When the target covers every parent state, any state specific override is dropped and
        // children are handed the full parent set.
        if (includedStates.containsAll(parentStates))
        {
            // Item is in ALL states, so push the value to it's default
            // value (i.e. remove any state-specific override)
            prop.pushToDefaultValue();

            extantStates = parentStates;
        }
        else if (!includedStates.equals(extantStates))
        {
            // In other words, the 'atomic action' is to set the property's value within a given
            // set of states to something different from the default property state value.
            IPropertyHolder propParent = prop.getPropertyHolder();

            // If the property is a direct child of a component instance, then create a
            // state specific property for each of the new states, using the existing
            // property's value and location/sourceInfo
            if (propParent instanceof PropertyHolder)
            {
                // Each new state gets its own one-state clone. The clone whose name matches this
                // property is skipped, so no duplicate of itself is made.
                for (String newState : includedStates)
                {
                    String stateSpecificPropName = getStateSpecificPropertyName(prop.getPropertyName(), newState);

                    if (stateSpecificPropName.equals(prop.getName().getName()))
                    {
                        continue;
                    }

                    IMXMLProperty newProp = ((PropertyHolder)propParent).cloneProperty(prop, stateSpecificPropName);

                    Set<String> newPropStates = new HashSet<String>();
                    newPropStates.add(newState);

                    ((IBaseMXMLItem)newProp).setIncludedStates(newPropStates, parentStates, true);
                }
            }

            // The base property should be removed if it should not be in the base state
            if (!includedStates.contains(prop.getState()))
            {
                prop.remove();
                isInvalidated = true;
            }
        }

        // Runs even when the property has just been removed, so the explicit-in-all-states rule is
        // restored on the holder.
        if (FlexBuilderInstallation.isThermo() && InlineStatesEncoder.propsExplicitInAllStates.contains(prop.getPropertyName()))
        {
            InlineStatesEncoder.maybeEnsurePropIsExplicitInAllExtantStates((IBasePropertyHolder)prop.getPropertyHolder(), parentStates, prop.getPropertyName());
        }

        // change the inclusion states of all state-dependent properties that are children of the specified property
        if (!isInvalidated)
        {
            ((MXMLItem)prop).setChildrenIncludedStates(null, extantStates, extantStates, mustRemove);
        }
    }

    /**
     * Returns the property of the item that is directly overridden by a
     * property in a given state. For example:
     *
     * <mx:Object id="o1" prop1="100">
     *  <mx:prop1.state2>200</mx:prop1.state2>
     * </mx:Object>
     *
     * If one calls this method with prop1.state2 and state2, then the
     * prop1 object will be returned. prop1 itself does not override a
     * property, so it would return null.
     *
     * Another example, with 2 states:
     *
     * <mx:Object id="o1">
     *  <mx:prop1.state2>200</mx:prop1.state2>
     * </mx:Object>
     *
     * If one calls this method with prop1.state2 and state2, then null
     * would be returned because prop1 is not directly overridden in state2.
     * It would not be correct to return state1's prop1 property, because
     * state2's prop1 property does not directly override the state1 prop1
     * property.
     *
     * @param prop The property whose overridden property will be returned
     * @param state The state to use to check for an override.
     * @return The IBaseMXMLItem object that is directly overridden by
     *   the supplied prop in state, or null if none exists.
     */
    static IBaseMXMLItem getOverriddenProperty(IBaseMXMLProperty prop, String state)
    {
        if (state == null)
        {
            return null;
        }

        // Only a property whose state matches can override anything. The match is the holder's
        // unsuffixed property, unless that is this same object.
        if (state.equals(prop.getState()))
        {
            IMXMLProperty foundProp = prop.getPropertyHolder().getProperty(prop.getPropertyName());
            return foundProp == prop ? null : (IBaseMXMLItem)foundProp;
        }

        return null;
    }

    /**
     * Get the property name associated with the given XMLName.
     *
     * For example, given "prop", it will return "prop", or given
     * "prop.state", it will return "prop".
     *
     * @param name The name to search for the property id within.
     * @return A string for the property name, does not include the
     * state, if any.
     */
    static String getPropertyName(XMLName name)
    {
        String strName = name.getName();
        int ind = strName.indexOf(".");
        if (ind == -1)
        {
            return strName;
        }
        else
        {
            return strName.substring(0, ind);
        }
    }

    static String getStateSpecificPart(XMLName propertyName)
    {
        String strName = propertyName.getName();
        int ind = strName.indexOf(".");
        // A trailing dot counts as no state, which agrees with isStateSpecificPropertyName.
        if (ind == -1 || ind == strName.length() - 1)
        {
            return null;
        }
        else
        {
            return strName.substring(ind + 1);
        }
    }

    static XMLName getNewPropertyName(IBaseMXMLProperty prop,
                                      String oldState,
                                      String newState)
    {
        assert prop != null;
        assert oldState != null;
        assert newState != null;

        String propState = prop.getState();
        if (oldState.equals(propState))
        {
            // Only properties bound to oldState are renamed. Base properties and other states keep
            // their names and namespace.
            return new XMLName(prop.getName().getXMLNamespace(), InlineStatesEncoder.getStateSpecificPropertyName(prop.getPropertyName(), newState));
        }
        else
        {
            return prop.getName();
        }
    }


    /**
     * Returns the value shared by all states if all states agree on the
     * same one, where states without their own property take the value
     * of the base property.
     *
     * otherwise returns null
     *
     * @param props all bindings within an attribute:
     * <flex:ModelLabel id="ml1" text="{model.myarray[0]}" text.Child="{model.myarray[1]}" text.Child2="{model.myarray[2]}">
     * for attribute text, props should have all three. i.e. text, text.Child, text.Child2
     */
    static Object getValueCommonToAllStates(List<? extends IBaseMXMLProperty> props, Collection<String> allStatesIn)
    {
        // the base property
        IBaseMXMLProperty prop0 = null;

        // the target value
        Object value = null;

        // Copied so the states that were seen can be struck off without changing the caller's
        // collection.
        List<String> allStates = new ArrayList<String>(allStatesIn);
        for (IBaseMXMLProperty prop : props)
        {
            String state = prop.getState();

            if (state == null)
            {
                prop0 = prop;
                continue;
            }

            // The first state specific value found becomes the target. A null value keeps the slot
            // open, so a later non-null value replaces it.
            if (value == null)
            {
                value = prop.getValue();
            }

            if (!ModelUtils.isValueEquivalent(value, prop.getValue()))
            {
                return null;
            }

            // If a state is listed twice or is unknown, remove only drops one occurrence or does
            // nothing.
            allStates.remove(state);
        }

        // all states are taken care of, meaning these states don't need the inherited propery
        // all states agree.
        if (allStates.isEmpty())
        {
            return value;
        }

        // at this point, there state-specific props that do not cover all states yet.

        // So, the base property is used as the common value, as long as it doesn't disagree with
        // the other common values.
        if (prop0 == null)
        {
            return null;
        }

        // Once some states are uncovered, the base value has to match the state specific values.
        // With no state specific props, the base value itself is returned.
        if (value != null && !ModelUtils.isValueEquivalent(value, prop0.getValue()))
        {
            return null;
        }

        return prop0.getValue();
    }

    /**
     * If this is a big-boy component, ensure that the specified property is 
     * explicitly set in all of the extant states.  If it is not currently set
     * in a state, then it will be set in that state to the same value it has
     * in the default state.
     * 
     *   If every state has it set explicitly, then there's nothing more to do.
     *   If the default state has the prop explicitly set, then use that value.
     *   If the default state lacks the prop but it is set elsewhere, use the hard coded default.
     *   If the default state lacks the prop and no extant states set it, also nothing to do.
     * 
     * @param propertyHolder the component instance
     * @param componentExtantStates if non-null, this is the closure of all extant states.
     * @param propName the property to check
     */
    public static void maybeEnsurePropIsExplicitInAllExtantStates(IBasePropertyHolder propertyHolder, Set<String> componentExtantStates, String propName) throws ModelEditException
    {
        // Only the Thermo install enforces this. Otherwise this method does nothing.
        if (!FlexBuilderInstallation.isThermo())
        {
            return;
        }
        
        if (propertyHolder == null || propName == null)
        {
            return;
        }
        
        String componentClass = propertyHolder.getAsClass();
        
        if (componentPropsExplicitInAllStates.contains(new Pair<String, String>(componentClass, propName)))
        {
            if (componentExtantStates == null)
            {
                componentExtantStates = propertyHolder.getExtantStates();
            }
            // A null componentExtantStates is filled in from the holder, so callers may pass null.
            InlineStatesEncoder.ensurePropIsExplicitInAllStates(propertyHolder, componentExtantStates, propName);
            // FIXME: check if this works with namespaces eventually.
            assert InlineStatesEncoder.isPropExplicitInAllStates(propertyHolder, componentExtantStates, propName);
        }
    }
    
    private static void ensurePropIsExplicitInAllStates(IBasePropertyHolder propertyHolder, Set<String> componentExtantStates, String propName) throws ModelEditException
    {
        // group all edits into one batch
        propertyHolder.getModel().beginEditBatch();
        try
        {
            // Redundant state overrides are merged first, so the count of explicit states reflects
            // the property's real overrides.
            propertyHolder.coalesceRedundantProperties(false);
            
            List<String> statesWithProperty = getStatesWithExplicitProps(propertyHolder, componentExtantStates, propName);
            // With no explicit state at all, the implicit default stands and nothing is added.
            if (statesWithProperty.size() > 0)
            {
                Object defaultStateValue = propertyHolder.getPropertyValue(propName);

                // FIXME: this assumes a simple attribute value.
                String defaultStateValueStr;
                // A non-String value, such as a binding object or null, falls back to the table of
                // hard coded defaults.
                if (defaultStateValue instanceof String)
                    defaultStateValueStr = (String)defaultStateValue;
                else
                    defaultStateValueStr = hardCodedDefaultValues.get(new Pair<String, String>(propertyHolder.getAsClass(), propName));
                assert(defaultStateValueStr != null);
            
                Set<String> statesWithoutProperty = new HashSet<String>(componentExtantStates);
                statesWithoutProperty.removeAll(statesWithProperty);
            
                for (String stateWithoutProperty : statesWithoutProperty)
                {
                    String stateSpecificProp = getStateSpecificPropertyName(propName, stateWithoutProperty);
                    propertyHolder.setProperty(stateSpecificProp, defaultStateValueStr);
                }
            }
        }
        finally
        {
            propertyHolder.getModel().endEditBatch();
        }
    }
    
    // FIXME: this doesn't work with namespacing.
    private static boolean isPropExplicitInAllStates(IBasePropertyHolder propertyHolder, Set<String> componentExtantStates, String propName)
    {
        List<String> statesWithProperty = getStatesWithExplicitProps(propertyHolder, componentExtantStates, propName);
    
        // Holds when no state sets the property, or when every extant state does.
        if (statesWithProperty.size() == 0)
        {
            // Not explicitly set in any state. It's the thermo default
            // value, so don't need to ensure it's explicitly set in all
            // states.
            return true;
        }
        
        if (statesWithProperty.containsAll(componentExtantStates))
        {
            return true;
        }
        
        return false;
    }
    
    private static List<String> getStatesWithExplicitProps(IBasePropertyHolder propertyHolder, Set<String> componentExtantStates, String propName)
    {
        // The order follows the iteration order of componentExtantStates, which is a hash set, so
        // the result has no fixed order.
        List<String> statesWithProperty = new ArrayList<String>();
    
        for (String extantState : componentExtantStates)
        {
            String stateSpecificPropName = getStateSpecificPropertyName(propName, extantState);
            if (propertyHolder.getProperty(stateSpecificPropName) != null)
                statesWithProperty.add(extantState);
        }
         
        return statesWithProperty;
    }
    
}
