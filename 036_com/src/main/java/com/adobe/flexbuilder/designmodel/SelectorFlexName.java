package com.adobe.flexbuilder.designmodel;

/**
 * Implementation of ISelectorFlexName.
 * 
 * Wraps a Flex selector name, so it can be told apart by type from a
 * source selector name.
 */
public class SelectorFlexName implements ISelectorFlexName
{
    /**
     * Constructor.
     * 
     * @param flexName The Flex selector name for this object.
     */
    public SelectorFlexName( String flexName )
    {
        this.flexName = flexName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return flexName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Equal names give equal hashes. flexName must be non-null, or this and equals throw
        // NullPointerException.
        return flexName.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object o )
    {
        // This object must be an instance of ISelectorFlexName and must have the same name.
        if( o instanceof ISelectorFlexName && flexName.equals( o.toString() ) )
        {
            return true;
        }

        return false;
    }

    private String flexName;
}
