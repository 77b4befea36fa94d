/*
 * Adapts the Eclipse partitioner interfaces to an IPartitionUpdater. Before each edit,
 * documentAboutToBeChanged records a DocumentChangeState and hands it to the updater; after the
 * edit, documentChanged2 asks the updater to repartition the whole document range. Content-type
 * and region queries are answered by PartitionerUtilities from the updater's position cache.
 * Partitioners form a tree: children are registered per content type, and a child without its own
 * updater or document borrows them from its parent.
 */
package com.adobe.flexide.editorcore.partitioner;

import com.adobe.flexbuilder.editors.derived.partitioner.PartitionerUtilities;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IDocumentPartitionerExtension;
import org.eclipse.jface.text.IDocumentPartitionerExtension2;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

public abstract class GenericLanguagePartitioner implements IDocumentPartitioner, IDocumentPartitionerExtension, IDocumentPartitionerExtension2
{
	protected DocumentChangeState fState;
	protected IPartitionUpdater fUpdater;
	protected IFlexDocument fDocument;

	public int getCacheSize()
	{
		Position[] cache = getCache();
		if(cache != null)
		{
			return cache.length;
		}
		return 0;
	}
	
	/**
	 * Set during construction through an abstract call that runs before subclass constructors, so
	 * getDefaultContentType must not rely on subclass fields.
	 */
	protected String fDefaultContentType = getDefaultContentType();
	protected Map<String, GenericLanguagePartitioner> fChildPartitioners = new HashMap<String, GenericLanguagePartitioner>();
	protected GenericLanguagePartitioner fParent;
	private DocumentRewriteSession fSession;
	
	public DocumentRewriteSession getActiveRewriteSession()
	{
		return fSession;
	}
	
	/**
	 * The session is only stored; stopRewriteSession clears it whatever session is passed in.
	 */
	public void startRewriteSession(DocumentRewriteSession session) throws IllegalStateException
	{
		fSession = session;
	}
	
	public void stopRewriteSession(DocumentRewriteSession session)
	{
		fSession = null;
	}
	
	/*
	 * Records the pending change so the updater can track it
	 */
	public void documentAboutToBeChanged(DocumentEvent e)
	{
		String text = e.fText != null ? e.fText : "";
		try
		{
			// For a pure insertion, the state records pre = current length minus text length, post
			// = current length, and the inserted text.
			if(text.length() > 0 && e.fLength == 0)
			{
				fState = new DocumentChangeState(e.fDocument.getLength() - text.length(), e.fDocument.getLength(), text);
			}
			else if(text.length() > 0 && e.fLength > 0)
			{
				// deleted then replaced
				fState = new DocumentChangeState(e.fDocument.getLength(), e.fDocument.getLength() - e.fLength, e.fDocument.get(e.fOffset, e.fLength));
				// Setting the new content is what makes isReplace true. Replacing 5 of 100
				// characters with "ab" records 100, 95, the 5 removed characters and "ab".
				fState.setNewContent(text);
			}
			else
			{
				// Deletions land here, and so do events with no text and zero length; those record
				// equal lengths and empty content, so isCharSwap reports true.
				fState = new DocumentChangeState(e.fDocument.getLength(), e.fDocument.getLength() - e.fLength, e.fDocument.get(e.fOffset, e.fLength));
			}
		}
		catch(BadLocationException blx)
		{
			// If the affected range cannot be read, a zero-length state is recorded so the updater
			// is still notified.
			fState = new DocumentChangeState(0, 0, "");
		}
		fUpdater.updateState(fState);
	}
	
	// returns true whenever repartitioning produced a region
	public boolean documentChanged(DocumentEvent event)
	{
		// documentChanged2 turns any exception into Region(0,0), not null, so this still returns
		// true in that case.
		IRegion region = documentChanged2(event);
		if(region != null)
		{
			return true;
		}
		return false;
	}
	
	public String getContentType(int offset)
	{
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
	 * Lookup goes to the own updater, then the parent, then an empty array, so a child partitioner
	 * shares its parent's partitions.
	 */
	public Position[] getCache()
	{
		if(fUpdater != null)
		{
			return fUpdater.getCache();
		}
		
		if(fParent != null)
		{
			return fParent.getCache();
		}
		
		return new Position[0];
	}
	
	public IDocument getDocument()
	{
		if(fDocument != null)
		{
			return fDocument;
		}
		
		if(fParent != null)
		{
			return fParent.getDocument();
		}
		
		return null;
	}
	
	public IRegion documentChanged2(DocumentEvent event)
	{
		IRegion region = null;
		
		try
		{
	        IDocument document = getDocument();
	        // The full range from 0 to the document length is passed on every change; any
	        // exception is logged and becomes an empty region.
	        region = fUpdater.repartition(event, 0, document != null ? document.getLength() : 0);
		}
		catch (Exception e)
		{
			EditorCore.log("Error in partitioner", e);
			region = new Region(0,0);
		}

		return region;
	}

    public String[] getManagingPositionCategories()
    {
        return new String[] { "__flex_partitioner" };
    }
	
	public String getContentType(int offset, boolean preferOpenPartitions)
	{
		return getPartition(offset, preferOpenPartitions).getType();
	}
	
	/**
	 * The open-partition preference is ignored, so both overloads return the same region.
	 */
	public ITypedRegion getPartition(int offset, boolean preferOpenPartitions)
	{
		return getPartition(offset);
	}
	
	public ITypedRegion[] computePartitioning(int offset, int length, boolean includeZeroLengthPartitions)
	{
		return PartitionerUtilities.computePartitioning(getDocument(), getCache(), fDefaultContentType, offset, length, includeZeroLengthPartitions);
	}
	
	/**
	 * There is no bounds check; i must be a valid index into the current cache.
	 */
	public ITypedRegion getPositionInCache(int i)
	{
		return (ITypedRegion)getCache()[i];
	}
	
	public int findPositionIndexInCache(int offset)
	{
		return PartitionerUtilities.findPositionIndexInCache(getCache(), offset);
	}
	
	protected abstract String getDefaultContentType();
	
	public boolean isHandledContentType(int type)
	{
		return fUpdater.isHandledContentType(type);
	}
	
	public IPartitionUpdater getUpdater()
	{
		return fUpdater;
	}
	
	/**
	 * Registering the same content type again replaces the earlier child.
	 */
	public void addChildPartitioner(String contentType, GenericLanguagePartitioner partitioner)
	{
		fChildPartitioners.put(contentType, partitioner);
	}
	
	/**
	 * Returns null when no child is registered for the type.
	 */
	public GenericLanguagePartitioner getChildHandler(String contentType)
	{
		Object object = fChildPartitioners.get(contentType);
		if(object instanceof GenericLanguagePartitioner)
		{
			return (GenericLanguagePartitioner)object;
		}
		
		return null;
	}
	
	public void setParentPartitioner(GenericLanguagePartitioner part)
	{
		fParent = part;	
	}
}
