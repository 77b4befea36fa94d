package com.adobe.flexbuilder.editors.common.document;

import com.adobe.flexbuilder.editors.common.editor.AbstractFlexDocumentProvider;
import com.adobe.flexbuilder.editors.common.partitioner.Partition;
import com.adobe.flexbuilder.editors.derived.document.DerivedFlexDocument;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.Position;

/**
 * Basic flex document - whenever you create a BasicFlexDocument
 * The requirements are to have a file and the strings saved into it
 * The IFlexDocument interface provides a superset of behaviors around whether this file exists or not 
 * and provides a ref count behavior
 * 
 */
public class BasicFlexDocument extends DerivedFlexDocument implements IFlexDocument
{
	private IFile fFile = null;
	protected int fRefCount = 0;
	
	
	/**
	 * BasicFlexDocument Constructor
	 */
	public BasicFlexDocument()
	{
		super();
	}

	/**
	 * BasicFlexDocument
	 * @param aInitialContent - initial content for the document
	 */
	public BasicFlexDocument(String aInitialContent)
	{
		super(aInitialContent);
	}

	/**
	 * set IFile    
	 * @param aFile    
	 */
	public void setIFile( IFile aFile )
	{
		fFile = aFile;
	}
	
	/**
	 * get IFile     
	 * @return IFile
	 */
	public IFile getIFile()
	{
		return fFile;
	}
	
	/**
	 * is this file a standard IDocument vs an associated file
	 * @return true if not associated to a file
	 */
	public boolean isExternalFile()
	{
		// A null file is what marks the document as external, so this depends only on whether
		// setIFile was ever given a non-null file.
		if ( fFile == null )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Add a reference
	 * (non-Javadoc)
	 * @param aProvider - the document provider
	 * @throws Exception e
	 * @see com.adobe.flexbuilder.editors.common.document.IFlexDocument#reference(com.adobe.flexbuilder.editors.common.editor.AbstractFlexDocumentProvider)
	 */
	public void reference(AbstractFlexDocumentProvider aProvider) throws Exception
	{
		// The count only moves for a provider that currently holds this document; any other
		// provider gets a plain Exception and the count stays as it was.
		if( aProvider.containsDocument(this))
		{	
			fRefCount++;
		} else {
			throw(new Exception());
		}
	}

	/**
	 * Remove a reference
	 * (non-Javadoc)
	 * @param aProvider - the document provider
	 * @throws Exception e
	 * @see com.adobe.flexbuilder.editors.common.document.IFlexDocument#dereference(com.adobe.flexbuilder.editors.common.editor.AbstractFlexDocumentProvider)
	 */
	public void dereference(AbstractFlexDocumentProvider aProvider) throws Exception
	{
		if( aProvider.containsDocument(this))
		{	
			// Nothing here stops the count from going below zero, so each dereference has to pair
			// with an earlier reference from a connected provider.
			fRefCount--;
		} else {
			throw(new Exception());
		}
	}

	/**
	 * Get the reference count
	 * (non-Javadoc)
	 * @return the reference count
	 * @see com.adobe.flexbuilder.editors.common.document.IFlexDocument#getReferenceCount()
	 */
	public int getReferenceCount()
	{
		return fRefCount;
	}

	/**
	 * Adds a position to the end of the list so that the code does not do a partition search
	 * Note: user will compute the proper position
	 * @param category - category to add to
	 * @param position - position value
	 * @throws BadPositionCategoryException bpce
	 * @throws BadLocationException ble
	 */
	public void addPositionAtEnd(String category, Position position) throws BadPositionCategoryException, BadLocationException {
				
		// Defaults to merging with the previous partition when both have the same type.
		addPositionAtEnd(category, position, true);
	}

	/**
	 * Adds a position to the end of the list so that the code does not do a partition search
	 * Note: user will compute the proper position
	 * @param category  category to add to
	 * @param position  position value
	 * @param combine boolean
	 * @throws BadPositionCategoryException bpce
	 * @throws BadLocationException ble
	 */
	public void addPositionAtEnd(String category, Position position, boolean combine) throws BadPositionCategoryException, BadLocationException {
		
		// the position passed must be within the document (not outside)
		if( position.offset < 0 || position.length < 0 || position.offset + position.length > getLength())
		{
			throw new BadLocationException();
		}
		
		List list = (List)fPositions.get(category);

		if (list == null)
		{
			throw new BadPositionCategoryException();
		}
		
		// The index is the list size, so the position is appended with no search; the caller is
		// responsible for the list staying sorted by offset.
		addPositonInternal(category, position, list.size(), list, combine);
	}

	/**
	 * add safe position
	 * @param category  category to add
	 * @param position  position value
	 * @throws BadPositionCategoryException bpce
	 * @throws PositionOverlapException poe
	 * @throws BadLocationException ble
	 */
	public void addSafePosition(String category, Position position) throws BadPositionCategoryException, PositionOverlapException, BadLocationException
	{
		// the position passed must be within the document (not outside)
		if( position.offset < 0 || position.length < 0 || position.offset + position.length > getLength())
		{
			throw new BadLocationException();
		}
		
		if (category == null)
		{
			throw new BadPositionCategoryException();
		}

		List list = (List)fPositions.get(category);

		if (list == null)
		{
			throw new BadPositionCategoryException();
		}
		

		// The insert index comes from the start offset, so only the previous and next neighbours
		// can overlap and need checking.
		int insertIndex = computeIndexInPositionList(list, position.offset);
		
		int prevIndex = insertIndex-1;
		
		// check for isIntersection with prev position
		if(prevIndex >= 0)
		{
			Position prevPos = (Position)list.get(prevIndex);
			
			// Touching ranges are allowed: a previous range at 0 with length 5 ends at 5, so a new
			// position at offset 5 passes and one at offset 4 throws.
			if(position.offset < (prevPos.offset + prevPos.length))
			{
				throw new PositionOverlapException();
			}
		}
		// check for isIntersection with next position
		if(insertIndex < list.size() )
		{
			Position nextPos = (Position)list.get(insertIndex);
			
			// The same end-exclusive rule applies: a new range at 5 with length 3 ends at 8, so a
			// next position starting at 8 is allowed.
			if(nextPos != null && nextPos.offset < (position.length + position.offset))
			{
				throw new PositionOverlapException();
			}
		}
	
		// The partition index is set before the insert, so it equals the position's slot in the
		// list at that moment; later positions in the list are not renumbered.
		if (position instanceof Partition)
			((Partition)position).setPartitionIndex(insertIndex);
		
		list.add(insertIndex, position);
	}
											  
	/**
	 * add position internal
	 * @param category  category to add to
	 * @param position  position
	 * @param index integer value
	 * @param list list
	 * @throws BadPositionCategoryException bpce
	 * @param combine boolean
	 */
	private void addPositonInternal(String category, Position position, int index, List list, boolean combine) throws BadPositionCategoryException
	{
		if(index > 0)
		{
			// This reads the previous entry through getPositions, so it must line up with the list
			// passed in, which holds as long as both come from the same category.
			Position prevPos = getPositions(category)[index-1];
			
			if((prevPos instanceof Partition) && (position instanceof Partition))
			{
				if (combine && (((Partition)prevPos).getTypeID() == ((Partition)position).getTypeID()))
				{
					// Merging happens only when the new position starts at or after the end of the
					// previous one; the previous range is stretched to cover any gap. For example,
					// previous 0/5 and new 7/3 merge into 0/10, and the new position is never
					// added.
					if(prevPos.offset + prevPos.length <= position.offset)
					{
						prevPos.length=(position.offset + position.length) - prevPos.offset;
						return;
					}
				}
			}
		}
		
		if (position instanceof Partition)
			((Partition)position).setPartitionIndex(index);
		list.add(index, position);
	}
	
	/**
	 * add position
	 *  
	 * @param category category
	 * @param position  position
	 * @throws BadLocationException ble
	 * @throws BadPositionCategoryException bpce
	 */
	public void addPosition(String category, Position position) throws BadLocationException, BadPositionCategoryException
	{
		// the position passed must be within the document (not outside)
		if( position.offset < 0 || position.length < 0 || position.offset + position.length > getLength())
		{
			throw new BadLocationException();
		}
		
		if (category == null)
		{
			throw new BadPositionCategoryException();
		}

		List list = (List)fPositions.get(category);

		if (list == null)
		{
			throw new BadPositionCategoryException();
		}

		// Unlike addSafePosition, overlaps are not checked here; the position only goes in at its
		// sorted slot by offset.
		int index = computeIndexInPositionList(list, position.offset);
		
		if (position instanceof Partition)
			((Partition)position).setPartitionIndex(index);
		list.add(index, position);
	}
	
	/**
	 * remove a position
	 * @param category  string
	 * @param index integer
	 * @throws BadPositionCategoryException bpce
	 */
	public void removePosition(String category, int index) throws BadPositionCategoryException {
		
		List c = (List)fPositions.get(category);
		if (c == null)
		{
			throw new BadPositionCategoryException();
		}
		// Removal is by list index rather than by position, so an index out of range fails with
		// the list's own exception.
		c.remove(index);
	}

	/**
	 * remove all positions
	 * @param category string
	 * @throws BadPositionCategoryException bpce
	 */
	public void removeAllPositions(String category) throws BadPositionCategoryException {
		
		List c = (List)fPositions.get(category);
		if (c == null)
		{
			throw new BadPositionCategoryException();
		}
		c.clear();
	}
}
