/*
 * Treats a tag's child elements as the array's elements, so size, get, iterator and getInstances
 * all read getTagChildren. newInstance and newChild add a child before a given item through a
 * selection position. The array also serves as its own insertion target: getItem returns itself,
 * canInsert always answers true, and insertion positions come from getPosition.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.Iterator;
import java.util.List;

public class Array extends Data implements IArray
{
    public IMXMLItem newChild(XMLName name, IMXMLItem before, int parts) throws ModelEditException
    {
        // The before item is wrapped as a selection position so the overload that takes a position
        // does the insertion.
        return newChild(name, DesignModelSelection.selectionBefore(before), parts);
    }

    /** Get the size of the array.
     */
    public int size()
    {
        return getTagChildren().size();
    }

    /** Get an element of the array as a IMXMLItem.
     */
    public IMXMLItem get(int index)
    {
        return getTagChildren().get(index);
    }

    public Iterator<IMXMLItem> iterator()
    {
        return getTagChildren().iterator();
    }

    public List<? extends IInstance> getInstances()
    {
        // Only IInstance children are returned, so UnknownTag children are left out of this list
        // but still count in size.
        return CollectionsUtil.filter(getTagChildren(), IInstance.class);
    }

    public IInstance newInstance(XMLName name, IMXMLItem before, int parts) throws ModelEditException
    {
        // The cast relies on the new child being an instance.
        return (IInstance)newChild(name, before, parts);
    }

    @Override
    boolean doSanityCheck(String text)
    {
        // Array rules: there are no virtual items, and every child is an instance or an unknown
        // tag. The base checks run after these.
        assert(getTagVirtualItems().size() == 0);
        for (IMXMLItem item: getTagChildren()) {
            assert(item instanceof IInstance || item instanceof UnknownTag);
        }
        return super.doSanityCheck(text);
    }

    public IMXMLItem getItem()
    {
        return this;
    }

    public void makeItem() throws ModelEditException
    {
        // The array is already its own item, so this is not expected to run; when assertions are
        // enabled it trips if it is called.
        assert false;
    }

    public boolean canInsert()
    {
        return true;
    }

    public IDesignModel.IModelPosition getInsertionPosition(int relationship)
    {
        return getPosition(relationship);
    }

    /**
     * Nothing needs to be created, because the array itself is the insertion point.
     */
    public void makeInsertionPosition() throws ModelEditException {
    }
}
