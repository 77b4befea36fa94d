/*
 * Models an MXML add-child override as a component instance whose settings all live in its
 * inherited named properties: creation policy, position, a relativeTo reference and a target.
 * Reads go through getPropertyStringValue or getProperty, and writes go through setProperty,
 * newPropertyValue or insertPropertyValue. The target definition can sit under either
 * "targetFactory" or "target". Lookups try targetFactory first. newTargetDefinition removes a
 * plain target property before it creates a targetFactory value.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;

public class AddChild extends ComponentInstance implements IAddChild
{
    private static final String attrCreationPolicy = "creationPolicy";
    private static final String attrTargetFactory = "targetFactory";
    private static final String attrTarget = "target";
    private static final String attrPosition = "position";
    private static final String attrRelativeTo = "relativeTo";

    /**
     * Built once for each instance and bound to the relativeTo property, so getRelativeTo returns
     * the same reference on every call.
     */
    private ItemRef relativeToRef = new OverrideTargetRef(this, attrRelativeTo);

    public IItemRef getRelativeTo() {
        return relativeToRef;
    }

    public int getPosition()
    {
        String position = getPropertyStringValue(attrPosition);
        // The stored word is turned back into an int by ModelUtils.getAddChildPosition, the
        // reverse of the mapping in setPosition.
        return ModelUtils.getAddChildPosition(position);
    }

    public void setPosition(int position) throws ModelEditException {
        String posString = null;
        // The mapping is 0 to before, 1 to after and 2 to firstChild; any other int, such as 3 or
        // -1, is stored as lastChild instead of being rejected.
        switch (position) {
        case 0:
            posString = "before";
            break;
        case 1:
            posString = "after";
            break;
        case 2:
            posString = "firstChild";
            break;
        default:
            posString = "lastChild";
            break;
        }
        setProperty(attrPosition, posString);
    }

    public IMXMLItem getTargetDefinition()
    {
        // targetFactory is checked first, so when it holds an item it wins over the target
        // property.
        IProperty property = getProperty(attrTargetFactory);
        if (property != null) {
            Object propValue = property.getValue();
            // A string value here is skipped, and the search goes on to the target property.
            if (propValue instanceof IMXMLItem)  // may also be a string
            return (IMXMLItem)property.getValue();
        }

        property = getProperty(attrTarget);
        if (property != null) {
            Object propValue = property.getValue();
            if (propValue instanceof IMXMLItem)  // may also be a string
                return (IMXMLItem)property.getValue();
        }

        // Null when neither property holds an item, which includes the case where both hold only
        // strings.
        return null;
    }

    public IComponentInstance newTargetDefinition(XMLName name, int parts) throws ModelEditException {
        // remove the target property, if it exists
        IProperty property = getProperty(attrTarget);
        if (property != null)
            property.remove();
        
        return (IComponentInstance)newPropertyValue(attrTargetFactory, name, parts);
    }

    public String getCreationPolicy()
    {
        return getPropertyStringValue(attrCreationPolicy);
    }

    public void setCreationPolicy(String policy) throws ModelEditException {
        setProperty(attrCreationPolicy, policy);
    }

    public IItemRef getTarget()
    {
        // Unlike getRelativeTo, this makes a new ItemRef on every call.
        return new ItemRef(this, attrTarget);
    }

    public IMXMLProperty createEmptyTargetDefinition() throws ModelEditException
    {
        // The precondition is that no target definition exists yet; it is only checked when
        // assertions are enabled.
        assert(getTargetDefinition() == null);
        setProperty(attrTargetFactory, null, false);
        return getProperty(attrTargetFactory);
    }

    public void setTargetDefinition(IMXMLItem definition, String text) throws ModelEditException {
        assert(getTargetDefinition() == null);
        assert definition instanceof MXMLItem;
        insertPropertyValue(attrTargetFactory, definition, text);
    }

    public static boolean isTargetDefinitionProperty(IMXMLItem item)
    {
        IMXMLItem itemParent = item.getParent();
        // True only when all three checks pass: the parent is an add-child, the item is a
        // property, and its name is target or targetFactory.
        if (!(itemParent instanceof IAddChild))
            return false;

        if (!(item instanceof IMXMLProperty))
            return false;

        IMXMLProperty property = (IMXMLProperty)item;

        if (!property.getPropertyName().equals(attrTarget) && !property.getPropertyName().equals(attrTargetFactory))
            return false;

        return true;
    }
}
