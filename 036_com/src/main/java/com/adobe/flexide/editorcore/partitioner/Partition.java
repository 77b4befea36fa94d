package com.adobe.flexide.editorcore.partitioner;

import com.adobe.flexbuilder.editors.derived.document.IPositionAdapter;

import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;

/**
 * Document partition heuristics: hierarchical structure useful when doing heavy position work and context switching.
 * Concrete implementations can put anything into here that helps adapt to other views.
 */
public abstract class Partition extends Position implements IPartition, IPositionAdapter, ITypedRegion
{
    /**
     * Index inside the positional model.
     */
    private int fPosition;

    /**
     * End positional model index.
     */
    private int fEndPosition;

    /**
     * Opaque document type.
     */
    protected int fTypeID;

    /**
     * Construct a new partition with a given position index and type
     */
    public Partition(int offset, int length, int position, int type)
    {
        // Negative offsets and lengths are clamped to 0 and not rejected.
        this.offset = checkBounds(offset);
        this.length = checkBounds(length);
        fTypeID = type;
        fPosition = position;
    }

    /**
     * Construct a partition with the offset, length, and type.
     */
    public Partition(int offset, int length, int type)
    {
        this.offset = checkBounds(offset);
        this.length = checkBounds(length);
        fTypeID = type;
    }

    /**
     * Set the position of this partition inside the partioner's internal model.
     */
    public void setPartitionIndex(int position)
    {
        fPosition = position;
    }

    /**
     * Set the position of the end of this partition inside the partioner's internal model.
     */
    public void setEndPositionIndex(int position)
    {
        fEndPosition = position;
    }

    /**
     * Move the partition ahead in the internal array, adjust by this amount
     */
    public void adjustPartitionIndex(int adjust)
    {
        fPosition += adjust;
    }

    /**
     * Get this partitions position in the internal model.
     */
    public int getPartitionIndex()
    {
        return fPosition;
    }

    /**
     * Get the end index inside the positional model.
     */
    public int getEndPositionIndex()
    {
        return fEndPosition;
    }

    /**
     * Set or update a type of partition the type of ID externally an internally means the same thing. It's just an int
     * and is semantically whatever the partition context wants it to be.
     */
    public void setTypeID(int id)
    {
        fTypeID = id;
    }

    /**
     * Any concrete partition can return it's type ID, whatever that means.
     */
    public int getTypeID()
    {
        return fTypeID;
    }

    /**
     * Adjust the length of this position by the given amount
     */
    public void adjustLength(int length)
    {
        // A negative argument shrinks the partition; the result is not clamped, unlike in the
        // constructors.
        this.length += length;
    }

    /**
     * Adjust the offset value of this position
     */
    public void adjustOffset(int offset)
    {
        this.offset += offset;
    }

    /**
     * Default implementation adapts to nothing.
     */
    public Object getAdapter(Class clazz)
    {
        // Returning null makes callers in the updater skip partitions that cannot adapt.
        return null;
    }

    /**
     * Clamp negative values to 0
     */
    private final int checkBounds(int in)
    {
        if (in < 0)
        {
            return 0;
        }
        return in;
    }
}
