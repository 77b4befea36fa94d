package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.IProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and resolves paths that locate an item in a model, either exactly by position or
 * approximately by component class.
 */
public class MXMLItemPath {

	/******************************************************************************
	 * Strict Path APIs
	 *
	 * A strict path is valid only as long as the MXML document has not been
	 * modified.
	 *
	 * Property items are referred to by their name, all other items by their
	 * index among the parent's non-property children.
	 */
	public static List<?> getStrictPathForItem(IMXMLItem item)
	{
		List<Object> strictPath = new ArrayList<Object>();
		appendStrictItemPath(item, strictPath);
		return strictPath;
	}
	
	public static IMXMLItem getItemForStrictPath(List<?> strictPath, IMXMLModel model)
	{
		// Resolution starts at the root; an empty path yields the root itself.
		IMXMLItem item = model.getRoot();
		for (Object pathEntry : strictPath)
		{
			if (pathEntry instanceof Integer)
			{
				List<? extends IMXMLItem> children = item.getNonPropertyChildren();
				int childIndex = ((Number)pathEntry).intValue();
				// An out-of-range index means the document changed since the path was made, so the
				// result is null.
				if (childIndex < 0 || childIndex >= children.size())
					return null;

				item = children.get(childIndex);
			}
			else // pathEntry is a property name
			{
				// Any entry that is not an Integer must be a String property name.
				String propertyName = (String)pathEntry;
				item = item.getChildProperty(propertyName);
				if (item == null)
					return null;
			}
			
		}
		return item;
	}

	/******************************************************************************
	 * Heuristic Path APIs
	 *
	 * A heuristic path stays valid as long as no component instances of the
	 * same class have been added, deleted or moved in the MXML document.
	 *
	 * Currently, heuristic paths consist of a pair (component class name, index).
	 */
	public static List<?> getHeuristicPathForItem(IComponentInstance item, IMXMLItem relativeTo)
	{
		assert item != null;
		if (relativeTo == null)
			relativeTo = item.getModel().getRoot();
		
		String componentName = item.getAsClass();
		List<IComponentInstance> componentItems = new ArrayList<IComponentInstance>();
		ModelUtils.findComponentInstanceByClassname(componentItems, relativeTo, componentName);
		// Index in the discovery order of ModelUtils, e.g. ("mx.controls.Button", 2) is the third
		// Button found.
		int componentIndex = componentItems.indexOf(item);
		
		assert (componentIndex >= 0) : "Item is not a descendant of relativeTo";
		
		List<Object> heuristicPath = new ArrayList<Object>();
		heuristicPath.add(componentName);
		heuristicPath.add(Integer.valueOf(componentIndex));
		
		return heuristicPath;
	}

	public static IComponentInstance getItemForHeuristicPath(List<?> heuristicPath, IMXMLItem relativeTo)
	{
		assert heuristicPath != null;
		assert relativeTo != null;
		
		String componentName = (String)heuristicPath.get(0);
		int componentIndex = ((Number)heuristicPath.get(1)).intValue();
		
		List<IComponentInstance> componentItems = new ArrayList<IComponentInstance>();
		ModelUtils.findComponentInstanceByClassname(componentItems, relativeTo, componentName);
		// No lower bound is checked here, so the index is taken to be non-negative.
		if (componentIndex < componentItems.size())
			return componentItems.get(componentIndex);

		return null;  // path is no more valid
	}

	/*
	 * Refreshes heuristic path for a class rename.
	 */
	public static List<?> updateHeuristicPathForTargetClassRename(List<?> oldHeuristicPath, String newClassName)
	{
		List<Object> newHeuristicPath = new ArrayList<Object>(oldHeuristicPath);
		// Only the class name changes; the index is kept, on the assumption that the rename moves
		// no instances.
		newHeuristicPath.set(0, newClassName);
		return newHeuristicPath;
	}

	private static void appendStrictItemPath(IMXMLItem item, List<Object> path)
	{
		IMXMLItem parent = item.getParent();
		if (parent != null)
		{
			if (item instanceof IProperty)
			{
				String propName = item.getName().getName();
				// Entries are prepended while walking up, so the path reads from the root
				// downward.
				path.add(0, propName);
			}
			else
			{
				// Index among non-property children, matching getItemForStrictPath; -1 if the item
				// is not found, which fails resolution.
				path.add(0, new Integer(findItemIndex(item, parent)));
			}
			
			appendStrictItemPath(parent, path);
		}
	}

	private static int findItemIndex(IMXMLItem item, IMXMLItem parent)
	{
		List<? extends IMXMLItem> children = parent.getNonPropertyChildren();
		for (int i=0; i < children.size(); i++)
		{
			if (children.get(i) == item)
				return i;
		}
		return -1;
	}
	
}
