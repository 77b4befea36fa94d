/*
 * Reduces the viewer's elements to the states of the root component. Root container or component
 * elements are replaced by the entries of their states, and any other element is kept only if it
 * is an IState. When nothing survives, a single placeholder String is returned, so the tree is
 * never empty.
 */
package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IContentHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IState;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A filter for states to be shown in the States viewer
 * @adobe.internal
 */
public class StatesViewerFilter extends ViewerFilter
{
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		// This is the test used for every candidate, including entries pulled from a root's states
		// list.
		return element instanceof IState;
	}

	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elements)
	{
		ArrayList<Object> array = new ArrayList<Object>();
		for (int i = 0; i < elements.length; i++)
		{
			Object elem = elements[i];
		
			// Attempt to get the states from the element if it's one we support
			if ((elem instanceof IContentHolder) || (elem instanceof IContainerInstance) || (elem instanceof IComponentInstance))
			{
				Iterator<IMXMLItem> iter = null;
				Iterator<IState> stateIternator = null;
				if (elem instanceof IState)
				{
					array.add(elem);
				}
				else if (elem instanceof IContentHolder)
				{
					IContentHolder container = (IContentHolder)elem;
					if (container.isRoot())
						iter = container.getArrayAccessor("states").iterator(); //$NON-NLS-1$
				}
				else if (elem instanceof IContainerInstance)
				{
					IContainerInstance container = (IContainerInstance)elem;
					if (container.isRoot())
						iter = container.getArrayAccessor("states").iterator(); //$NON-NLS-1$
				}
				else
				{
					IComponentInstance compInstance = (IComponentInstance)elem;
					// A plain component is expanded through getStates only when it is the root and
					// also an IBaseComponentInstance.
					if (compInstance.isRoot() && compInstance instanceof IBaseComponentInstance)
						stateIternator = ((IBaseComponentInstance)compInstance).getStates().iterator();
				}
				
				if (iter != null)
				{
					while (iter.hasNext())
					{
					    Object currentElem = iter.next();
					    // Entries in the states list that are not IState instances are dropped.
					    if (select(viewer, parent, currentElem))
						array.add(currentElem);
					}
				}
				
				if (stateIternator != null)
				{
					while (stateIternator.hasNext())
					{
					    Object currentElem = stateIternator.next();
					    if (select(viewer, parent, currentElem))
						array.add(currentElem);
					}
				}
			}
			else
			{
				if (select(viewer, parent, elements[i])) 
				{
					array.add(elements[i]);
				}
			}
			
		}
		// Example: a root with no states and no other IState elements gives the one-element array
		// {"StatesView.HolderStateName"}. A root with two states gives just those two.
		if (array.size() == 0) 
		{
			array.add("StatesView.HolderStateName"); //$NON-NLS-1$;
		}
		return array.toArray();
	}
}
