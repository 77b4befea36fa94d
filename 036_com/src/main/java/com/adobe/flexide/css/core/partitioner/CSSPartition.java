package com.adobe.flexide.css.core.partitioner;

import com.adobe.flexide.editorcore.partitioner.GenericPartition;

/**
 * Partition of CSS text; the type ID selects the content type string.
 */
public class CSSPartition extends GenericPartition
{
    public CSSPartition( int offset, int length, int typeID )
    {
        // The third value passed up is always 0 for CSS partitions built here.
        super( offset, length, 0, typeID );
    }

    public CSSPartition( GenericPartition region )
    {
        // Copy constructor; createGenericPosition uses it to hand out copies of cached partitions.
        super( region );
    }

    /**
     * 301 is a string, 302 a comment; every other type ID is the generic CSS type.
     */
    public String getType()
    {
        switch( fTypeID )
        {
            case 301:
                return "css"; //$NON-NLS-1$

            case 302:
                return "csml"; //$NON-NLS-1$

            default:
                return "cs"; //$NON-NLS-1$
        }
    }
}
