package com.adobe.flexbuilder.designmodel;

/**
 * Implementation of ISelectorFullName.
 * 
 * Wraps the full name of a selector, so it can be told apart by type from a
 * source or Flex selector name.
 */
public class SelectorFullName implements ISelectorFullName
{
    /**
     * Constructor.
     * 
     * @param fullName The full selector name for this object.
     */
    public SelectorFullName( String fullName )
    {
        this.fullName = fullName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return fullName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // The hash comes from the name, matching equals, which compares names.
        return fullName.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object o )
    {
        // This object must be an instance of ISelectorFullName and must have the same name.
        if( o instanceof ISelectorFullName && fullName.equals( o.toString() ) )
        {
            return true;
        }

        // Any ISelectorFullName whose toString() gives the same name is equal, not only this
        // class. Equality is symmetric only if the other class compares the same way.
        return false;
    }

    /**
     * Set only in the constructor, so the hash stays stable for use as a map key.
     */
    private String fullName;
}
