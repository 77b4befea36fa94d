package com.adobe.flexbuilder.editors.derived.partitioner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TypedRegion;

/**
 * Partition lookups over a cache of partition positions: the positions, sorted by offset and
 * not overlapping, are {@link ITypedRegion}s; the text between them has the default content
 * type.
 */
public class PartitionerUtilities
{
	private PartitionerUtilities()
	{
	}

	/**
	 * @return the index of the position holding the offset (an offset at the end of a position
	 *         counts as in it when no other position starts there), or, when none holds it,
	 *         -(insertion point) - 1
	 */
	public static int findPositionIndexInCache(Position[] cache, int offset)
	{
		int low = 0;
		int high = cache.length - 1;
		while (low <= high)
		{
			// The unsigned shift keeps the midpoint from overflowing when low + high is large.
			int mid = (low + high) >>> 1;
			Position position = cache[mid];
			// Positions are half-open, [offset, offset + length); the search only works if they
			// are sorted and do not overlap.
			if (offset < position.offset)
				high = mid - 1;
			else if (offset >= position.offset + position.length)
				low = mid + 1;
			else
				return mid;
		}
		if (low > 0)
		{
			Position previous = cache[low - 1];
			// An offset at the end of the previous position belongs to it unless the next position
			// starts there. With [0,5) and [8,10), offset 5 gives 0 and offset 8 gives 1.
			if (previous.offset + previous.length == offset && (low >= cache.length || cache[low].offset != offset))
				return low - 1;
		}
		// For example, offset 6 gives -2, because the insertion point is 1.
		return -(low + 1);
	}

	/**
	 * @return the partition holding the offset: a cached position, or the gap around the
	 *         offset with the default content type
	 */
	public static ITypedRegion getPartition(Position[] cache, IDocument document, String defaultContentType,
			int offset)
	{
		int index = findPositionIndexInCache(cache, offset);
		if (index >= 0)
		{
			Position position = cache[index];
			if (position instanceof ITypedRegion)
				return (ITypedRegion)position;
			// A plain Position takes the default content type.
			return new TypedRegion(position.offset, position.length, defaultContentType);
		}
		int insertion = -index - 1;
		int gapStart = insertion > 0 ? cache[insertion - 1].offset + cache[insertion - 1].length : 0;
		// After the last position, the gap runs to the end of the document, or to the offset
		// itself when there is no document.
		int gapEnd = insertion < cache.length ? cache[insertion].offset : (document != null ? document.getLength() : offset);
		// This keeps the length from going negative when the document is shorter than the end of
		// the last position.
		gapEnd = Math.max(gapEnd, gapStart);
		return new TypedRegion(gapStart, gapEnd - gapStart, defaultContentType);
	}

	/**
	 * @return the partitions covering [offset, offset + length), cut to that range, with the
	 *         gaps between cached positions given the default content type
	 */
	public static ITypedRegion[] computePartitioning(IDocument document, Position[] cache, String defaultContentType,
			int offset, int length, boolean includeZeroLengthPartitions)
	{
		List<ITypedRegion> result = new ArrayList<ITypedRegion>();
		int end = offset + length;
		int current = offset;
		for (int i = 0; i < cache.length; i++)
		{
			Position position = cache[i];
			int start = position.offset;
			int stop = position.offset + position.length;
			// Positions that end before the range are skipped, but an empty position right at the
			// offset is kept so that it can be reported.
			if (stop < offset || (stop == offset && position.length > 0))
				continue;
			// Because the positions are sorted, the first one that starts past the end ends the
			// scan; one that starts exactly at the end is still looked at.
			if (start > end)
				break;
			if (start > current)
			{
				// The text between positions is filled with regions of the default type.
				result.add(new TypedRegion(current, start - current, defaultContentType));
				current = start;
			}
			int from = Math.max(start, offset);
			int to = Math.min(stop, end);
			// Zero-length positions are reported only when includeZeroLengthPartitions is true.
			if (to > from || (includeZeroLengthPartitions && to == from && position.length == 0))
			{
				String type = position instanceof ITypedRegion ? ((ITypedRegion)position).getType() : defaultContentType;
				result.add(new TypedRegion(from, to - from, type));
			}
			current = Math.max(current, to);
		}
		// The text after the last position up to the end of the range has the default type.
		if (current < end)
			result.add(new TypedRegion(current, end - current, defaultContentType));
		return result.toArray(new ITypedRegion[result.size()]);
	}
}
