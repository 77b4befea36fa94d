/*
 * Serves text from a caller's StringBuffer with no file behind it: edits change that same buffer
 * in place, the selection is only stored in two fields, getFile returns null, and restore and the
 * edit-batch calls do nothing.
 */
package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.mxmlmodel.ModelSnapshot;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/*
 * Text provider backed by a plain StringBuffer, with no file behind it.
 */
public class StringBufferTextProvider extends BaseTextProvider implements ISelectionQuery, ITextProvider
{
	public StringBufferTextProvider(StringBuffer stringBuffer, IProject project)
	{
		super("StringBufferTextProvider");
		this.stringBuffer = stringBuffer;
		this.project = project;
	}
		
	public String getText()
	{
		return stringBuffer.toString();
	}
	
	public void edit(int offset, int deleteLength, String text)
	{
		// Replaces the characters from offset up to offset + deleteLength; for example, offset 2,
		// deleteLength 3 and "X" turn "abcdefg" into "abXfg", and a deleteLength of 0 is a plain
		// insert.
		stringBuffer.replace(offset, offset + deleteLength, text);
	}
	
	public void restore(ModelSnapshot snapshot)
	{
	}

	public void setSelection(int offset, int length)
	{
		// Neither value is checked against the text length.
		selectionOffset = offset;
		selectionLength = length;
	}

	public String getSelectedText()
	{
		assert(false); // not supported by this provider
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
	
	@Override
	public IFile getFile()
	{
		return null;
	}

	@Override
	public IProject getProject()
	{
		return project;
	}

	private StringBuffer stringBuffer;
	private int selectionOffset;
	private int selectionLength;
	private IProject project;

	public void beginEditBatch( IDesignModel model )
	{

	}

	public void endEditBatch( IDesignModel model )
	{

	}
}
