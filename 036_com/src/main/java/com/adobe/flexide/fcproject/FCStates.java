package com.adobe.flexide.fcproject;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.definitions.metadata.IMetaTagAttribute;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility functions for MXML states
 */
public class FCStates
{
    /**
     * Gets an ordered list of state names for the given component.
     */
    public static List<String> getComponentStates(IComponentInstance componentInstance)
    {
    	List<StateInfo> stateData = getComponentStateInfo(componentInstance);
    	List<String> stateNames = new ArrayList<String>();
    	for (StateInfo item : stateData)
    	{
    		stateNames.add(item.stateName);
    	}
    	return stateNames;
    }
    
    /**
     * Immutable name, color and display kind for one state, built only inside FCStates.
     */
    public static class StateInfo
    {
    	public static enum NameType
    	{
    		LITERAL_NAME,
    		FRIENDLY_NAME
    	};
    	
    	private StateInfo(String name, String color, NameType nameType)
    	{
    		this.stateName = name;
    		this.color = color;
    		this.nameToDisplay = nameType;
    	}
    	public final String stateName;
    	public final String color;
    	public final NameType nameToDisplay;
    }
    /**
     * Gets an ordered list of state info (name and color) for the given component.
     */
    public static List<StateInfo> getComponentStateInfo(IComponentInstance componentInstance)
    {
        List<StateInfo> stateInfoList = new ArrayList<StateInfo>();

        if (componentInstance == null)
            return stateInfoList;

        // The code-model lock covers both the metadata read and the definition lookup, so the
        // class and model are read consistently.
        synchronized (CMFactory.getLockObject())
        {
        	List<String> statenames = getStatesForType(componentInstance.getCodeModelClass());

            IMXMLModel model = componentInstance.getComponentDefinition();
            // With no component definition there is no model to read colors from, so names come
            // from metadata only and display as friendly names.
            if (model == null)
            {
            	for(String state : statenames)
            	{
            		stateInfoList.add(new StateInfo(state, null, StateInfo.NameType.FRIENDLY_NAME));
            	}
            }
            else
            {
            	stateInfoList = getStateInfoFromDefinition(model);
            }
        }

        return stateInfoList;
    }

    public static List<StateInfo> getStateInfoFromDefinition(IMXMLModel componentDefinitionModel)
    {
        List<StateInfo> stateInfoList = new ArrayList<StateInfo>();
        List<String> states = null;

        IMXMLModel model = componentDefinitionModel;
        synchronized (CMFactory.getLockObject())
        {
            // Only the metadata lookup runs under the code-model lock; the model walk below runs
            // outside it.
            states = getStatesForType(model.getCodeModelClass(false));
        }

        if (model instanceof IStatefulMXMLModel)
        {
            // Stateful models wrap a base model; the root and its states are read from the base.
            model = ((IStatefulMXMLModel)model).getBaseModel();
        }

        IBaseComponentInstance root = 
        	(IBaseComponentInstance) model.getRoot();

        // The list of states in the model.  This list does not have the correct ordering.
        List<IState> modelStateList = root.getStates();

        // If there is a States metatag, we need to use that order, otherwise we should use
        // the default ordering of the states from the model.
        if (states == null || states.isEmpty())
        {
            for (IState modelState : modelStateList)
            {
            	StateInfo stateInfo = new StateInfo(modelState.getStateName(), getStateColor(modelState), StateInfo.NameType.LITERAL_NAME);
            	stateInfoList.add(stateInfo);
            }
        }
        else
        {
        	// Map the state names to the states of the model
        	Map<String,IState> stateNameToState = new HashMap<String,IState>();
            for (IState state : modelStateList)
            {
                // With duplicate state names the later state wins the map entry.
                stateNameToState.put(state.getStateName(), state);
            }

            // Build the result in the order given by the States meta tag.
            for (String stateName : states)
            {
            	// A name listed in the States metadata but absent from the model gives a null
            	// state, which yields a null color rather than an error.
            	IState state = stateNameToState.get(stateName);
                StateInfo stateInfo = new StateInfo(stateName, getStateColor(state), StateInfo.NameType.LITERAL_NAME);
                stateInfoList.add(stateInfo);
            }
        }

        return stateInfoList;
    }

    private static String getStateColor(IState state)
    {
    	if (state==null)
    		return null;
    	
    	// The color comes from a private attribute in the Flash Catalyst namespace and may be
    	// null.
    	String color = state.getTag().getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", "color");
		return color;
	}

    /**
     * Returns an empty list, never null, when the class has no States metadata or is null.
     */
    private static List<String> getStatesForType(IClassDefinition clazz)
    {
        List<String> states = new ArrayList<String>();

        IMetaTag statesList = getStatesList(clazz, "States");
        if (statesList != null)
        {
            // The States metadata values are its attributes, in declared order.
            for (IMetaTagAttribute state : statesList.getAllAttributes())
                states.add(state.getValue());
        }

        return states;
    }

    private static IMetaTag getStatesList(IClassDefinition clazz, String tagName)
    {
        if (clazz != null)
        {
            IMetaTag[] metaTags = clazz.getMetaTagsByName(tagName);

            // Only the first matching tag is used.
            if (metaTags.length > 0)
                return metaTags[0];
        }

        return null;
    }
    
    /**
     * Do not allow adding new states on a component that is a skin or an item renderer.
     * @param spec The root component that is being edited.
     * @return true iff new states can be added to the specified root
     */
    public static boolean okToAddNewStates(IBaseComponentInstance spec)
    {
    	// Callers must pass the model root; other components are not checked against the skin and
    	// renderer rules.
    	assert spec == spec.getModel().getRoot();
    	
        return !(spec.isInstanceOf("spark.components.supportClasses.Skin") || 
                 spec.isInstanceOf("spark.components.supportClasses.ItemRenderer"));
    }

}
