/*
 * Holds a named category's component descriptors in the order they were added. Adding or removing
 * a component also sets or clears a back-reference on the descriptor. When the category is
 * filtered-view-only that is its filtered-view category, and otherwise its main category. The
 * filtered queries count only components whose filtered-view category is this one. getComponents
 * ignores that reference.
 */
package com.adobe.flexbuilder.codemodel.internal.design;

import com.adobe.flexbuilder.codemodel.components.IComponentCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ComponentCategory implements IComponentCategory
{
	private String name;
	private String id;
	private boolean defaultExpand = false;
	/**
	 * Must be set before components are added, since addComponent and removeComponent read it to
	 * choose which back-reference to change.
	 */
	private boolean filteredViewOnly = false;
	private ArrayList<ComponentDescriptor> components;

	public ComponentCategory(String name, String id)
	{
		this.name = name;
		this.id = id;
		components = new ArrayList<ComponentDescriptor>();
	}

	public void setDefaultExpand(boolean defaultExpand)
	{
	   this.defaultExpand = defaultExpand;
	}

	public boolean isDefaultExpand()
	{
	   return defaultExpand;
	}

	public void setFilteredViewOnly(boolean filteredViewOnly)
	{
	   this.filteredViewOnly = filteredViewOnly;
	}

	public boolean isFilteredViewOnly()
	{
	   return filteredViewOnly;
	}

	public void addComponent(ComponentDescriptor child)
	{
		components.add(child);
		if(filteredViewOnly)
		  child.setFilteredViewCategory(this);
		else
		  child.setCategory(this);
	}

	/**
	 * Clears the filtered view category for a filtered-view-only category, otherwise the main category.
	 */
	public void removeComponent(ComponentDescriptor child)
	{
		components.remove(child);
		if(filteredViewOnly)
		  child.setFilteredViewCategory(null);
		else
		  child.setCategory(null);
	}

	public void removeAll()
	{
		Iterator<ComponentDescriptor> iter = components.iterator();
		// Sets each component's main category to null, whatever filteredViewOnly is.
		while(iter.hasNext())
			iter.next().setCategory(null);
		components.clear();
	}

	public ComponentDescriptor [] getComponents()
	{
		// Returns a new array, so changing it leaves the category's list unchanged.
		return components.toArray(new ComponentDescriptor[components.size()]);
	}

	public ComponentDescriptor [] getFilteredComponents()
	{
		List<ComponentDescriptor> filteredList = new ArrayList<ComponentDescriptor>(components.size());
		Iterator<ComponentDescriptor> it = components.iterator();
		while(it.hasNext())
		{
			ComponentDescriptor item = it.next();
			// ComponentCategory does not override equals, so this compares by identity.
			if(item.getFilteredViewCategory() != null &&
				item.getFilteredViewCategory().equals(this))
				filteredList.add(item);
		}
		return filteredList.toArray(new ComponentDescriptor[filteredList.size()]);
	}

	public boolean hasComponents()
	{
		if(components.size() > 0)
			return true;
		else
			return false;
	}

	public boolean hasFilteredComponents()
	{
		Iterator<ComponentDescriptor> it = components.iterator();
		while(it.hasNext())
		{
			ComponentCategory filteredCat = it.next().getFilteredViewCategory();
			if(filteredCat != null &&
			   filteredCat.equals(this))
				return true;
		}

		return false;
	}

	public void sortComponents()
	{
		// Orders by display name through ComponentDescriptor.compareTo, which falls back to the
		// class name after the last dot.
		Collections.sort(components);
	}

	public String toString()
	{
		// The name, not the id, is the text shown for the category.
		return name;
	}

	public String getID()
	{
		return id;
	}
}
