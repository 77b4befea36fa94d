package com.adobe.flexide.mxml.core.ui.preferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Ordered attribute names edited in the preferences UI; listeners are told of each insert, remove
 * and replace.
 */
public class PropertiesList
{
	public static String EMPTY_PROPERTY = "";

	private List<String> properties = null;
	private HashSet<IPropertyListChangeListerner> changeListeners = new HashSet<IPropertyListChangeListerner>();
	
	public PropertiesList(String[] attributeOrderPref)
	{
		// Copied into a LinkedList because Arrays.asList is fixed-size and cannot take add or
		// remove.
		properties = new LinkedList<String>(Arrays.asList(attributeOrderPref));
	}

	public void setProperties(String[] propertiesArray)
	{
		// A null array leaves the current list untouched, and listeners are not notified of the
		// swap.
		if (propertiesArray != null)
		{
			properties = new LinkedList<String>(Arrays.asList(propertiesArray));
		}
	}
	
	public String[] getProperties()
	{
		if (properties != null)
		{
			return properties.toArray(new String[properties.size()]);
		}

		return null;
	}
	
	/**
	 * get the property for a specific position in the property list
	 * @param index  the position of the property to search for
	 * @return the property at the position index
	 */
	public String getProperty(int index)
	{
		if (index >= 0 && index < properties.size())
		{
			return properties.get(index);
		}
		
		return null;
	}
	
	/**
	 * add a property to the property list at a specified position
	 * @param property  the property to add
	 * @param index  the position where the property should be added from the property list
	 */
	public void addProperty(String property, int index)
	{
		if (properties == null)
		{
			return;
		}
		
		// An index of -1 or one past the end appends.
		if (index < properties.size() && index != -1)
		{
			properties.add(index, property);
		}
		else
		{
			properties.add(property);
		}
		for (IPropertyListChangeListerner listener : changeListeners) 
		{
			listener.addProperty(property);
		}
	}
	/**
	 * add a property to the property list at the end of the list
	 * @param property  the property to add
	 */
	public void addProperty(String property)
	{
	    // Unlike the indexed overload, this one does not notify listeners.
	    if (properties == null)
        {
            return;
        }
        
	    properties.add(property);
	}
	/**
	 * replace a given oldProperty in the property list  with a given newProperty
	 * @param oldProperty  the property to replace
	 * @param newProperty  the new property to add to the list instead of the oldProperty
	 */
	public void replaceProperty(String oldProperty, String newProperty)
	{
		if (properties == null)
		{
			return;
		}

		// find old property Index
		int oldPropertyIndex = properties.lastIndexOf(oldProperty);
		if (oldPropertyIndex == -1)
		{
			return;
		}

		// Remove the empty property case
		if (newProperty.trim().equals(EMPTY_PROPERTY))
		{
			if (oldProperty.trim().equals(EMPTY_PROPERTY))
			{
				removeProperty(oldPropertyIndex);
			}
			return;
		}

		// If the newProperty already exists, delete the oldProperty only when it is empty
		if (properties.indexOf(newProperty) != -1)
		{
			if (oldProperty.trim().equals(EMPTY_PROPERTY))
			{
				removeProperty(oldPropertyIndex);
			}
			return;
		}
		
		properties.set(oldPropertyIndex, newProperty);
		for (IPropertyListChangeListerner listener : changeListeners)
		{
			listener.updateProperty(newProperty, oldPropertyIndex);
		}
	}
	/**
	 * method to remove a property from the property list
	 * @param index the position of the property to remove in the property list
	 */
	public void removeProperty(int index)
	{
		if (index >= 0 && index < properties.size())
		{
			String item = properties.remove(index);
			for (IPropertyListChangeListerner listener : changeListeners) 
			{
				listener.removeProperty(item);
			}
		}
	}
	/**
	 * method to move a property and its position in the property list one position up
	 * @param currentIndex the position of the property that moves up in the property list
	 */
	public void movePropertyUp(int currentIndex)
	{
		// Implemented as remove plus insert, so listeners get a remove then an add event, not a
		// move.
		if (currentIndex >= 1 && currentIndex < properties.size())
		{
			String moveItem = properties.get(currentIndex);
			removeProperty(currentIndex);
			addProperty(moveItem, currentIndex - 1);
		}
	}
	/**
	 * method to move a property and its position in the property list one position down
	 * @param currentIndex the position of the property that moves down in the property list
	 */
	public void movePropertyDown(int currentIndex)
	{
		// The last element cannot move down; currentIndex + 1 stays within bounds after the
		// removal shrinks the list.
		if (currentIndex >= 0 && currentIndex < properties.size() - 1)
		{
			String moveItem = properties.get(currentIndex);
			removeProperty(currentIndex);
			addProperty(moveItem, currentIndex + 1);
		}		
	}
	/**
	 * method that return the position of a property in the property list
	 * @param property the property to find in the property list
	 * @return the position of the property in the property list. 
	 * 		   Return int -1 if the property list does not contain the property
	 */
	public int indexOf(String property)
	{
		return properties.indexOf(property);
	}
	
	/**
	 * Add a property list change listener
	 */
	public void addChangeListener(IPropertyListChangeListerner listener)
	{
		// The set already ignores duplicates; the check only skips a redundant add.
		if (!changeListeners.contains(listener))
		{
			changeListeners.add(listener);
		}
	}
	/**
	 * remove a change listener
	 */
	public void removeChangeListener(IPropertyListChangeListerner listener)
	{
		changeListeners.remove(listener);
	}
}
