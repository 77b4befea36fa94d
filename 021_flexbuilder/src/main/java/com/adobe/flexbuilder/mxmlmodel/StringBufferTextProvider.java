/*
 * A text provider over a StringBuffer. Edits change that buffer in place, and the selection is
 * just recorded. Batch hooks and restore do nothing, and there is no backing file.
 */
package com.adobe.flexbuilder.mxmlmodel;

import org.eclipse.core.resources.IFile;

public class StringBufferTextProvider
	extends BaseTextProvider
	implements ISelectionQuery, ITextProvider
{
	public StringBufferTextProvider( StringBuffer stringBuffer )
	{
		super( "StringBufferTextProvider" );
		this.stringBuffer = stringBuffer;
	}
	
	public String getText()
	{
		return stringBuffer.toString();
	}
	
	/**
	 * Replaces deleteLength characters at offset; a length of 0 inserts.
	 */
	public void edit( int offset, int deleteLength, String text )
	{
		stringBuffer.replace( offset, offset + deleteLength, text );
	}

	public void setSelection(int offset, int length)
	{
		selectionOffset = offset;
		selectionLength = length;
	}
	
	public IFile getFile() {
		return null;
	}
	
	public void beginEditBatch( IMXMLModel model )
	{
	}
	
	public void endEditBatch( IMXMLModel model )
	{
	}
	
	public String getSelectedText()
	{
		assert false;
		return null;
	}
	
	public int getSelectionOffset()
	{
		return selectionOffset;
	}
	
	public int getSelectionLength()
	{
		return selectionLength;
	}

	public void restore( ModelSnapshot snapshot )
	{
	}

	private StringBuffer stringBuffer;
	private int selectionOffset;
	private int selectionLength;
}
