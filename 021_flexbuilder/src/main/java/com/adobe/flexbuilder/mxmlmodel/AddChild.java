/*
 * Represents an AddChild tag as a component instance whose settings live in named properties, read
 * and written through the inherited property helpers. The position is stored as a string attribute
 * and exposed as an int. The target definition is read from the targetFactory property first and
 * then from target; newTargetDefinition removes target before creating a targetFactory child.
 * Creating or setting a definition is meant only for a tag that has none yet, which assertions
 * check.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

/**
 * Implementation for the mx:AddChild tag
 */
public class AddChild extends ComponentInstance implements IAddChild
{
    private static final String attrCreationPolicy = "creationPolicy";

    private static final String attrTargetFactory = "targetFactory";

    private static final String attrTarget = "target";

    private static final String attrPosition = "position";

    private static final String attrRelativeTo = "relativeTo";

    /**
     * Built once per instance, so getRelativeTo returns the same reference each time, while
     * getTarget builds a new ItemRef on every call.
     */
    private ItemRef relativeToRef = new OverrideTargetRef(this, attrRelativeTo);

    public IItemRef getRelativeTo()
    {
        return relativeToRef;
    }

    public int getPosition()
    {
        String position = this.getPropertyStringValue(attrPosition);
        return ModelUtils.getAddChildPosition(position);
    }

    public void setPosition(int position) throws ModelEditException
    {
        String posString = null;
        // The codes follow ModelPosition.relToString: 0 is before, 1 after, 2 firstChild. Any
        // other value, including 3 or a negative number, is written as lastChild.
        switch (position)
        {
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
        IProperty property = getProperty(attrTargetFactory);
        if (property != null)
        {
            Object propValue = property.getValue();

            // A targetFactory whose value is not an item, such as plain text, does not count and
            // falls through to the target check.
            if (propValue instanceof IMXMLItem)
                return (IMXMLItem) property.getValue();
        }

        property = getProperty(attrTarget);
        if (property != null)
        {
            Object propValue = property.getValue();

            if (propValue instanceof IMXMLItem)
                return (IMXMLItem) property.getValue();
        }

        return null;
    }

    public IComponentInstance newTargetDefinition(XMLName name, int parts)
            throws ModelEditException
    {
        // need to remove target attribute if present
        IProperty property = getProperty(attrTarget);
        // Removing target first keeps the tag from holding both target and targetFactory at once.
        if (property != null)
            property.remove();

        return (IComponentInstance) newPropertyValue(attrTargetFactory, name,
                parts);
    }

    public String getCreationPolicy()
    {
        return getPropertyStringValue(attrCreationPolicy);
    }

    public void setCreationPolicy(String policy) throws ModelEditException
    {
        setProperty(attrCreationPolicy, policy);
    }

    public IItemRef getTarget()
    {
        return new ItemRef(this, attrTarget);
    }

    public IProperty createEmptyTargetDefinition() throws ModelEditException
    {
        assert getTargetDefinition() == null;

        // The property is created with no value and then read back, so the caller gets the new
        // property object.
        setProperty(attrTargetFactory, null, false);

        return this.getProperty(attrTargetFactory);
    }

    public void setTargetDefinition(IMXMLItem definition, String text)
            throws ModelEditException
    {
        // These preconditions are checked only by assertions, so with assertions off a second
        // definition is inserted anyway.
        assert this.getTargetDefinition() == null;

        assert definition instanceof MXMLItem;

        insertPropertyValue(attrTargetFactory, definition, text);
    }

    public static boolean isTargetDefinitionProperty(IMXMLItem item)
    {
        IMXMLItem itemParent = item.getParent();

        if (!(itemParent instanceof IAddChild))
            return false;

        if (!(item instanceof IProperty))
            return false;

        IProperty property = (IProperty) item;
        // True only for a property named target or targetFactory whose parent is an AddChild;
        // attribute and child forms are treated alike.
        if (!property.getName().getName().equals(attrTarget)
                && !property.getName().getName().equals(attrTargetFactory))
            return false;

        return true;
    }
}
