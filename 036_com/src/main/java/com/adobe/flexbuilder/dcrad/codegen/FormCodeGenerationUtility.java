/*
 * Static helpers that read the design model's current selection, or walk up from a given
 * component, to find the component or container that form generation should work on. The three
 * selection readers share one pattern: take the last selected item, fall back to the first
 * element, then test its type. They accept, in turn, a component with a master configuration, a
 * component of class mx.containers.Form, or an item that is a container or content holder.
 * getParentContainer starts from a component instead of the selection. Every method returns null
 * when nothing matches.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.dcrad.extensions.MasterComponentInfo;
import com.adobe.flexbuilder.dcrad.formgeneration.ui.MasterComponentConfigManager;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IContentHolder;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;

public class FormCodeGenerationUtility {

	public static MasterComponentInfo getMasterComponent() {

		DesignModelSelection selection = CodeGenerationUtility.getModel().getSelectionProvider().getSelection();

		// An empty selection is rejected here before any item is read; the other two selection
		// readers only check for null.
		if(selection == null || selection.isEmpty())
		{
			return null;
		}
		IDesignItem item = selection.getLastSelectedItem();
		if(item == null)
		{
			item = selection.getFirstElement();
		}
		if(!(item instanceof IComponentInstance))
		{
			return null;
		}

		IComponentInstance mxmlItem = (IComponentInstance)item;
		MasterComponentConfigManager manager = MasterComponentConfigManager.getInstance();

		// When the manager has no configuration for this component, the method returns that null
		// without looking up the bound operation.
		MasterComponentInfo comp = manager.getConfiguration( mxmlItem );
		if(comp != null)
		{
			// using the dataProvider property, try to figure out which service operation the component is bound to.
			// This will be used to figure out which of the details template to use for each property
			comp.setDataProviderOperation(DCRADUtility.getOperationForComponent(mxmlItem, "dataProvider"));
		}

		return comp;

	}

	public static IComponentInstance getSelectedFormComponent()
	{
		DesignModelSelection selection = CodeGenerationUtility.getModel().getSelectionProvider().getSelection();
		if(selection != null)
		{
			IDesignItem item = selection.getLastSelectedItem();
			if(item == null)
			{
				item = selection.getFirstElement();
			}
			if(item instanceof IComponentInstance )
			{
				IComponentInstance mxmlItem = (IComponentInstance)item;
				String className = mxmlItem.getAsClass();
				// Only an exact match on the fully qualified class name is accepted, so any other
				// component class, even a form-like one, gives null.
				if(className.equals("mx.containers.Form"))
				{
					return mxmlItem;
				}
			}
		}

		return null;
	}

	public static IInstanceHolder getSelectedInstanceHolder()
	{
		// Returns the selected item if it can hold child instances
		DesignModelSelection selection = CodeGenerationUtility.getModel().getSelectionProvider().getSelection();
		if(selection != null)
		{
			IDesignItem item = selection.getLastSelectedItem();
			if(item == null)
			{
				item = selection.getFirstElement();
			}
			// The cast assumes both accepted kinds of item are IInstanceHolder implementations;
			// anything else, such as a plain component, falls through to null.
			if((item instanceof IContainerInstance) || (item instanceof IContentHolder))
			{
				return((IInstanceHolder)item);
			}
		}

		return null;
	}

	/**
	 * The search starts at the child's parent, so the child itself is never returned even if it is
	 * a container. It stops at the first container or content holder, or returns null once
	 * getParent yields null at the top. child must not be null.
	 */
	public static IInstanceHolder getParentContainer(IComponentInstance child)
	{
		IMXMLItem parent = child.getParent();

		while(parent != null)
		{
			if((parent instanceof IContainerInstance) || (parent instanceof IContentHolder))
			{
				return (IInstanceHolder)parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

}
