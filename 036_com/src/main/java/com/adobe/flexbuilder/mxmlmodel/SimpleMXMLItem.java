package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.List;

/**
 * Super class for some simple items that don't have a specific offset or length, but instead have
 * the same location of their parent.
 * 
 */
public abstract class SimpleMXMLItem extends MXMLItem
{

    /**
     * Get the actual offset.
     * 
     * @return the offset
     */
    @Override
    public int doGetOffset()
    {
        if( getParent() == null ) return 0;
        return ((MXMLItem) getParent()).doGetOffset();
    }

    /**
     * Get the actual length.
     * 
     * @return the length
     */
    @Override
    public int doGetLength()
    {
        if( getParent() == null ) return 0;
        return ((MXMLItem) getParent()).getLength();
    }

    /**
     * A detached item counts as valid.
     */
    public boolean isValid()
    {
        if( parent == null ) return true;
        return parent.isValid();
    }
    
    public String toShortString() {
        String result = getName().getName();
        if( getParent() != null )
            result += " of " + getParent().toShortString(); //$NON-NLS-1$
        return result;
    }

    public boolean hasChildren()
    {
        return false;
    }

    @Override
    public boolean isEditable()
    {
        if (this.getParent() == null)
            return true;
        return getParent().isEditable();
    }

    public String getID()
    {
        return null;
    }

    /**
     * This always throws; with assertions enabled, the assert fails first.
     */
    public void setID(String id) throws ModelEditException
    {
        assert false;
        throw new ModelEditException("Unable to assign an ID to this kind of item."); //$NON-NLS-1$
    }

    public boolean isAttribute()
    {
        return false;
    }

    /**
     * These items have no attributes, so all children are non-attribute children.
     */
    @Override
    public List<? extends IMXMLItem> getNonAttributeChildren()
    {
        return getChildren();
    }
}
