/*
 * Keeps a document's partitions as positions in a category chosen by the subclass, and mirrors
 * them in a local array cache that offset lookups search. connectUpdater attaches once to an
 * IFlexDocument and listens for undo events. While an undo or redo runs, the updater reports a
 * compound operation. When the undo or redo finishes, every "__flex_partitioner" position is
 * dropped, the whole text is partitioned again and the cache is rebuilt from the document.
 * Subclasses supply the category, the scanner used by rebuild, and the generic partition that is
 * returned for offsets falling between cached partitions.
 */
package com.adobe.flexide.editorcore.partitioner;

import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionScanner;
import org.apache.flex.compiler.parsing.ICMToken;
import com.adobe.flexbuilder.editors.derived.document.FlexDocumentPositionUpdater;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.text.undo.DocumentUndoEvent;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoListener;
import org.eclipse.text.undo.IDocumentUndoManager;

public abstract class AbstractPartitionUpdater implements IPartitionUpdater, IDocumentUndoListener
{
	/*
	 * Used to store the information necessary to correctly repartition a string of text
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
	
	/**
	 * Holds a snapshot of the document's positions, which the binary search expects sorted by
	 * offset; setPositions replaces the whole array rather than editing it.
	 */
	protected class PositionCache
	{
		private Position[] fCache = new Position[0];
		
		public Partition findNearestPartition(int offset)
		{		
			return binarySearch(0, fCache.length, offset);
		}
		
		/**
		 * Searches fCache for the partition holding offset and stamps each visited element with
		 * its index. Example with partitions [0,5) and [10,15) and offset 7: m=1 misses and sets
		 * max=0; m=0 misses and sets min=1; m=0 then comes up again, so the gap yields
		 * createGenericPosition(0).
		 */
		public Partition binarySearch(int min, int max, int offset)
		{
			Position recursionGuard = null;
			
			while(max >= 0)
			{
				// get the midpoint
				int m = (min + max) / 2;

				// A midpoint past the end stops the search with null; an empty cache always ends
				// here, since min=0 and max=0 give m=0.
				if(fCache.length <= m)
				{
					return null;
				}
				
				((IPartition)fCache[m]).setPartitionIndex(m);
				
				// clean up a zero-length partition at offset 0 and restart the search
				if(fCache[m].length == 0 && fCache[m].offset == 0)
				{
					removePosition((Partition) fCache[m]);
					buildLocalCache();
					
					min = 0;
					max = fCache.length;
					continue;
				}
				
				// A fresh Position with the same offset and length is tested, so only those two
				// values decide the match; the end is exclusive.
				if(new Position(fCache[m].offset, fCache[m].length).includes(offset))
				{
					return (Partition)fCache[m];
				}
				else if(recursionGuard != null && fCache[m].equals(recursionGuard))
				{
					return createGenericPosition(m);
				}

				// The last visited element is remembered so the next pass can tell when the search
				// lands on the same position again.
				recursionGuard = fCache[m];
				
				if (offset < fCache[m].offset)
				{
					max = m - 1;
				}
				else
				{
					min = m + 1;
				}
			}
		
			return null;
		}
		
		public void setPositions(Position[] cache)
		{
			fCache = cache;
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
			if(index >= 0 && index < fCache.length)
			{
				return fCache[index];
			}
			return null;
		}
	}
	
	protected PositionCache fCache = new PositionCache();
	protected IFlexDocument fDocument;
	protected FlexDocumentPositionUpdater fUpdater = new FlexDocumentPositionUpdater(getDefaultCategory());
	protected DocumentChangeState fState;
	/**
	 * True from ABOUT_TO_UNDO or ABOUT_TO_REDO until UNDONE or REDONE arrives.
	 */
	private boolean fInCompoundOperation = false;
	
	/**
	 * Only the first document is taken; later calls do nothing until disconnectUpdater clears
	 * fDocument.
	 */
	public void connectUpdater(IDocument document)
	{
		if(fDocument == null)
		{
			fDocument = (IFlexDocument) document;
			DocumentUndoManagerRegistry.connect(fDocument);
			IDocumentUndoManager undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(fDocument);
			if(undoManager != null)
			{
				undoManager.addDocumentUndoListener(this);
			}
		}
	}
	
	public boolean isInCompoundOperation()
	{
		return fInCompoundOperation;
	}
	
	public void disconnectUpdater()
	{
		// The undo manager is fetched before the disconnect, so the listener can still be removed
		// from it afterwards.
		IDocumentUndoManager documentUndoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(fDocument);
		DocumentUndoManagerRegistry.disconnect(fDocument);
		if(documentUndoManager != null)
		{
			documentUndoManager.removeDocumentUndoListener(this);
		}
		
		fCache = null;
		fDocument = null;
	}
	
	public void documentUndoNotification(DocumentUndoEvent event)
	{
		// Event types are bit flags, so each kind is tested with a mask rather than with equality.
		if((event.getEventType() & DocumentUndoEvent.ABOUT_TO_UNDO) == DocumentUndoEvent.ABOUT_TO_UNDO ||
		   (event.getEventType() & DocumentUndoEvent.ABOUT_TO_REDO) == DocumentUndoEvent.ABOUT_TO_REDO)
		{
			// an undo or redo is about to start
			fInCompoundOperation = true;
		}
		else if((event.getEventType() & DocumentUndoEvent.UNDONE) == DocumentUndoEvent.UNDONE ||
			   (event.getEventType() & DocumentUndoEvent.REDONE) == DocumentUndoEvent.REDONE)
		{
			// an undo or redo has finished, so repartition the whole document
			fInCompoundOperation = false;
			
			// A missing category is ignored, and the full repartition still runs.
			try
			{
				((BasicFlexDocument)fDocument).removeAllPositions("__flex_partitioner");
			}
			catch (BadPositionCategoryException e)
			{
			}
			
			partition(0, fDocument.getLength());
			// The cache is refreshed only after partition has added the new positions, so lookups
			// see the new layout.
			buildLocalCache();
		}
	}
	
	/**
	 * If the default category is not registered, the error is logged and the previous array stays
	 * in the cache.
	 */
	protected void buildLocalCache()
	{
		try
		{
			fCache.setPositions(fDocument.getPositions(getDefaultCategory()));
		}
		catch (BadPositionCategoryException e)
		{
			EditorCore.log("Could not build local cache", e);
		}
	}
	
	/**
	 * Null or zero-length partitions are skipped; location and category errors are logged, not
	 * thrown.
	 */
	protected void addPosition(Partition current) throws Exception
	{
		try {
			if(current != null && current.length > 0) {
				fDocument.addPosition(getDefaultCategory(), current);
			}
		} catch (BadLocationException e) {
			EditorCore.log("Could not add partition", e);
		} catch (BadPositionCategoryException e) {
			EditorCore.log("Could not add partition", e);
		}
	}
	
	/**
	 * Uses the same filtering as addPosition but appends through BasicFlexDocument, so fDocument
	 * must be that type.
	 */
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
			EditorCore.log("Could not add partition", e);
		}
		catch (BadLocationException e)
		{
			EditorCore.log("Could not add partition", e);
		}
	}
	
	protected abstract Partition createGenericPosition(int index);
	
	protected boolean removePosition(Partition current)
	{
		try
		{
			((BasicFlexDocument) fDocument).removePosition(getDefaultCategory(), current);
			return true;
		}
		catch (BadPositionCategoryException e)
		{
			EditorCore.log("Could not remove partition", e);
		}
		return false;
	}
	
	protected boolean removePositions(int startIndex, int endIndex)
	{
		try
		{
			((BasicFlexDocument) fDocument).removePositions(getDefaultCategory(), startIndex, endIndex);
			return true;
		}
		catch (BadPositionCategoryException e)
		{
			EditorCore.log("Could not remove partitions", e);
		}
		return false;
	}
	
	/**
	 * Checks the document type and returns false for a plain IFlexDocument, where the other
	 * removal helpers would fail on their cast.
	 */
	protected boolean removePosition(int index)
	{
		if(fDocument instanceof BasicFlexDocument)
		{
			try {
				((BasicFlexDocument) fDocument).removePosition(getDefaultCategory(), index);
				return true;
			} catch (BadPositionCategoryException e) {
				EditorCore.log("Could not remove partition", e);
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
	
	public void setCache(Position[] cache)
	{
		fCache.setPositions(cache);
	}
	
	protected abstract String getDefaultCategory();
	
	/**
	 * Clears every partitioner position, then rescans the entire text from offset 0 with the
	 * subclass scanner; unreadable text gives an empty token list.
	 */
	protected List<? extends ICMToken> rebuild()
	{
		removeAllPositionsFromDocument();
		try
		{
			return getScanner().parseTokens(new StringReader(fDocument.get(0, fDocument.getLength())), fDocument, 0);
		}
		catch (BadLocationException e)
		{
			return new ArrayList(0);
		}
	}
	
	protected void removeAllPositionsFromDocument()
	{
		try
		{
			// A plain IDocument has no bulk removal, so positions are removed one by one from the
			// array fetched up front.
			if(!(fDocument instanceof BasicFlexDocument))
			{
				Position[] positions = fDocument.getPositions("__flex_partitioner");
				for(int i = 0; i < positions.length; i++)
				{
					fDocument.removePosition("__flex_partitioner", positions[i]);
				}
				return;
			}
			((BasicFlexDocument)fDocument).removeAllPositions("__flex_partitioner");
		}
		catch (BadPositionCategoryException e)
		{
			EditorCore.log("Could not remove partitions from document", e);
		}
	}
	
	protected abstract IPartitionScanner getScanner();
}
