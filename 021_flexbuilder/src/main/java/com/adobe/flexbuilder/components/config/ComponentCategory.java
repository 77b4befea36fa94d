/*
 * Models one category in the Components view. It holds a name, an ID, an expand-by-default flag
 * and an ordered list of component descriptors. Adding or removing a descriptor also sets or
 * clears that descriptor's back-reference to this category, so the list and the back-references
 * stay in step. getComponents returns a fresh array snapshot.
 */
package com.adobe.flexbuilder.components.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Object which represents a category in the Components view.
 */
public class ComponentCategory
{

    private String name;
    private String id;
    private boolean defaultExpand = false;

    private ArrayList components;

    public ComponentCategory(String name, String id)
    {
        this.name = name;
        this.id = id;
        this.components = new ArrayList();
    }

    public void setDefaultExpand(boolean expand)
    {
        defaultExpand = expand;
    }

    public boolean isDefaultExpand()
    {
        return defaultExpand;
    }

    public void addComponent(ComponentDescriptor child)
    {
        components.add(child);
        // Adding the same descriptor twice puts it in the list twice, because the list does not
        // check for duplicates.
        child.setCategory(this);
    }

    public void removeComponent(ComponentDescriptor child)
    {
        components.remove(child);
        child.setCategory(null);
    }

    public void removeAll()
    {
        Iterator iter = components.iterator();
        while (iter.hasNext())
        {
            ((ComponentDescriptor)iter.next()).setCategory(null);
        }
        components.clear();
    }

    public ComponentDescriptor[] getComponents()
    {
        return (ComponentDescriptor[]) components.toArray(new ComponentDescriptor[components.size()]);
    }

    public boolean hasComponents()
    {
        if (components.size() > 0)
            return true;

        return false;
    }

    public void sortComponents()
    {
        // Sorts in place by ComponentDescriptor.compareTo, which compares component names only.
        Collections.sort(components);
    }

    public String toString()
    {
        return this.name;
    }

    public String getID()
    {
        return this.id;
    }
}
