package com.adobe.flexbuilder.editors.actionscript.asdoc;

/**
 * @exclude
 * Data that's passed back from generating an ASDoc stub.  This
 * includes the text to be inserted, as well as the offset of where
 * the cursor should end up after the text is inserted.
 * 
 *
 */
public class ASDocInsertionData
{
	/**
	 * The text of the comment to be inserted.
	 */
	public String text;
	
	/**
	 * The offset of where the cursor should be placed.
	 */
	public int offset;
}
