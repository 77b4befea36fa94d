package com.adobe.flexide.as.core.partitioner;

import com.adobe.flexide.editorcore.partitioner.GenericPartition;

/**
 * Partition of ActionScript text; the type ID selects the content type string.
 */
public class ASPartition extends GenericPartition
{
    /**
     * Constructor for ASPartition.
     * @param offset
     * @param length
     * @param typeID
     */
    public ASPartition( int offset, int length, int typeID )
    {
        // The document marker defaults to 0.
        super( offset, length, 0, typeID );
    }

    /**
     * Constructor for ASPartition.
     * @param tokenStartPosition
     * @param regionLength
     * @param documentMarker
     * @param typeID
     */
    public ASPartition( int tokenStartPosition, int regionLength, int documentMarker, int typeID )
    {
        super( tokenStartPosition, regionLength, documentMarker, typeID );
    }

    public ASPartition( GenericPartition region )
    {
        super( region );
    }

    /**
     * Unknown type IDs map to the generic type "ag", the same as type 4.
     */
    public String getType()
    {
        switch( fTypeID )
        {
            case 4:
                return "ag"; //$NON-NLS-1$

            case 8:
                return "ac"; //$NON-NLS-1$

            case 3:
                return "au"; //$NON-NLS-1$

            case 38:
            	return "ad"; //$NON-NLS-1$
            
            case 118:
                return "ar"; //$NON-NLS-1$

            case 115:
            	return "as"; //$NON-NLS-1$
            	
            case 16:
            	return "mc"; //$NON-NLS-1$

	        default:
	        	return "ag"; //$NON-NLS-1$
        }
    }

    /**
     * Determine if the specified offset is on either edge of the partition.
     * @param offset
     * @return True if the offset is identical to either of the partition's edges. False otherwise.
     */
    public boolean isOnEdge( int offset )
    {
        // Both ends count, so an offset equal to offset + length is an edge too.
        if (offset == this.offset || offset == this.offset + this.length)
        	return true;

		return false;
    }
}
