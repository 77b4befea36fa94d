package com.adobe.flexide.editorcore.partitioner;

import org.eclipse.jface.text.Position;

public abstract class GenericPartition extends Partition
{
    /**
     * A single shared empty position is returned when a region is unset. Callers must not change
     * it, because every partition shares that same object.
     */
    private static final Position EMPTY = new Position(0);
    
    /**
     * Meta key to indicate the type of quotes
     */
    public static final String QUOTE_KEY = "quote";

    /**
     * A position that represents the currently scanned start or open portion of the structure, for instance: <mx:Foo in
     * an XML document
     */
    private Position fStartRegion = null;

    /**
     * A position that represents the currently scanned end or close portion of the structure, for instance: </mx:Foo> or
     * // in an AS line comment.
     */
    private Position fStopRegion = null;

    /**
     * If the current position's parse context is in a single quoted string, this indicates that.
     */
    public boolean isSingleQuote = false;

    /**
     * Creates a new, unconnected partition with the given type.
     * 
     * @param offset the offset of the region
     * @param length the length of the region
     */
    public GenericPartition(int offset, int length, int position, int type)
    {
        super(offset, length, position, type);
    }

    /**
     * Creates a new, unconnected partition with the given type.
     * 
     * @param offset the offset of the region
     * @param length the length of the region
     * @param type the partition's type
     */
    public GenericPartition(int offset, int length, int type)
    {
        super(offset, length, type);
    }

    /**
     * Creates a new, unconnected partition which is a copy of the passed position.
     * 
     * @param position the position to be copied
     */
    public GenericPartition(GenericPartition position)
    {
        // The start and stop regions are shared with the source partition, not copied, so
        // adjusting one partition moves the other's regions as well.
        super(position.offset, position.length, position.getTypeID());
        fStartRegion = position.fStartRegion;
        this.fStopRegion = position.fStopRegion;
        this.setPartitionIndex(position.getPartitionIndex());
    }

    /**
     * Check if the offset is in the start region.
     */
    public boolean includedInStartRegion(int offset)
    {
        if (fStartRegion != null && fStartRegion.includes(offset))
        {
            return true;
        }
        return false;
    }

    /**
     * Check that a given offset is in this partition's stop region
     */
    public boolean includedInStopRegion(int offset)
    {
        if (fStopRegion != null && fStopRegion.includes(offset))
        {
            return true;
        }
        return false;
    }

    /**
     * Check to see if a given offset is in any region this partition keeps track of.
     */
    public boolean includedInEitherRegion(int offset)
    {
        if ((fStopRegion != null && fStopRegion.includes(offset)) || (fStartRegion != null && fStartRegion.includes(offset)))
        {
            return true;
        }

        return false;
    }

    /**
     * Adjust the length of the partition and it's stop region
     */
    @Override
    public void adjustLength(int length)
    {
        // A change in length moves only the stop region, because the closing portion sits at the
        // end of the partition.
        if (fStopRegion != null)
        {
            fStopRegion.offset += length;
        }
 
        super.adjustLength(length);
    }

    /**
     * Adjust the offset of the partition as well as the start region
     */
    @Override
    public void adjustOffset(int offset)
    {
        // A change in offset moves the whole partition, so both the start and stop regions shift.
        if (fStartRegion != null)
        { 
            fStartRegion.offset += offset;
        }
        if (fStopRegion != null)
        {
            fStopRegion.offset += offset;
        }
 
        super.adjustOffset(offset);
    }

    /**
     * Initialize this types start region
     * @param stopLen the length to initialize the start region to
     */
    public void initializeStartRegion(int stopLen)
    {
        if (fStartRegion == null)
        {
            fStartRegion = new Position(0);
        }
        this.fStartRegion.offset = this.offset;
        this.fStartRegion.length = stopLen;
    }

    /**
     * Initialize this types stop region
     * @param stopLen the length to initialize the stop region to
     */
    public void initializeStopRegion(int stopLen)
    {
        if (fStopRegion == null)
        {
            fStopRegion = new Position(0);
        }
        // The stop region ends where the partition ends. For example, offset 100, length 20 and
        // stopLen 2 give a region at 118 with length 2.
        this.fStopRegion.offset = getOffset() + getLength() - stopLen;
        this.fStopRegion.length = stopLen;
    }

    /**
     * Set the offset and length of the start region
     * @param offset the start region offset
     * @param length the start region length
     */
    public void setStartRegion(int offset, int length)
    {
        // The assert passes if either value is non-negative, so one negative argument still gets
        // through.
        assert (offset >= 0 || length >= 0);

        if (this.fStartRegion == null)
        {
            this.fStartRegion = new Position(0, 0);
        }
        this.fStartRegion.setOffset(offset);
        this.fStartRegion.setLength(length);
    }

    /**
     * Set the offset and length of the stop region
     * @param offset the stop region offset
     * @param length the stop region length
     */
    public void setStopRegion(int offset, int length)
    {
        assert (offset >= 0 || length >= 0);

        if (this.fStopRegion == null)
        {
            this.fStopRegion = new Position(0, 0);
        }
        this.fStopRegion.setOffset(offset);
        this.fStopRegion.setLength(length);
    }

    /**
     * Check to see if an offset is in any of this partitions current positions
     */
    public boolean offsetInRegions(int offset, int length)
    {
        // A region that was never set is skipped; unlike the getters, it does not fall back to
        // EMPTY.
        Position p1 = new Position(offset, length);

        // This is true when the given span covers the start of a region and is at least as long as
        // that region.
        if (fStopRegion != null && p1.includes(fStopRegion.offset) && length >= fStopRegion.length)
        {
            return true;
        }
        else if (fStartRegion != null && p1.includes(fStartRegion.offset) && length >= fStartRegion.length)
        {
            return true;
        }
        else if (includedInEitherRegion(offset))
        {
            // the offset itself lies inside the stop or start region
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Get the start region position
     */
    public Position getStartRegion()
    {
        if (fStartRegion == null)
        {
            return EMPTY;
        }

        return fStartRegion;
    }

    /**
     * Get the stop region position
     */
    public Position getStopRegion()
    {
        if (fStopRegion == null)
        {
            return EMPTY;
        }

        return fStopRegion;
    }
}
