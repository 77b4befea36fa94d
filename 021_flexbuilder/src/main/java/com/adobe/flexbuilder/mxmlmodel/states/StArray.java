/*
 * Stateful wrapper for an array item. Size, indexed access and iteration read the wrapper's own
 * list of stateful children. Adding an item works only when the array is the value of a property
 * tag whose parent is a component instance. In that case it hands the insert to that component's
 * array accessor for the property, inside a beginEdit/endEdit pair.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

import java.util.Iterator;

/**
 * StMXMLItem subclass for arrays. For the most part, these aren't very interesting.
 */
class StArray extends StData implements IArray
{
    public StArray()
    {
    }

    /**
     * IArray interface
     */
    public IComponentInstance newComponentInstance(
        XMLName componentName,
        IMXMLItem insertBefore,
        int createTagType)
        throws ModelEditException
    {
        // The cast fails with ClassCastException if the created child is not a component instance.
        return (IComponentInstance)newChild(
            componentName,
            insertBefore,
            createTagType);
    }

    public IMXMLItem newChild(XMLName tagName, IMXMLItem insertBefore, int createTagType)
        throws ModelEditException
    {
        // beginEdit throws ModelEditException when the item is no longer valid, so no insert is
        // tried on a dead item.
        beginEdit();
        try {
            IMXMLItem myParent = (IMXMLItem)getParent();
            // Both links must hold: the parent is a property, and the property's own parent is a
            // component instance; any other layout is refused.
            if (!(myParent instanceof StProperty) || !(myParent.getParent() instanceof StComponentInstance))
                throw new UnsupportedOperationException("Can't add items to non-property arrays");
            StProperty owningProperty = (StProperty)myParent;
            StComponentInstance owningComponent = (StComponentInstance)myParent.getParent();
            // The accessor is looked up by the property's short name, so the insert follows that
            // component's state handling rather than editing this array directly.
            return owningComponent.getArrayAccessor(owningProperty.getName().getName()).newChild(
                tagName, insertBefore, createTagType);
        } finally {
            // Runs even when the insert throws, so each beginEdit is matched by an endEdit.
            endEdit();
        }
    }

    public int size()
    {
        return getChildren().size();
    }

    public IMXMLItem get(int index)
        throws IndexOutOfBoundsException
    {
        return (IMXMLItem)getChildren().get(index);
    }

    public Iterator iterator()
    {
        return getChildren().iterator();
    }

    public String toShortString()
    {
        return "StArray";
    }
}
