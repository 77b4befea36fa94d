package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.ITagConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelPrivate;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Accessor for an array.  The array may or may not exist.
 */
class ArrayAccessor extends AbstractArrayAccessor implements ICloneableMXMLItem
{
    /**
     * propertyName names the property on owner that holds, or will hold, the array.
     */
    ArrayAccessor(IPropertyHolder owner, String aPropertyName)
    {
        super(owner, aPropertyName);
    }

    /** Switch an array property to virtual.  The array property must exist
     * and contain only complex items.
     */
    private IArray switchToVirtual() throws ModelEditException
    {
        // Precondition: the property exists and its value is a real Array. The cast fails
        // otherwise.
        Array realArray = (Array)owner.getProperty(propertyName).getValue();

        // Children are copied into a separate list first, because disconnecting them while
        // iterating the array would change the sequence being walked.
        List<MXMLItem> existingItems = new ArrayList<MXMLItem>();
        for (IMXMLItem item: realArray)
            existingItems.add((MXMLItem)item);
        
        List<MXMLModel.DisconnectedItem> disconnectedItems = new ArrayList<MXMLModel.DisconnectedItem>();  
        for (IMXMLItem item: existingItems) {
            MXMLModel.DisconnectedItem di = MXMLModel.DisconnectedItem.disconnect((MXMLItem)item);
            disconnectedItems.add(di);
        }
        // The property holding the real array is removed only after every child has been
        // disconnected, so the children survive and can be moved; makeProperty needs it gone.
        ((MXMLItem)owner.getProperty(propertyName)).remove();

        VirtualArray virtualArray = new VirtualArray();

        virtualArray.setName(arrayTagName());
        MXMLItem property = makeProperty();
        // The virtual array is attached before reconnecting, so the reconnect positions
        // (relationship 3) point at a parent that is already in the model.
        property.doAddItem(virtualArray);
        virtualArray.changed(DesignModelEvent.Type.ADD);

        for (MXMLModel.DisconnectedItem di: disconnectedItems) {
            di.reconnect(new DesignModel.DesignModelPosition(virtualArray, 3));
        }

        ((MXMLItem)owner).getMXMLModel().sanityCheck();

        return virtualArray;
    }

    private XMLName arrayTagName()
    {
        return ModelUtils.arrayTagName(owner.getModel().getContext(), owner, propertyName);
    }

    /** Switch a virtual array to real.
     */
    static IArray switchToReal(IArray array, IMXMLProperty property) throws ModelEditException
    {
        List<IMXMLItem> elements = new ArrayList<IMXMLItem>();
        for (IMXMLItem elt: array)
            elements.add(elt);

        List<MXMLModel.DisconnectedItem> dis = new ArrayList<MXMLModel.DisconnectedItem>();
        for (IMXMLItem elt: elements)
            dis.add(MXMLModel.DisconnectedItem.disconnect((MXMLItem)elt));

        ((MXMLItem)array).remove();

        XMLName tagName = ModelUtils.arrayTagName(property.getModel().getContext(),
                property.getPropertyHolder(), property.getName().getName());
        IArray newArray = (IArray)(((MXMLItem)property).newChild(tagName, null, 2));

        // A Vector tag needs a type attribute that names the element type, which is looked up from
        // the holder type and the property name.
        if (tagName.getName().equals(ITypeConstants.Vector)) {
            // add type attribute to new array
            ((ITag)newArray).setAttribute("type",
                    ClassManager.getVectorPropertyType(
                            property.getPropertyHolder().getName(),        // == the data type we are editing
                            property.getName().getName(),
                            property.getModel().getContext()));
        }

        for (MXMLModel.DisconnectedItem di: dis)
            di.reconnect(new DesignModel.DesignModelPosition((IDesignItem)newArray, 3));
        
        return newArray;
    }

    /** Create a new element in the real array.  This method can be called before the system has
     * decided whether the array will be real or virtual.  If it is virtual the array will
     * be converted.
     */
    public IMXMLItem newChild(XMLName name, IMXMLItem before, int parts) throws ModelEditException
    {
        assert(owner instanceof PropertyHolder);

        // DOM listener during updates calls getValue() on the array property.  We need the array tag
        // to exist before making these changes
        owner.getModel().beginEditBatch();
        ((IDesignModelPrivate)owner.getModel()).beginEdit();
        try {
            IArray array = createArray();

            ((MXMLItem)owner).getMXMLModel().sanityCheck();

            // Convert to virtual if model preferences indicate, the item is
            // not already virtual, and there is at least 1 child.
            if (array.size() >= 1) {
                if ((array instanceof Array) && DesignModelPlugin.isCreateVirtualItems()) {
                    if (ModelUtils.isPropertyTypeObject(owner.getProperty(propertyName))) {
                        array = switchToVirtual();
                    }
                }
            }

            return array.newChild(name, before, parts);
        } finally {
            ((MXMLItem)owner).getMXMLModel().postProcessNewElementProperties();
            owner.getModel().endEditBatch();
            ((IDesignModelPrivate)owner.getModel()).endEdit();
        }
    }

    /**
     * Opens the batch only the first time and always returns true, so createArray can pass the
     * result back in and close the batch exactly once in its finally block.
     */
    private boolean beginEditBatch(boolean alreadyBegun)
    {
        assert(owner instanceof PropertyHolder);
        if (!alreadyBegun)
            owner.getModel().beginEditBatch();
        return true;
    }

    /**
     * Precondition: the property does not exist yet. A DefaultProperty is used only when virtual
     * items are enabled, the property is the default one, and either the owner is not the root or
     * the document is MXML 4 or later.
     */
    private MXMLItem makeProperty()
    {
        assert(owner.getProperty(propertyName) == null);

        MXMLItem newProperty;

        // if the property is the default property, create an empty default property
        if (DesignModelPlugin.isCreateVirtualItems() && ((PropertyHolder)owner).isDefaultProperty(propertyName) &&
                (!owner.isRoot() || owner.getModel().getNamespaceHelper().isMXML4orLater()))
            newProperty = new DefaultProperty();
        else {
            newProperty = new ElementProperty();
        }
        newProperty.setName(new XMLName(owner.getName().getXmlNamespace(), propertyName));
        ((PropertyHolder)owner).doAddProperty(newProperty);
        newProperty.insertText(null, -1);
        newProperty.changed(DesignModelEvent.Type.ADD);
        return newProperty;
    }

    /** Create the array, but deferring the decision as to whether it will be a virtual or
     * a real array.
     * @return the array;
     */
    @SuppressWarnings("deprecation")
    protected IArray createArray() throws ModelEditException
    {
        assert(owner instanceof PropertyHolder);

        boolean editBatchBegun = false;
        try {
            MXMLItem property = (MXMLItem)owner.getProperty(propertyName);

            // Ensure that the property is an element property.
            if (property != null && property.isAttribute()) {
                editBatchBegun = beginEditBatch(editBatchBegun);
                property.changing(DesignModelEvent.Type.DELETE);
                property.doRemove();
                property.removeText();
                property.doSanityCheck();
                property.changed(DesignModelEvent.Type.DELETE);
                property = null;
            }

            if (property == null) {
                editBatchBegun = beginEditBatch(editBatchBegun);
                property = makeProperty();
            }
            IMXMLProperty propertyAsType = (IMXMLProperty)property;
            Object propertyValue = propertyAsType.getValue();
            boolean propertyValueExists = propertyValue != null;
            MXMLModel.DisconnectedItem di = null;

            // Test to see if the property has an incompatible value.  If
            // so, disconnect the value.  The valuelessness needs to be
            // recovered below.
            if (propertyValueExists && !(propertyValue instanceof IArray)) {
                if (propertyValue instanceof MXMLItem) {
                    editBatchBegun = beginEditBatch(editBatchBegun);
                    di = MXMLModel.DisconnectedItem.disconnect((MXMLItem)propertyValue);
                }
                propertyValue = null;
            }

            MXMLItem array = (MXMLItem)propertyValue;

            // Create the array.
            if (array == null) {
                editBatchBegun = beginEditBatch(editBatchBegun);

                // the IProperty does not exist, or it did exist but the value
                // of the property is incompatible.

                if (DesignModelPlugin.isCreateVirtualItems() &&
                        (!ModelUtils.isPropertyTypeObject(propertyAsType) || di != null)) {

                    MXMLItem virtualArray = new VirtualArray();

                    virtualArray.setName(arrayTagName());
                    property.doAddItem(virtualArray);
                    array = virtualArray;
                    array.changed(DesignModelEvent.Type.ADD);
                } else {
                    XMLName tagName = arrayTagName();
                    array = (MXMLItem)property.newChild(tagName, null, 0);

                    if (tagName.getName().equals(ITypeConstants.Vector)) {
                        //  add type attribute to new array
                        ((ITag)array).setAttribute("type",
                                ClassManager.getVectorPropertyType(
                                        property.getPropertyHolder().getName(),
                                        property.getName().getName(),
                                        property.getModel().getContext()));
                    }
                }

                // The displaced former value becomes an element of the new array.
                if (di != null)
                    di.reconnect(new DesignModel.DesignModelPosition(array, 2));
            }

            ((PropertyHolder)owner).getMXMLModel().sanityCheck();
            return (IArray)array;
        } finally {
            if (editBatchBegun)
                owner.getModel().endEditBatch();
        }
    }

    public IMXMLItem cloneAsProperty(IComponentInstance target, String propertyName) throws ModelEditException
    {
        // The target's accessor builds, or reuses, the array on the target, and then each element
        // is cloned into it.
        ArrayAccessor accessor = (ArrayAccessor)target.getArrayAccessor(propertyName);
        IMXMLItem newPropValue = (IMXMLItem)accessor.createArray();
        if (newPropValue != null)
            cloneChildrenInto(newPropValue);
        return newPropValue;
    }

    public IMXMLItem cloneAsChild(IMXMLItem target) throws ModelEditException
    {
        IMXMLItem clone = ((MXMLItem)target).newChild(new XMLName(target.getModel().getNamespaceHelper().getLanguageNamespace(), ITagConstants.Array), null, 0);
        if (clone != null) {
            cloneChildrenInto(clone);
        }
        return clone;
    }

    private void cloneChildrenInto(IMXMLItem parent) throws ModelEditException
    {
        Iterator<IMXMLItem> childIt = iterator();
        while (childIt.hasNext())
            ((ICloneableMXMLItem)childIt.next()).cloneAsChild(parent);
    }

    /**
     * Returns null when the property's value is not an array, including when it has no value. The
     * property itself must exist.
     */
    public IMXMLItem getItem()
    {
        IMXMLProperty property = owner.getProperty(propertyName);
        Object value = property.getValue();
        if (value instanceof IArray)
            return (IMXMLItem)value;
        else
            return null;
    }

    public void makeItem() throws ModelEditException
    {
        createArray();
    }
}
