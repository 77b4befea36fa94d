package com.adobe.flexbuilder.editors.common.inserters;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Defines the operations available for the data used at insertion time.
 */
public interface IAutoInsertData extends IAdaptable
{
	/**
	 * Get the text that will be inserted into the document.
	 * 
	 * @return the inserted string text
	 */
	public String getText();

	/**
	 * Get the position in the document where the cursor should be placed after the inserted string has
	 * been added.
	 * 
	 * @return the offset in the document where the cursor will be positioned after insertion
	 */
	public int getCursorOffset();
	
	/**
	 * Tells whether getCursorOffset holds a real position; callers should check this before moving
	 * the cursor.
	 */
	public boolean hasCursorOffset();
	
	/**
	 * Get the location in the document where this operation will take place.
	 * 
	 * @return offset in the document
	 */
	public int getOffset();
	
	/**
	 * Get the length of the region in the document that will be replaced.
	 * 
	 * @return region length
	 */
	public int getReplaceLength();
}
