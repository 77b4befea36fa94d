/*
 * Inclusive integer range first..last, where last < first means empty (setEmpty uses 0..-1).
 * adjust keeps a range in step with a text edit given as an offset, a deleted count and an added
 * count. It shifts or trims the range and reports whether the edit touched it.
 */
package com.adobe.flexbuilder.mxmlmodel;

public class Range {
	
	private int first;
	private int last;
	
	// -----------------------------------
	// Methods
	// -----------------------------------
	
	public void copyFrom(Range r)
	{
		this.first = r.first;
		this.last = r.last;
	}
	
	public void setFirst( int firstValue )
	{
		first = firstValue;
	}
	
	public void setLast( int lastValue )
	{
		last = lastValue;
	}
	
	/**
	 * A length of 0 gives last = first - 1, an empty range; for example, offset 5 with length 3
	 * gives 5..7.
	 */
	public void setOffsetLength(int offsetValue, int lengthValue)
	{
		first = offsetValue;
		last = offsetValue + lengthValue - 1;
	}
	
	public int getFirst()
	{
		return this.first;
	}
	
	public int getLast()
	{
		return this.last;
	}
	
	private boolean isSubRange(int f, int l) {
		if (f >= first && l <= last)
			return true;
		else
			return false;
	}
	
	private boolean isAfter(int f, int l) {
		if (f > last)
			return true;
		else
			return false;
	}

	private boolean isBefore(int f, int l) {
		if (l < first)
			return true;
		else
			return false;
	}

	private boolean overlapsFirst(int f, int l) {
		if (f < first && l >= first && l <= last)
			return true;
		else
			return false;
	}

	private boolean overlapsLast(int f, int l) {
		if (l > last && f <= last && f >=first)
			return true;
		else
			return false;
	}
	
	private boolean contains(int f, int l) {
		if (f <= first && l >= last)
			return true;
		else
			return false;
	}

	public void setEmpty()
	{
		first = 0;
		last = -1;
	}
	
	/**
	 * Returns one of the inputs itself when the other is empty, otherwise a new range spanning
	 * both, including any gap between them; for example, 2..4 and 8..9 give 2..9.
	 */
	public static Range combine(Range r1, Range r2)
	{
		if( r1.isEmpty() )
		{
			return r2;
		}
		
		if( r2.isEmpty() )
		{
			return r1;
		}
		
		Range result = new Range();
		result.setFirst( r1.first < r2.first ? r1.first : r2.first );
		result.setLast( r1.last > r2.last ? r1.last : r2.last );
		
		return result;
	}
	
	public boolean isEmpty() {
		if (last < first)
			return true;
		else
			return false;
	}
	
	public void slide(int distance)
	{
		first += distance;
		last += distance;
	}
	
	public boolean adjust(int offset, int numDeleted, int numAdded,
			int lenOfParent) {
		boolean result = true;
		
		// Insertion example: for range 10..19, adding 3 at offset 15 with nothing deleted gives
		// the deleted span 15..14. That span is a subrange, so last becomes 22 and true is
		// returned. The same insertion at offset 10 counts as before and shifts the range to
		// 13..22.
		int deleted1 = offset;
		int deleted2 = offset + numDeleted - 1;
		int delta = numAdded - numDeleted;

		if (isAfter(deleted1, deleted2))
		{
			result = false;
		}
		else if( isBefore(deleted1, deleted2))
		{
			first += delta;
			last += delta;
			result = false;
		}
		else if (isSubRange(deleted1, deleted2)) {
			last += delta;
		} else if (overlapsFirst(deleted1, deleted2)) {
			first = deleted2 + 1 + delta;
			last += delta;
		} else if (overlapsLast(deleted1, deleted2)) {
			last = deleted1 - 1;
		} else if (contains(deleted1, deleted2)) {
			first = deleted2 + 1 + delta;
			last = first - 1;
		} else {
			assert(false);
		}

		assert(last >= first - 1);
		assert(last >= -1 && first >= 0);
		assert (first <= lenOfParent && last <= lenOfParent);

		return result;
	}
	
	public boolean equals( Range otherRange )
	{
		return first == otherRange.first  &&  last == otherRange.last;
	}
}
