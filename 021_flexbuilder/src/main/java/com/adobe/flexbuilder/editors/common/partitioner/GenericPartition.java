package com.adobe.flexbuilder.editors.common.partitioner;

import org.eclipse.jface.text.Position;

/**
 * A partition that carries optional start and stop sub-regions marking
 * the beginning and end of the partition.
 * 
 * This class could have been done in a more compositional 
 * "has a" relationship to the underlying Position object.
 */
public class GenericPartition extends Partition
{	
	// Since the start and stop "regions" are sub-regions, there has to be a way
	// to define them.
	private Position fStartRegion = null;
	/**
	 * Null means the partition has no such region. The getters then return the shared EMPTY
	 * instead.
	 */
	private Position fStopRegion = null;
	
	/**
	 * Flag that keeps track of whether this single quote has a non-matching
	 * single quote (so that we don't assume a mismatched single quote is a 
	 * beginning quote) 
	 */
	public boolean isSingleQuote = false;
	
	public static final String QUOTE_KEY = "quote";
	
	/**
	 * A single shared instance, so what the getters return for an absent region must not be
	 * modified.
	 */
	private static final Position EMPTY = new Position(0);

	/**
	 * Creates a partition at the given offset, length, with the specified type.
	 * 
	 * @param offset The offset of the position.
	 * @param length The length of the position.
	 * @param type The type of the position.
	 * @param position The position inside the Partition.
	 * @param typeID The ID representing the type for this partition.
	 */
	public GenericPartition(int offset, int length, String type, int position, int typeID)
	{
		super(offset, length, type, position, typeID);
	}
	
	/**
	 * Creates a partition at the given offset, length, with the specified type.
	 * 
	 * @param offset The offset of the position.
	 * @param length The length of the position.
	 * @param type The type of the position.
	 */
	public GenericPartition(int offset, int length, String type)
	{
		super(offset, length, type);
	}
	
	/**
	 * Copy-ctor.
	 * 
	 * NOTE: Will not copy any attached data that the original object
	 * might have had.
	 * 
	 * @param partition GenericPartition to copy.
	 */
	public GenericPartition(GenericPartition partition)
	{
		// Regions are shared by reference, not copied, so moving one copy's regions moves the
		// other's. The type ID and data are not carried over.
		super(partition.offset, partition.length, partition.getType());

		// Copy the regions
		this.fStartRegion = partition.fStartRegion;
		this.fStopRegion = partition.fStopRegion;
		setPartitionIndex(partition.getPartitionIndex());
	}
	
	public boolean includedInStartRegion(int offset)
	{
		if (fStartRegion != null)
		{
			if (fStartRegion.includes(offset))
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean includedInStopRegion(int offset)
	{
		if (fStopRegion != null)
		{
			if (fStopRegion.includes(offset))
			{
				return true;
			}
		}
		return false;
	}
	
	
	public boolean includedInEitherRegion(int offset)
	{
		if (fStopRegion != null)
		{
			if (fStopRegion.includes(offset))
			{
				return true;
			}
		}
		
		if (fStartRegion != null)
		{
			if (fStartRegion.includes(offset))
			{
				return true;
			}
		}
		
		return false;		
	}
		
	/**
	 * Only the stop region moves with the length, since it marks the end of the partition.
	 */
	public void adjustLength(int length)
	{
		// Adjust the stop region if it exists.
		if (fStopRegion != null)
		{
			fStopRegion.setOffset(fStopRegion.getOffset() + length);
		}		
		super.adjustLength(length);
	}
	
	/**
	 * The whole partition moves, so both the start and the stop region shift.
	 */
	public void adjustOffset(int length)
	{
		// Adjust the start region if it exists.
		if (fStartRegion != null)
		{
			fStartRegion.setOffset(fStartRegion.getOffset() + length);
		}
		if (fStopRegion != null)
		{
			fStopRegion.setOffset(fStopRegion.getOffset() + length);
		}
		// Allow the super to do the remainder of the work.
		super.adjustOffset(length);
	}
	
	/**
	 * Sets the start region as being the beginning of a partition.
	 * 
	 * @param length Set the length of the start marker.
	 */
	public void initializeStartRegion(int length)
	{
		if (fStartRegion == null)
		{
			fStartRegion = new Position(0);
		}
		// The start marker begins at the partition's current offset.
		fStartRegion.setOffset(offset);		
		fStartRegion.setLength(length);
	}
	
	/**
	 * Sets the stop region as being the end of a partition.
	 *
	 * @param stopLength The length of the stop marker.
	 */
	public void initializeStopRegion(int stopLength)
	{
		if (fStopRegion == null)
		{
			fStopRegion = new Position(0);
		}

		// The stop marker ends at the partition's end. For example, offset 10, length 20 and
		// stopLength 3 give a stop region at 27 of length 3.
		fStopRegion.setOffset(getOffset() + getLength() - stopLength);
		fStopRegion.setLength(stopLength);		
	}
	
	public void setStartRegion(int offset, int length)
	{
		// Passes when either value is non-negative.
		assert offset >= 0 || length >= 0;
		if (fStartRegion == null)
		{
			fStartRegion = new Position(0, 0);
		}
		fStartRegion.setOffset(offset);
		fStartRegion.setLength(length);
	}
	
	public void setStopRegion(int offset, int length)
	{
		assert offset >= 0 || length >= 0;
		if (fStopRegion == null)
		{
			fStopRegion = new Position(0, 0);
		}	
		
		fStopRegion.setOffset(offset);
		fStopRegion.setLength(length);
	}
	
	/**
	 * A region that was never set is skipped. True when the range covers a region's offset and is
	 * at least that region's length, or when offset lies inside either region.
	 */
	public boolean offsetInRegions(int offset, int length)
	{
		// True if the given range covers either region, or the offset
		// falls inside one of them.
		// TODO: Should probably just completely update the position to match the entire
		// position???
		Position p = new Position(offset, length);		
		if (fStopRegion != null && p.includes(fStopRegion.getOffset()) && length >= fStopRegion.getLength())
		{
			return true;
		}
		else if (fStartRegion != null && p.includes(fStartRegion.getOffset()) && length >= fStartRegion.getLength())
		{
			return true;
		}
		else if (includedInEitherRegion(offset))
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Get the region that a partition starts with.
	 * @return The start region, or an empty position if none is set.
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
	 * Get the region that a partition ends with.
	 * @return The stop region, or an empty position if none is set.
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
