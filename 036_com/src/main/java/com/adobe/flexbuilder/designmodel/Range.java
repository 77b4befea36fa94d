package com.adobe.flexbuilder.designmodel;

/**
 * A closed range: first and last are both included. It is empty when last < first, and the length
 * is 0 when last == first - 1.
 */
public class Range implements Comparable<Range>
{
	// Default constructor; first and last are left at 0 until set.

	public Range()
	{
	}
	
	/**
	 * The new range has the same first and last as other. Later changes to either do not affect
	 * the other.
	 */
	public Range(Range other)
	{
		copyFrom(other);
	}
	
	// constructed with first and last already set
	public Range(int first, int last)
	{
		this.first = first;
		this.last = last;
	}
	
	public void copyFrom(Range other)
	{
		this.first = other.first;
		this.last = other.last;
	}
	
	public void setFirst(int first)
	{
		this.first = first;
	}
	
	public void setLast(int last)
	{
		this.last = last;
	}
	
	/**
	 * Offset 5 with length 3 gives 5..7. Length 0 gives the empty range 5..4.
	 */
	public void setOffsetLength(int offset, int length)
	{
		this.first = offset;
		this.last = offset + length - 1; 
	}
	
	public int getFirst()
	{
		return first;
	}
	
	public int getLast()
	{
		return last;
	}
	
	public int getLength()
	{
		// For an empty range made by setEmpty this is 0. For last < first - 1 it is negative.
		return last - first + 1;
	}
	
	public boolean isEmpty()
	{
		if (last < first)
			return true;
		return false;
	}
	
	private boolean isSubRange(int firstOne, int lastOne)
	{
		if (firstOne >= this.first && lastOne <= this.last)
			return true;
		return false;
	}
	
	private boolean isAfter(int firstOne, int lastOne)
	{
		if (firstOne > this.last)
			return true;
		return false;
	}
	
	private boolean isBefore(int firstOne, int lastOne)
	{
		if (lastOne < this.first)
			return true;
		return false;
	}

	private boolean overlapsFirst(int firstOne, int lastOne)
	{
		if (firstOne < this.first && lastOne >= this.first && lastOne <= this.last)
			return true;
		return false;
	}

	private boolean overlapsLast(int firstOne, int lastOne)
	{
		if (lastOne > this.last && firstOne <= this.last && firstOne >= this.first)
			return true;
		return false;
	}

	private boolean contains(int firstOne, int lastOne)
	{
		if (firstOne <= this.first && lastOne >= this.last)
			return true;
		return false;
	}
	
	public boolean overlaps(Range other)
	{
		if (other.getFirst() <= last && other.getLast() >= first)
		{
			return true;
		}
		return false;
	}
	
	public void setEmpty()
	{
		this.first = 0;
		this.last = -1;
	}
	
	/**
	 * This returns one of the arguments itself, not a copy, when the other is empty. Changing the
	 * result then changes that argument.
	 */
	static public Range combine(Range a, Range b)
	{
		if (a.isEmpty())
			return b;
		else if (b.isEmpty())
			return a;
		Range result = new Range();
		result.setFirst(a.first < b.first ? a.first : b.first);
		result.setLast(a.last > b.last ? a.last : b.last);
		return result;
	}
	
	/**
	 * Unlike combine, emptiness is ignored. An empty 0..-1 still pulls first down to 0.
	 */
	static public Range span(Range a, Range b)
	{
		Range result = new Range();
		result.setFirst(a.first < b.first ? a.first : b.first);
		result.setLast(a.last > b.last ? a.last : b.last);
		return result;
	}
	
	public void slide(int howMuch)
	{
		first += howMuch;
		last += howMuch;
	}
	
	// Adjust this range for an edit that replaced numDeleted characters at offset with numAdded characters.
	// Returns false if the edit lies entirely before or after this range.
	public boolean adjust(int offset, int numDeleted, int numAdded, int max)
	{
		boolean	isDirty = true;
		int firstDeleted = offset;
		int lastDeleted = offset + numDeleted - 1;
		int deltaSize = (numAdded - numDeleted);
		
		// Figure out how the deleted range overlaps with this range.
		if (isAfter(firstDeleted, lastDeleted))
		{
			// there is no overlap.
			// the edit came after this range, so this range doesn't change
			isDirty = false;
		}
		else if (isBefore(firstDeleted, lastDeleted))
		{
			// there is no overlap.
			// the edit came before this range, so adjust for the fact that the size changed
			isDirty = false;
			// An edit wholly before the range shifts both ends. Example: range 10..19, replacing 2
			// characters at offset 3 with 5 gives 13..22.
			first += deltaSize;
			last += deltaSize;
		}
		else if (isSubRange(firstDeleted, lastDeleted))
		{
			// the range completely contains the edit, so
			// keep the original first point and adjust the size
			last += deltaSize;
		}
		else if (overlapsFirst(firstDeleted, lastDeleted))
		{
			// the deleted range overlaps the start of this range:
			// keep what's left, which is the part that starts after the deletion.
			first = lastDeleted + 1 + deltaSize;
			// Example: range 10..19, deleting 8..11 with nothing added (delta -4) gives 8..15. The
			// surviving part starts where the deletion began.
			last += deltaSize;
		}
		else if (overlapsLast(firstDeleted, lastDeleted))
		{
			// the deleted range overlaps the end of this range:
			// what remains runs from the beginning of the range until where the deleted text started.
			last = firstDeleted - 1;
		}
		else if (contains(firstDeleted, lastDeleted))
		{
			// the deleted text completely envelopes this range,
			// so it becomes an empty range right after the edit.
			first = lastDeleted + 1 + deltaSize;
			// The range becomes empty, with length 0, just after the replacing text.
			last = first - 1;
		}
		else
		{
			// something isn't coherent
			assert(false);
		}
		assert(last >= first - 1); //empty ranges may return first > last
		assert(last >= -1 && first >= 0);
		assert(first <= max && last <= max); 
		return isDirty;
	}
	
	/**
	 * This is an overload, not Object.equals, and hashCode is not overridden. Collections and
	 * equals(Object) still compare by identity.
	 */
	public boolean equals(Range other)
	{
		if (this.first == other.first && this.last == other.last)
			return true;
		return false;
	}
	
	// Re-initialize as though no accumulation has occurred
	public void beginAccumulating()
	{
		// -1 in first means nothing has been accumulated yet. accumulate tests for it, so a real
		// range starting at -1 would be taken as fresh.
		this.first = -1;
	}

	// Add a new edit modification onto the current range after the fact
	public void accumulate(int offset, int numDeleted, int numAdded, int max)
	{
		Range affectedRange = new Range(offset, offset+numAdded-1);
		
		if (this.first == -1)
		{
			copyFrom(affectedRange);
		}
		else
		{
			// move the accumulated range for the edit, then widen it to cover the inserted text
			adjust(offset, numDeleted, numAdded, max);
			
			// Example: accumulated 10..14, then 3 characters inserted at offset 20 gives
			// span(10..14, 20..22) = 10..22.
			copyFrom(Range.span(this, affectedRange));
		}
	}

	/**
	 * {@inheritDoc}
	 */
    public int compareTo(Range o)
    {
        // Ordering is by first, then last. This agrees with equals(Range) but not with
        // equals(Object).
        if (first < o.first)
        {
            return -1;
        }
        if (first > o.first)
        {
            return 1;
        }
        if (last < o.last)
        {
            return -1;
        }
        if (last > o.last)
        {
            return 1;
        }
        
        return 0;
    }
    
    /**
     * {@inheritDoc}
     */
	@Override
	public String toString()
	{
	    return String.format("range=%d,%d", first, last);
	}
	
	private static final int BEGIN_ACCUMULATE = -1;

	private int first;
	private int last;
}
