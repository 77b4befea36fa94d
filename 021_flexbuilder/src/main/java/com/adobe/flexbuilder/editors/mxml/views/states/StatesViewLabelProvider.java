package com.adobe.flexbuilder.editors.mxml.views.states;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the StatesView tree: the root component is the base state, every other node
 * is a state shown by its name; the start state gets a postfix.
 */
class StatesViewLabelProvider extends LabelProvider
{
	/**
	 * The model the labels are for; it tells the start state. Null leaves the labels blank.
	 */
	private IMXMLModel myModel;

	public StatesViewLabelProvider()
	{
		myModel = null;
	}

	public void setModel(IMXMLModel model)
	{
		myModel = model;
	}

	public void dispose()
	{
	}

	public String getText(Object obj)
	{
		String result = ""; //$NON-NLS-1$
		if (myModel != null)
		{
			obj = StatesView.treeNodeToData(obj, myModel);
			String startStateName = StateUtils.getStartStateName(myModel);
			boolean isStartState = false;

			if (obj instanceof IState)
			{
				result = ((IState) obj).getStateName();
				if ((startStateName != null) && (result != null) && result.equals(startStateName))
					isStartState = true;
			}
			else if (obj instanceof IComponentInstance)
			{
				result = Messages.getString("StatesView.RootStateName"); //$NON-NLS-1$
				if (startStateName == null || startStateName.equals("")) //$NON-NLS-1$
					isStartState = true;
			}
			else
			{
				MXMLPlugin.warn("StatesView: LabelProvider called with something other than an IComponentInstance or IState", null); //$NON-NLS-1$
			}

			if (isStartState)
			{
				result += " "; //$NON-NLS-1$
				result += Messages.getString("StatesView.StartStatePostfix"); //$NON-NLS-1$
			}
		}

		if (result == null)
			result = Messages.getString("StatesView.UnnamedState"); //$NON-NLS-1$

		return result;
	}

	public Image getImage(Object obj)
	{
		return FlexImageDatabase.get("states/C_State_md.png"); //$NON-NLS-1$
	}
}
