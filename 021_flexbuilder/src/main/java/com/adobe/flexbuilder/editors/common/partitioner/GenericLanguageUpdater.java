package com.adobe.flexbuilder.editors.common.partitioner;

import com.adobe.flexbuilder.codemodel.internal.parsing.IPartitionScanner;
import com.adobe.flexbuilder.codemodel.internal.parsing.TokenBase;
import com.adobe.flexbuilder.editors.common.CommonPlugin;

import java.io.StringReader;
import java.util.List;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

/**
 * The GenericLanguageUpdater takes care of making sure that
 * invalidated blocks of text are scanned and re-partitoned.
 * 
 * Use this generic class to avoid having to re-write logic 
 * around document changes.
 *
 * @see DocumentChangeState
 */
public abstract class GenericLanguageUpdater extends AbstractPartitionUpdater
{	
	/**
	 * partition() reads offset + length of this as the end of text already covered. It is cleared
	 * at the start of each pass, so the first token measures its gap from currentPosition instead.
	 */
	protected Position fLastPosition;
	protected IPartitionFactory fFactory;
	
	/**
	 * Result of the subclass edit checks. repartition decides whether the range is rebuilt, and
	 * backtrackToTokenType of -1 means there is no token type to search back to.
	 */
	public class EditEffect
	{
		public boolean repartition = false;
		public boolean backtrack = false;
		public int backtrackToTokenType = -1;
	}
	
	public GenericLanguageUpdater()
	{		
		super();
	}

	public void connectUpdater(IDocument document)
	{
		fDocument = document;			
	}

	public void setPartitionFactory(IPartitionFactory factory)
	{
		this.fFactory = factory;
	}

	public IPartitionFactory getPartitionFactory()
	{
		return this.fFactory;
	}

	/**
	 * Return the partitions that have been found in the
	 * partition(int, int) method.
	 */
	public Position [] getCache()
	{
		if (fCache == null)
		{
			return new Position[0];
		}
		
		return fCache.getPositions();
	}

	/*
	 * @see IPartitionUpdater#partition()
	 */
	public void partition(int currentPosition, int endPosition)
	{		
		// Scans only the range [currentPosition, endPosition) and fills uncovered text with
		// generic partitions. For example, range 5..30 with the first token at 10 gives a generic
		// partition at 5 of length 5. With no tokens at all, it gives one generic partition at 5
		// of length 25.
		IPartitionScanner scanner = getScanner();
		fLastPosition = null;
		try
		{
			// Only the text of the range is scanned. currentPosition is passed along with it as
			// the base offset.
			List tokens = scanner.parseTokens(new StringReader(fDocument.get(currentPosition,
					endPosition - currentPosition)), fDocument, currentPosition);
			
			for (int i = 0; i < tokens.size(); i++)
			{				
				TokenBase token = (TokenBase)tokens.get(i);								

				// Create the partition
				Partition pos = createPartitionFromToken(token, currentPosition);
				
				// Generate a partition from the right the last accounted place
				// to the place where the current partition begins.
				Partition previousPartition = null; 
				if (fLastPosition != null)
				{
					int previousOffset = fLastPosition.offset + fLastPosition.length;
					if ((pos.offset - previousOffset) > 0)
					{
						previousPartition = buildPartition(previousOffset,
								pos.offset - previousOffset, getGenericPartition());
					}
				}
				// If we don't have a last position, this is the first partition, so add
				// any text from the start to the offset.
				else
				{
					// A token at offset 0 never gets a leading gap partition, even when
					// currentPosition is below it.
					if (!(pos.offset == 0) &&
							(pos.offset - currentPosition) > 0)
					{
						previousPartition = buildPartition(currentPosition,
								pos.offset - currentPosition, getGenericPartition());
					}
				}
				
				// Add the partition to the document
				if (previousPartition != null)
				{
					addPosition(previousPartition);
				}
				
				// Add the detected partition to the model				
				addPosition(pos);
			}
			
			// Add any left over text to the current partition.
			Partition anotherPartition = null;
			if (fLastPosition != null)
			{
				int previousOffset = fLastPosition.offset + fLastPosition.length;
				// Trailing text after the last covered position up to endPosition becomes one
				// generic partition.
				if ((endPosition - previousOffset) > 0)
				{
					anotherPartition = buildPartition(previousOffset, (endPosition - previousOffset),
							getGenericPartition());
				}
			}
			else
			{
				if ((endPosition - currentPosition) > 0)
				{
					anotherPartition = buildPartition(currentPosition,
							(endPosition - currentPosition), getGenericPartition());
				}
			}
			
			// Add remaining content to the model.
			if (anotherPartition != null)
			{
				addPosition(anotherPartition);
			}

			// Build a local cache.
			buildLocalCache();
		}
		catch (Exception ex)
		{			
			// Any failure is logged and swallowed. Partitions added before it stay in the
			// document, and buildLocalCache is skipped.
			CommonPlugin.log("Error partitioning document", ex);
		}		
	}

	/**
	 * {@inheritDoc}
	 */
	public IRegion repartition(DocumentEvent event, int currentPosition, int endPosition)
		throws Exception
	{
		// Repartitioning is based on the cached elements coming in
		// from the document.		
		try
		{
			// The cache is reloaded from the document's positions under the same category that
			// getDefaultCategory returns.
			fCache.setPositions(fDocument.getPositions("__flex_partitioner"));
		}
		catch (BadPositionCategoryException ex)
		{
			return new Region(currentPosition, endPosition);
		}
		int eventOffset = event.fOffset;

		// Translate out to the first whitespace character
		if (fState.isDelete() || fState.isReplace())
		{
			// After a delete the document is shorter, so the offset is clamped to the last
			// character before getChar. For example, length 40 and offset 40 gives 39. The loop
			// then steps back over whitespace, stopping at 0.
			if (eventOffset >= event.fDocument.getLength())
			{
				eventOffset = event.fDocument.getLength() - 1;
			}
			
			while (eventOffset > 0 && Character.isWhitespace(fDocument.getChar(eventOffset)))
			{
				eventOffset--;
			}
		}

		// From the internal cache, find the partition that would contain
		// the offset.
		Partition partition = fCache.findNearestPartition(eventOffset);

		// This can happen if the last element in the document is deleted.
		if (partition == null)
		{
			// With no partition found, the whole document is rebuilt: all positions are removed,
			// the full range is rescanned, and the whole document is reported.
			try
			{
				Position [] positions = fDocument.getPositions("__flex_partitioner");
				// Clean up any previous partitioning
				for (int i = 0; i < positions.length; i++)
				{
					fDocument.removePosition("__flex_partitioner", positions[i]);
				}
			}
			catch (BadPositionCategoryException ex)
			{
				// The category may not be there; report the whole document.
				return new Region(0, fDocument.getLength());
			}

			partition(0, fDocument.getLength());
			buildLocalCache();
			
			return new Region(0, fDocument.getLength());
		}

		RepartitionRange repartitionRange = new RepartitionRange(eventOffset,
				event.fOffset + event.fLength, 0, (fCache.size() - 1));
		EditEffect effect = new EditEffect();
		
		// The deletion isn't coming from the beginning of the partition
		// or that it's the end of a partition.  It could be a case where
		// a newline may have been removed
		if (fState.isDelete())
		{
			int counter = 0;
			Partition endpartition = fCache.findNearestPartition(event.fOffset + event.fLength);

			// In some cases we might have a deletion across multiple partitions
			// In this case, the partitioning needs to start at updating
			// the entire region.
			if ((endpartition != partition) && (partition != null) && (endpartition != null))
			{
				// Walks every partition from start to end index and stops at the first that
				// reports repartition. Partitions without an adapter are skipped but still
				// counted, so any walk forces a repartition below.
				for (int i = partition.getPartitionIndex(); i <= endpartition.getPartitionIndex(); i++)
				{
					counter++;
					Partition p = (Partition)fCache.get(i);
					if (!isPartitionClass(p))
					{
						// Partition.getAdapter returns null, so only subclasses that override it
						// supply an adapted partition here.
						p = (Partition)p.getAdapter(getAdaptableClass());
					}
					if (p != null)
					{
						effect = hasMatchDuringDelete(p, endpartition, eventOffset, i);
					}
					
					if (effect.repartition)
					{
						break;
					}
				}
			}
			
			// A deletion that spans partitions always repartitions.
			if (counter > 0)
			{
				effect.repartition = true;
			}
		}

		Partition actual = null;
		if (isPartitionClass(partition))
		{
			actual = partition;
		}
		else
		{
			actual = (Partition)partition.getAdapter(getAdaptableClass());			
		}
		
		// Edits due to non delete types of changes
		if (!effect.repartition)
		{
			// When there's content added directly to the document, (i.e. via a single paste
			// generated event) we need to also cause the document to repartition the
			// portions of the document that have been added.
			if (fState.getChangedLength(event) > 1)
			{
				// If there is text added, let the scanner partition it.
				List tokens = getScanner().parseTokens(new StringReader(fState
						.getChangedContent().toString()), fDocument, event.fOffset);
				
				// If there's content, then we should repartition the range.
				if (tokens.size() > 0)
				{
					// A multi-character insert that yields tokens is rescanned from the start of
					// the containing partition to the end of the document.
					repartitionRange.start = actual.offset;
					repartitionRange.end = fDocument.getLength();
					repartitionRange.startIndex = actual.getPartitionIndex();
					repartitionRange.endIndex = (fCache.size() - 1);
					effect.repartition = true;
				}
			}
			
			if (!effect.repartition && actual != null)
			{
				// Check if the changes warrants a repartition
				effect = hasMatchDuringEdit(actual, eventOffset);
			}
		}

		// If we have an edit that replaced the previous state
		// or if there was a deletion, we know that we need
		// to repartition the current section
		if (fState.isReplace() || fState.isDelete())
		{
			// Replaces and deletes always repartition, whatever the subclass checks returned.
			effect.repartition = true;
		}
		
		if (!effect.repartition)
		{
			// The last check. The default hasPositionMatch never asks for a repartition.
			effect = hasPositionMatch(actual, eventOffset);
		}
		
		if (effect.repartition)
		{
			// From the current offset, let's do a repartition of the
			// nearest previous element (i.e. -1 from the current partition).
			repartitionRange.start = actual.offset;

			// Extra check to make sure we're not doing a paste buffer operation
			// when replacing content.
			if (repartitionRange.start == eventOffset)
			{
				// Need to handle an edge condition.
				// Check the previous partition.
				if (actual.getPartitionIndex() > 0)
				{
					// When the edit sits exactly at a partition's start, scanning starts one
					// partition earlier so the boundary is rescanned. For example, a partition at
					// 50, an edit at 50 and a previous partition at 42 give a start of 42.
					repartitionRange.start = ((Partition)fCache.get(actual.getPartitionIndex() - 1))
							.offset;
				}
				else
				{
					repartitionRange.start = 0;
				}
			}

			if (!effect.backtrack)
			{
				// Asked only when the delete check did not already request a backtrack. The
				// default hook returns -1, meaning none.
				effect.backtrackToTokenType = editCausesBacktrackToTokenType(partition, eventOffset);
				effect.backtrack = effect.backtrackToTokenType > -1;
			}
			
			// Have to backtrack to a marker
			if (effect.backtrack && effect.backtrackToTokenType != -1)
			{
				// Search backwards for the nearest partition of the
				// requested token type.
				Partition backtrack = fCache.findNearestPartition(eventOffset);
				// The search stops before index 0, so partition 0 is never matched. If nothing
				// matches, start keeps its value.
				int cacheIndex = backtrack.getPartitionIndex() - 1;

				// Start searching before the partition that contains the event offset.
				if (cacheIndex > 0)
				{
					for (int j = cacheIndex; j > 0; j--)
					{
						if (((Partition)fCache.get(j)).getTypeID() == effect.backtrackToTokenType)
						{
							repartitionRange.start = ((Partition)fCache.get(j)).offset;
							break;
						}
					}
				}
				else
				{
					repartitionRange.start = 0;
				}
			}

			// Need to make sure you're not asking for a start length
			// that's actually bigger than the eventOffset.
			if (repartitionRange.start > eventOffset)
			{
				// A backtrack or the previous-partition step must not push the start past the
				// edit.
				Partition p = fCache.findNearestPartition(eventOffset);
				repartitionRange.start = p.offset;
			}

			// The start never goes below the caller's lower bound.
			if (repartitionRange.start < currentPosition)
			{
				// Make sure that the repartition command starts within the
				// valid boundary for the repartition.
				repartitionRange.start = currentPosition;
			}

			// Reset the repartition's start offset to be the nearest
			// partition that contains it.
			Partition startPartition  = fCache.findNearestPartition(repartitionRange.start);
			// Snaps the start to the offset of the partition that holds it, so removal and
			// rescanning begin on a partition boundary.
			repartitionRange.startIndex = (startPartition != null) ? startPartition.getPartitionIndex() : 0;
			
			Position startPartition2  = (Position)fCache.get(repartitionRange.startIndex);
			if (startPartition2 != null && startPartition2.offset != repartitionRange.start)
			{
				repartitionRange.start = startPartition2.offset;
			}

			// Since the document might have additional edits
			// to be carried out, let's do *something*
			repartitionRange.end = fDocument.getLength();
			// The end is always widened to the document end and the last cache index, then clamped
			// to endPosition below.
			repartitionRange.endIndex = (fCache.size() - 1);
		}
		// The range is computed from positions before the document updater applies the event.
		// Removal and rescanning happen after it.
		fUpdater.update(event);

		// Repartition only if you have reason to.
		if (effect.repartition)
		{
			// Clamping to endPosition also recomputes endIndex. A partition starting exactly at
			// endPosition lies outside the range and is kept. After a delete, the cache is rebuilt
			// first so the lookup sees updated positions.
			if (repartitionRange.end > endPosition)
			{
				repartitionRange.end = endPosition;
				if (fState.isDelete())
				{
					buildLocalCache();
				}
				
				Partition endPartition = fCache.findNearestPartition(repartitionRange.end);
				
				if (!isPartitionClass(endPartition))
				{
					endPartition = (Partition)endPartition.getAdapter(getAdaptableClass());
				}
				
				repartitionRange.endIndex = endPartition.getPartitionIndex();
				if (endPartition.offset == endPosition)
				{
					repartitionRange.endIndex--;
				}
			}

			// Remove the partitions from the document in preparation
			// to repartition.
			for (int i = repartitionRange.startIndex; i <= repartitionRange.endIndex; i++)
			{
				Position p = (Position)fCache
						.get(i);
				
				removePosition(p);
			}

			// Partition based on the range as specified.
			partition(repartitionRange.start, repartitionRange.end);
		}

		// The second value is a length: end minus start.
		return new Region(repartitionRange.start, repartitionRange.end - repartitionRange.start);
	}
	
	/**
	 * Hooks for subclasses. The defaults request neither a backtrack nor a repartition.
	 */
	protected int editCausesBacktrackToTokenType(Partition partition, int eventOffset)
	{
		return -1;
	}
	
	protected EditEffect hasPositionMatch(Partition partition, int eventOffset)
	{
		return new EditEffect();
	}
	
	protected abstract Partition buildPartition(int offset, int length, String genericType);
	
	protected abstract Partition createPartitionFromToken(TokenBase token, int offset) throws Exception;
	
	protected abstract boolean isPartitionClass(Partition anotherPartition);
		
	protected abstract Class getAdaptableClass();
	
	protected abstract IPartitionScanner getScanner();

	protected abstract EditEffect hasMatchDuringDelete(Partition start, Partition end, int eventOffset, int startIx);

	protected abstract EditEffect hasMatchDuringEdit(Partition partition, int eventOffset) throws Exception;

	protected abstract String getGenericPartition();
	
	/*
	 * @see IPartitionUpdater#register()
	 */
	public void register(IPartitionUpdater child)
	{
		// do nothing.
	}
	
	/*
	 * @see AbstractPartitionUpdater#getDefaultCategory()
	 */
	protected String getDefaultCategory()
	{
		// Must match the category used for lookups in repartition.
		return "__flex_partitioner";
	}

	/**
	 * Until connectUpdater is called again, partition and repartition have no document to work on.
	 */
	public void disconnectUpdater()
	{
		fCache = null;
		fDocument = null;
		fLastPosition = null;
	}
}
