/*
 * Treats an array tag as a list of its child elements: size, get and iterator all read
 * getChildElements, and new entries are created as children.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.Iterator;

public class Array extends Data implements IArray
{

    public IMXMLItem newChild(XMLName name, IMXMLItem before, int parts)
            throws ModelEditException
    {
        // The before item is turned into a selection just ahead of it, so the new child lands
        // before that item.
        return newChild(name, MXMLSelection.selectionBefore(before), parts);
    }

    public int size()
    {
        return getChildElements().size();
    }

    public IMXMLItem get(int index)
    {
        return (IMXMLItem) getChildElements().get(index);
    }

    public Iterator iterator()
    {
        return getChildElements().iterator();
    }

    public IComponentInstance newComponentInstance(XMLName name, IMXMLItem before, int parts)
            throws ModelEditException
    {
        // The cast throws ClassCastException if the created child is not a component instance.
        return (IComponentInstance) newChild(name, before, parts);
    }
}
