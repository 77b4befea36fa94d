package com.adobe.flexide.editorcore.partitioner;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Document partition heuristics: hierarchical structure useful when doing heavy position work and context switching.
 * Concrete implementations can put anything into here that helps adapt to other views.
 */
public interface IPartition extends IAdaptable
{
    /**
     * Set the position of this partition inside the partioner's internal model.
     */
    public void setPartitionIndex(int intValue);

    /**
     * Move the partition ahead in the internal array, adjust by this amount
     */
    public void adjustPartitionIndex(int intValue);

    /**
     * Get this partitions position in the internal model.
     */
    public int getPartitionIndex();

    /**
     * Set this position ID. This is used by the document to identify the nature of the partition: MXML vs AS vs etc
     * 
     * @param intValue the id that uniquely identifies this position in this instance of Flex Builder.
     */
    public void setTypeID(int intValue);

    /**
     * Get this positions type ID. Externally this is meaningless. Internally, only useful by the current document type.
     */
    public int getTypeID();

}
