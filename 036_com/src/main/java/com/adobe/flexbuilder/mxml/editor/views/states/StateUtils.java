package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * States code that might be shared between the 3.0 and 4.0 branches.
 * 
 */
public class StateUtils
{
	public static final String PROP_CURRENT_STATE = "currentState"; //$NON-NLS-1$

	/**
	 * Gets the MXML root tag of the model. Shared with the 3.0 and 4.0 branchs
	 * @param model input model
	 * @return The root tag IComponentInstance or null
	 */
	public static IBaseComponentInstance getRootComponent(IBaseMXMLModel model)
	{
		IBaseComponentInstance result = null;
		if (model != null)
		{
			IBaseMXMLItem rootItem = model.getRoot();

			if (rootItem instanceof IBaseComponentInstance)
			{
				result = (IBaseComponentInstance)rootItem;
			}
			else
			{
				// A non-component root is logged with a stack trace. A null model returns null
				// without logging.
				GlobalLog.log("StateUtils.getRootComponent(): root is not a component instance: " + rootItem, new Exception()); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Gets the MXML root tag of the model and casts it to a stateful component instance.
	 * Shared with the 3.0 and 4.0 branches.
	 * @param model input model
	 * @return The root tag IStatefulComponentInstance or null
	 */
	public static IStatefulComponentInstance getRootComponent(IStatefulMXMLModel model)
	{
		IStatefulComponentInstance result = null;
		if (model != null)
		{
			IMXMLItem rootItem = model.getRoot();

			// Unlike the base-model overload, a null root returns null without logging.
			if (rootItem instanceof IStatefulComponentInstance)
			{
				result = (IStatefulComponentInstance)rootItem;
			}
			else if (rootItem != null)
			{
				GlobalLog.log("StateUtils.getRootComponent(): root is not a component instance: " + rootItem, new Exception()); //$NON-NLS-1$
			}
		}
		return result;		
	}
	
	/**
	 * Returns the name of the start state of the application (if there is one)
	 * Part of initialization for new state dialog. 
	 * Shared with 3.0 and 4.0.
	 * 
	 * @param model Model - may be null
	 * @return The state name or "" if the start state is the default state of the app.
	 */
	public static String getStartStateName(IMXMLModel model) {
		String startStateName = ""; //$NON-NLS-1$

		if (model != null) {
			IMXMLItem rootItem = model.getRoot();
			if (rootItem instanceof IComponentInstance) {
				IComponentInstance instance = (IComponentInstance)rootItem;
				// Always "" rather than null when the property is absent, has no string value, or
				// the model or root is unusable.
				startStateName = instance.getPropertyStringValue(PROP_CURRENT_STATE);
				// the property may have no string value
				if (startStateName == null) {
					startStateName = ""; //$NON-NLS-1$
				}
			}
		}

		return startStateName;
	}

	private static boolean isFlex3Version(MXMLVersion version) {
		return MXMLVersion.MXML_2006.isEquivalent(version);
	}

	
	/**
	 * Build a list of the state names of the model, led by the root (3.0) or holder (4.0, only
	 * when there are no states) state name. Sorted for 3.0.
	 * Shared with 3.0 and 4.0
	 * @param model  - cannot me null
	 * @return A list of 0 or more state names (strings).
	 */
	public static List<String> getStateNames(IBaseMXMLModel model)
	{
		ArrayList<String> stateNames = new ArrayList<String>();
		if ( isFlex3Version( SDKUtils.getVersion() ) )
			stateNames.add(Messages.getString("StatesView.RootStateName")); //$NON-NLS-1$
		else
			stateNames.add(Messages.getString("StatesView.HolderStateName")); //$NON-NLS-1$

		IMXMLItem root = model.getRoot();
		List<IState> stateList = null;
		if (root instanceof IBaseComponentInstance) {
			stateList = ((IBaseComponentInstance)root).getStates();
		} else {
			GlobalLog.log("StatesView.doNewState(): model root isn't an IComponentInstance: " + root, new Exception()); //$NON-NLS-1$
		}

		if (stateList != null) {
			// The array is sized to all states; only named states fill its first count slots.
			String[] states = new String[stateList.size()];
			int count = 0;

			for (int i = 0; i < stateList.size(); i++) {
				if (stateList.get(i) != null) {
					String stateName = stateList.get(i).getStateName();
					if (stateName != null) {
						states[count++]=stateName;
					}
				}
			}
			// For 4.0, the holder entry is dropped only when the root has at least one named
			// state, so the list is never empty.
			if ( !isFlex3Version( SDKUtils.getVersion() ) && (count > 0) ) {
				// no holder state entry when real states exist
				stateNames.clear();
			}
			// For 3.0 only the states are sorted; the root entry stays first. For example, states
			// {b, a} give [root, a, b].
			if ( isFlex3Version( SDKUtils.getVersion() ) )
				Arrays.sort(states, 0, count);
			for (int i = 0; i < count; i++)
				stateNames.add(states[i]);
			return stateNames;
		} else {
			return stateNames;
		}
	}


}
