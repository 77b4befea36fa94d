package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.PrefixMap;

/**
 * Implementation of ISelectorSourceName.
 * 
 * Wraps a selector name as written in the source, together with the
 * namespaces it references, so it can be told apart by type from a
 * Flex selector name.
 */
public class SelectorSourceName implements ISelectorSourceName
{
    /**
     * Constructor.
     * 
     * @param sourceName The source selector name for this object.
     * @param referencedNamespaces Reference namespace(s) for this selector.
     */
    public SelectorSourceName( String sourceName, PrefixMap referencedNamespaces )
    {
        this.sourceName = sourceName;
        this.referencedNamespaces = referencedNamespaces;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return sourceName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Only the name is hashed. The referenced namespaces take no part in hashing or equality.
        return sourceName.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object o )
    {
        // This object must be an instance of ISelectorSourceName and must have the same name.
        if( o instanceof ISelectorSourceName && sourceName.equals( o.toString() ) )
        {
            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */    
    public PrefixMap getReferencedNamespaces()
    {
        return referencedNamespaces;
    }

    private String sourceName;
    private PrefixMap referencedNamespaces;
}
