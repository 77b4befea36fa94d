package com.adobe.flexbuilder.editors.common.strategies;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;

/**
 * Collection of common functions to handle preparing whitespace
 * for code editing. 
 */
public class WhitespaceUtility
{	
	
	public static int findEndOfWhitespace(IDocument document, int offset, int end) throws BadLocationException
	{
		return findEndOfWhitespace(document, offset,end,true);
	}

	static public int findEndOfWhitespace(IDocument document, int offset, int end, boolean includesTabs) throws BadLocationException
	{
		while (offset < end)
		{
			// Only spaces, and tabs when includesTabs is set, count as whitespace here; other
			// blank characters stop the scan.
			char curr= document.getChar(offset);
			switch (curr)
			{
				case '\t':
					if (!includesTabs)
					{
						return offset;
					}
					// fall through
				case ' ':
					break;
				default:
					return offset;
			}
			offset++;
		}
		// If the whole range is blank, the limit itself is returned.
		return end;
	}

	static public int findEndOfWhitespaceReverse(IDocument document, int offset, int end) throws BadLocationException
	{
		// The character at the limit is never examined, so a non-blank character there is not
		// reported; the result is then just the limit.
		while (offset > end)
		{
			char curr= document.getChar(offset);
			if (!Character.isWhitespace(curr))
			{
				return offset;
			}
			offset--;
		}
		return end;
	}

	/**
	 * Get all whitespace on the left side up to the offset point
	 */
	public static String getLineWhitespace(IDocument document, int offset) throws BadLocationException
	{
		// An empty document or a negative offset gives an empty string.
		if (offset >= 0 && 0 != document.getLength())
		{
			int lineOffset = offset;
			if (offset == document.getLength())
			{
				// At the document end there is no character to look up, so the last character's
				// line is used.
				lineOffset--;
			}
			
			// grab the current line information
			IRegion lineInfo = document.getLineInformationOfOffset(lineOffset);		
		 	int	startPos = lineInfo.getOffset();
 			int whitespaceOffset = WhitespaceUtility.findEndOfWhitespace(document, startPos, offset);			
			StringBuffer whitespaceBuffer = new StringBuffer();
			if (whitespaceOffset > startPos)
			{
				whitespaceBuffer.append( document.get(startPos, whitespaceOffset - startPos) );
			}
			return whitespaceBuffer.toString();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Check if we are at the end of the line.
	 * @param document Document being modified
	 * @param commandText Text currently being added to the document
	 * @param commandLength Length of the text (via command)
	 * @return true if the added text ends with a line delimiter and holds no other line break
	 */
	public static boolean isEndOfLine(IDocument document, String commandText,
			int commandLength)
	{
		boolean check = commandText!=null && commandLength == 0 &&
		  		TextUtilities.endsWith(document.getLegalLineDelimiters(), commandText)!=-1;
		if (check)
		{		
			//check to make sure the newline text is just by itself
			final int n = -1;
			final String[] endOfLineDelimiters = document.getLegalLineDelimiters();
			boolean equalsFlag =  TextUtilities.equals(endOfLineDelimiters, commandText) != n;	
			if (!equalsFlag)
			{	
				for (int i = 0; i < endOfLineDelimiters.length; i++)
				{
					// Each delimiter is used as a regular expression; more than one piece means a
					// line break with other text, which is refused.
					String[] commandSplit =  commandText.split(endOfLineDelimiters[i]);
					if (commandSplit.length > 1)
					{
						return false;
					}
				}
			}
		}	
		return check;
	}

}
