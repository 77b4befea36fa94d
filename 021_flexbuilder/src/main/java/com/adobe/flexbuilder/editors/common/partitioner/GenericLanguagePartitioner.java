package com.adobe.flexbuilder.editors.common.partitioner;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.derived.partitioner.PartitionerUtilities;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IDocumentPartitionerExtension;
import org.eclipse.jface.text.IDocumentPartitionerExtension2;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TypedPosition;

/**
 * GenericLanguagePartitioner contains the basic mechanisms of breaking documents into partitions
 * based on rules defined by the current file parent types. Long range rules determine partitions
 * who's type will completely supercede other partition types (ie: Code in an XML document) and
 * short range rules are for partitions that typically only modify parts of a partition's contents. 
 */
abstract public class GenericLanguagePartitioner implements IDocumentPartitioner, IDocumentPartitionerExtension,
		IDocumentPartitionerExtension2
{
	protected DocumentChangeState fState;
	protected IPartitionUpdater fUpdater;
	protected IDocument fDocument;

	/**
	 * Returns the number of positions in the cache.
	 * @return the cache size, or 0 if there is no cache
	 */
	public int getCacheSize()
	{
		Position[] cache = getCache();

		if (cache != null)
		{
			return cache.length;
		}

		return 0;
	}

	protected String fDefaultContentType = getDefaultContentType();

	// Partitioners for regions in a partitioner
	protected Map fChildPartitioners = new HashMap();
	protected GenericLanguagePartitioner fParent;

	public void documentAboutToBeChanged(DocumentEvent event)
	{
		// Null event text is treated as empty so the length checks below hold.
		String text = event.fText != null ? event.fText : "";

		try
		{
			if (text.length() > 0 && event.fLength == 0)
			{
				// Insert
				fState = new DocumentChangeState(event.fDocument.getLength() - text.length(), event.fDocument.getLength(), text);
			}
			else if (text.length() > 0 && event.fLength > 0)
			{
				// Replace
				fState = new DocumentChangeState(event.fDocument.getLength(), event.fDocument.getLength() - event.fLength,
						event.fDocument.get(event.fOffset, event.fLength));
				// Setting new content is what marks this state as a replace for isReplace.
				fState.setNewContent(text);
			}
			else
			{
				// Delete
				fState = new DocumentChangeState(event.fDocument.getLength(), event.fDocument.getLength() - event.fLength,
						event.fDocument.get(event.fOffset, event.fLength));
			}
		}
		catch (BadLocationException exception)
		{
			// On a bad offset an empty state is used so the updater still receives a non-null
			// state.
			fState = new DocumentChangeState(0, 0, "");
		}
		
		// The updater receives the state before the change is applied; documentChanged2 relies on
		// it when repartitioning.
		fUpdater.updateState(fState);
	}

	public boolean documentChanged(DocumentEvent event)
	{
		IRegion region = documentChanged2(event);

		if (region != null)
		{
			return true;
		}

		return false;
	}

	public String getContentType(int offset)
	{
		// Open partitions are never preferred here; use the two-argument form to choose.
		return getPartition(offset, false).getType();
	}

	public ITypedRegion[] computePartitioning(int offset, int length)
	{
		return computePartitioning(offset, length, false);
	}

	public ITypedRegion getPartition(int offset)
	{
		return PartitionerUtilities.getPartition(getCache(), getDocument(), fDefaultContentType, offset);
	}

	/**
	 * Without an updater the parent's cache is used; with neither an empty array is returned,
	 * never null.
	 */
	public Position[] getCache()
	{
		if (fUpdater != null)
		{
			return fUpdater.getCache();
		}
		else if (fParent != null)
		{
			return fParent.getCache();
		}

		return new Position[0];
	}

	/**
	 * May return null when neither this partitioner nor any parent has a document.
	 */
	public IDocument getDocument()
	{
		if (fDocument != null)
		{
			return fDocument;
		}
		else if (fParent != null)
		{
			return fParent.getDocument();
		}

		return null;
	}

	/**
	 * Repartitions the document after a change.
	 */
	public IRegion documentChanged2(DocumentEvent event)
	{
		IRegion region = null;

		try
		{
			// Get the document, possibly from the parent partitioner
			IDocument document = getDocument();

			// The whole document, from 0 to its length, is always handed to the updater.
			region = fUpdater.repartition(event, 0, (document != null) ? document.getLength() : 0);
		}
		catch (Exception exception)
		{
			CommonPlugin.log("Error in partitioner", exception);
			// On any error the change is reported as an empty region, and documentChanged still
			// returns true.
			region = new Region(0, 0);
		}

		return region;
	}

	/**
	 * Returns the position category managed by this partitioner.
	 */
	public String[] getManagingPositionCategories()
	{
		String[] categories = new String[1];
		// This single category is the only one reported as managed by this partitioner.
		categories[0] = "__flex_partitioner";

		return categories;
	}

	public String getContentType(int offset, boolean preferOpenPartitions)
	{
		return getPartition(offset, preferOpenPartitions).getType();
	}

	/** 
	 * Returns the partition at the given offset.
	 * @param offset - cursor offset in document that dictates the starting point for partition searches
	 * @param preferOpenPartitions - boolean that states whether an open partition should take preference over one that is taking part in a declaration
	 * 
	 * @return the ITypedRegion for the given offset in a document.
	 * 
	 * Override getPartition to handle other aspects such as preferOpenPartitions
	 * at the language-specific level
	 */
	public ITypedRegion getPartition(int offset, boolean preferOpenPartitions)
	{
		return getPartition(offset);
	}

	public ITypedRegion[] computePartitioning(int offset, int length, boolean includeZeroLengthPartitions)
	{
		return PartitionerUtilities.computePartitioning(getDocument(), getCache(), fDefaultContentType, offset, length,
				includeZeroLengthPartitions);
	}

	public TypedPosition getPositionInCache(int partitionIndex)
	{
		Position[] cache = getCache();
		// No bounds check; a bad index throws, and non-TypedPosition entries fail the cast.
		return (TypedPosition) cache[partitionIndex];
	}

	public int findPositionIndexInCache(int offset)
	{
		return PartitionerUtilities.findPositionIndexInCache(getCache(), offset);
	}

	/** 
	 * Returns the default type of the partitioner.  Must be implemented in subclasses. 
	 * @return String representing the default content type returned in all of the getPartition functions
	 */
	abstract protected String getDefaultContentType();

	/** There is the possibility that a parent partitioner will try to
	 * compute the partitioning for a type that the child partitioner
	 * does not understand.  This function lets you find out whether or
	 * not the type is handled by this partitioner's updater.
	 * @param type - type of the partition
	 * @return boolean value stating whether this type is being handled
	 */
	public boolean isHandledContentType(int type)
	{
		// Requires an updater; a child partitioner relying on its parent's cache has none and
		// would throw here.
		return fUpdater.isHandledContentType(type);
	}

	//#region Parent-child relationships between partitioners

	/**
	 * Registers the child partitioner as the handler for the given content type.
	 * 
	 * @param type
	 *            [in] The content type that the child partitioner handles
	 * @param child
	 *            [in] The actual helper
	 */
	public void addChildPartitioner(String type, GenericLanguagePartitioner child)
	{
		// Registering the same type again replaces the earlier child.
		fChildPartitioners.put(type, child);
	}

	public GenericLanguagePartitioner getChildHandler(String type)
	{
		Object partitioner = fChildPartitioners.get(type);

		// Returns null for unregistered types or values that are not partitioners.
		if (partitioner instanceof GenericLanguagePartitioner)
		{
			return (GenericLanguagePartitioner) partitioner;
		}

		return null;
	}

	public void setParentPartitioner(GenericLanguagePartitioner partitioner)
	{
		// A parent supplies the cache and document whenever this partitioner lacks its own.
		fParent = partitioner;
	}
}
