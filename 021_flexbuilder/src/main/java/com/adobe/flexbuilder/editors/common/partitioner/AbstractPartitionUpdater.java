package com.adobe.flexbuilder.editors.common.partitioner;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.document.BasicFlexDocument;
import com.adobe.flexbuilder.editors.derived.document.FlexDocumentPositionUpdater;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

/**
 * AbstractPartitionUpdater provides the basic mechanism for updating range information
 * for a defined set of partitions. To compute partition offsets and lengths, changes
 * in the document are tracked throughout invalidated, pre-buffer, change processing,
 * and post-buffer processing. RepartitionRanges will be created for each complete
 * range that will be parsed, and, at the conclusion of the invalid zone processing,
 * offsets stored from ranges will be updated to the correct locations.
 */
public abstract class AbstractPartitionUpdater implements IPartitionUpdater
{
	/**
	 * Span of document offsets being reparsed, with the cache indexes of the first and last
	 * partitions it covers.
	 */
	protected class RepartitionRange
	{
		public int start;
		public int end;
		public int startIndex;
		public int endIndex;

		public RepartitionRange(int start, int end, int startIndex, int endIndex)
		{
			this.start = start;
			this.end = end;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
		}
	}

	protected class PositionCache
	{
		private Position[] fCache;

		public PositionCache()
		{
			fCache = new Position[0];
		}

		public Partition findNearestPartition(int offset)
		{
			return binarySearch(0, fCache.length, offset);
		}

		// Perform an iterative binary search to find the current partition in the document contents.
		// The guard protection makes it so that when we find something that should not exist,
		// there won't be an endless loop between the same cache entries.
		public Partition binarySearch(int start, int end, int offset)
		{
			// Last entry visited; meeting it again means the search is bouncing between the same
			// entries and the offset lies in no partition.
			Position guard = null;
	
			// Loop stops only once end goes negative, the array end is passed, a match is found,
			// or the guard trips.
			while (end >= 0)
			{
				int position = (start + end) / 2;
	
				// We hit the end of the array and didn't find a good position.
				if (fCache.length <= position)
				{
					return null;
				}

				((IPartition)fCache[position]).setPartitionIndex(position);
				
				// Remove zero length zones at the start of the document and restart the search
				if(fCache[position].length == 0 && fCache[position].offset == 0)
				{
					// A zero-length zone at offset 0 is removed from the document and the cache
					// rebuilt, so the search restarts over the shorter array.
					removePosition(fCache[position]);
					buildLocalCache();
					
					start = 0;
					end = fCache.length;
					
					continue;
				}
				
				Position testRegion = new Position(fCache[position].offset, fCache[position].length);
	
				if (testRegion.includes(offset) == true)
				{
					return (Partition) fCache[position];
				}
				else if (guard != null && fCache[position].equals(guard) == true)
				{
					// This means we are on an offset that is outside of the document's range
					return createGenericPosition(position);
				}
				else
				{
					guard = fCache[position];
	
					if (offset < fCache[position].offset)
					{
						end = position - 1;
					}
					else
					{
						start = position + 1;
					}
				}
			}
	
			return null;
		}

		public void setPositions(Position[] positions)
		{
			fCache = positions;
		}

		public Position[] getPositions()
		{
			return fCache;
		}

		public int size()
		{
			return fCache.length;
		}

		public Position get(int index)
		{
			if (index >= 0 && index < fCache.length)
			{
				return fCache[index];
			}

			return null;
		}
	}

	protected PositionCache fCache = new PositionCache();
	protected IDocument fDocument;
	/**
	 * Position updater bound to the same category that this updater reads and writes.
	 */
	protected FlexDocumentPositionUpdater fUpdater = new FlexDocumentPositionUpdater(getDefaultCategory());
	protected DocumentChangeState fState;

	protected void buildLocalCache()
	{
		try
		{
			fCache.setPositions(fDocument.getPositions(getDefaultCategory()));
		}
		catch (BadPositionCategoryException e)
		{
			CommonPlugin.log("Could not build local cache", e);
		}
	}

	// Adds a position object to the correct category of positions
	protected void addPosition(Partition current) throws Exception
	{
		try
		{
			// Null and zero-length partitions are never added to the document.
			if(current != null && current.length > 0)
			{
				fDocument.addPosition(getDefaultCategory(), current);
			}
		}
		catch (BadLocationException e)
		{
			CommonPlugin.log("Could not add partition", e);
		}
		catch (BadPositionCategoryException e)
		{
			CommonPlugin.log("Could not add partition", e);
		}
	}

	protected void addPositionAtEnd(Partition current)
	{
		try
		{
			if(current != null && current.length > 0)
			{
				 ((BasicFlexDocument)fDocument).addPositionAtEnd(getDefaultCategory(), current);
			}
		}
		catch (BadPositionCategoryException e)
		{
			CommonPlugin.log("Could not add partition", e);
		}
		catch (BadLocationException e)
		{
			CommonPlugin.log("Could not add partition", e);
		}
	}

	// Create a new default content type position to fill gaps
	protected abstract Partition createGenericPosition(int startIndex);
	
	// Removes a position object from the correct category of positions
	protected boolean removePosition(Position current)
	{
		try
		{
			fDocument.removePosition(getDefaultCategory(), current);
			return true;
		}
		catch (BadPositionCategoryException e)
		{
			CommonPlugin.log("Could not remove partition", e);
			return false;
		}
	}

	/**
	 * Removal by index works only on a BasicFlexDocument; other documents return false.
	 */
	protected boolean removePosition(int index)
	{
		if (fDocument instanceof BasicFlexDocument)
		{
			try
			{
				((BasicFlexDocument) fDocument).removePosition(getDefaultCategory(), index);
				return true;
			}
			catch (BadPositionCategoryException e)
			{
				CommonPlugin.log("Could not remove partition", e);
			}
		}
		return false;
	}

	public DocumentChangeState getState()
	{
		return fState;
	}

	public void updateState(DocumentChangeState state)
	{
		fState = state;
	}

// IPartitionUpdater Implementation

	public void setCache(Position[] cache)
	{
		fCache.setPositions(cache);
	}

	protected abstract String getDefaultCategory();
}
