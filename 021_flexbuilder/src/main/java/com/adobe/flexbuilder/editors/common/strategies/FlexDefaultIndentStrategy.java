package com.adobe.flexbuilder.editors.common.strategies;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IAutoIndentStrategy;
import org.eclipse.jface.text.IDocument;

/**
 * Class to handle indentation and spacing.
 * 
 * When a new line is entered in the code this will handle the
 * default processing: the new line keeps the leading whitespace
 * of the current line.
 * 
 */
public class FlexDefaultIndentStrategy implements
		IAutoEditStrategy, IAutoIndentStrategy
{

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.IAutoEditStrategy#customizeDocumentCommand(org.eclipse.jface.text.IDocument, org.eclipse.jface.text.DocumentCommand)
	 */
	public void customizeDocumentCommand(IDocument document, DocumentCommand command) 
	{		
		try 
		{
			// Only a pure line break with nothing being replaced is handled; pasted multi-line
			// text and overwrites pass through unchanged.
			if (WhitespaceUtility.isEndOfLine(document,command.text,command.length))
			{
				command.text = processIndentAfterNewLine(document,command);		
			}
		}
		catch (BadLocationException e)
		{
		}	
	}

	/**
	 * @param command Document command (data) handles info on location of operation and offset of cursor
	 * @return the command text followed by the leading whitespace of the current line
	 * @throws BadLocationException
	 */
	protected String processIndentAfterNewLine(IDocument document, DocumentCommand command) throws BadLocationException 
	{
		// The delimiter the user typed is kept first, so the copied whitespace lands at the start
		// of the new line.
		String retVal = command.text;
	
		// Only whitespace left of the caret is copied, so breaking a line inside its indentation
		// keeps just that part.
		retVal += WhitespaceUtility.getLineWhitespace(document,command.offset);
		return retVal;
	}

}
