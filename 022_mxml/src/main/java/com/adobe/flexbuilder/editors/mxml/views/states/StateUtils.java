package com.adobe.flexbuilder.editors.mxml.views.states;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers for the states views. Every root lookup goes through the model's getRoot().
 */
public class StateUtils
{
	// Property name for the current state
	public static final String PROP_CURRENT_STATE = "currentState";
	
	// Get root component as a component instance and not as a state component
	public static IComponentInstance getRootComponent(IMXMLModel mxmlModel)
	{
		// Stays null when the model is null or its root is another item type. A root of the wrong
		// type is logged, not thrown.
		IComponentInstance root = null;
		if (mxmlModel != null)
		{
			IMXMLItem model_root = mxmlModel.getRoot();
			if (model_root instanceof IComponentInstance)
				root = (IComponentInstance) model_root;
			else
				MXMLPlugin.log("StateUtils.getRootComponent(): root is not a component instance", null);
		}
		return root;
	}
	
	// Get root component as a stateful component instance
	public static IStatefulComponentInstance getRootComponent(IStatefulMXMLModel mxmlModel)
	{
		IStatefulComponentInstance root = null;
		if (mxmlModel != null)
		{
			IMXMLItem model_root = mxmlModel.getRoot();
			if (model_root instanceof IStatefulComponentInstance)
				root = (IStatefulComponentInstance) model_root;
			else
				MXMLPlugin.log("StateUtils.getRootComponent(): root is not a component instance", null);
		}
		return root;
	}

	// Get the name of the start state from the model
	public static String getStartStateName(IMXMLModel mxmlModel)
	{
		// An empty string, never null, means no start state, so callers can compare the result
		// without a null check.
		String p = "";
		if (mxmlModel != null)
		{
			IMXMLItem root = mxmlModel.getRoot();
			if (root instanceof IComponentInstance)
			{
				p = ((IComponentInstance) root).getPropertyStringValue(PROP_CURRENT_STATE);
				if (p == null) p = "";
			}
		}
		return p;
	}
	
	// Get an ArrayList of the state names in alphabetical order, root state first
	public static ArrayList getStateNames(IMXMLModel model)
	{
		// Construct the state names
		ArrayList stateNames = new ArrayList();
		// Index 0 always holds the root state label. StatesCombo relies on this to map selection 0
		// to the root state.
		stateNames.add(Messages.getString("StatesView.RootStateName"));

		// Iterate through states and get the list
		IComponentInstance root = null;
		IMXMLItem model_root = model.getRoot();
		List states = null;
		if (model_root instanceof IComponentInstance)
			root = (IComponentInstance) model_root;
		else
			MXMLPlugin.log("StatesView.doNewState(): model root isn't an IComponentInstance", null);
		if (root != null)
			states = root.getStates();			

		if (states != null)
		{
			// The array is sized to all states; only named states fill its first count slots.
			String[] state_names = new String[states.size()];
			int count = 0;
			for (int i = 0; i < states.size(); i++)
			{
				if (states.get(i) instanceof IState)
				{
					String s = ((IState) states.get(i)).getStateName();
					if (s != null) state_names[count++] = s;
				}
			}
			
			// Sort them and append to the list
			Arrays.sort(state_names, 0, count);
			for (int i = 0; i < count; i++)
				stateNames.add(state_names[i]);
		}
		
		return stateNames;
	}
}
