package com.adobe.flexbuilder.editors.common.inserters;

import com.adobe.flexbuilder.editors.common.strategies.WhitespaceUtility;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * Ensures that the close brace is aligned with the opening part of the block it closes. This
 * class must be subclassed for each language/brace-type combination.
 */
public abstract class AbstractCloseBraceBalancer implements IAutoInserter
{
	/**
	 * Sentinel returned by getStartOffset when no opening of the block can be found; run then
	 * gives up and returns null.
	 */
	public static final int NOT_DETERMINED = -1;

	/**
	 * Called by the trigger process to determine if the trigger has met the requirements to trigger the
	 * backward alignment of the closing brace of a block.
	 *  
	 * @param document The current document
	 * @param endOffset The end point in the document to be inspected
	 * @param character The trigger character that provoked the inserter call
	 * 
	 * @return <code>true</code> if the requirements are met to shift the close brace, <code>false</code> otherwise.
	 */
	protected abstract boolean canShift(IDocument document, int endOffset, char character);

	/**
	 * Called by the trigger process to determine where the opening of this block is. This will
	 * likely include searching backward for a <code>block</code> statement, etc.
	 * 
	 * @param document The current document
	 * @param endOffset The end point of block
	 * @param character The trigger character that provoked the inserter call
	 * 
	 * @return The offset where the opening portion of this block is
	 */
	protected abstract int getStartOffset(IDocument document, int endOffset, char character);

	public IAutoInsertData run(IDocument document, int endOffset, char character)
	{
		if(canShift(document, endOffset, character) == true)
		{
			// Get the range of the start of the block
			int startOffset = getStartOffset(document, endOffset, character);

			// This means we don't really know what we're aligning against
			if(startOffset == NOT_DETERMINED)
			{
				return null;
			}

			// Make sure we are aligning a close brace that is alone on its line
			try
			{
				// Get the whitespace at the start
				String startWhitespace = WhitespaceUtility.getLineWhitespace(document, startOffset);

				// Get the whitespace of the end
				IRegion endLineInfo = document.getLineInformationOfOffset(endOffset);
				String endWhitespace = WhitespaceUtility.getLineWhitespace(document, endOffset);

				// Is the line blank up to the close brace?
				if(endWhitespace.length() == endOffset - endLineInfo.getOffset())
				{
					AutoInsertData data = new AutoInsertData();
					
					// Difference in indentation between the close brace line and the opening line,
					// e.g. end indent 8 and start indent 4 gives delta 4.
					int delta = endWhitespace.length() - startWhitespace.length();
					
					// Is the whitespace of the end line less than the whitespace of the start line?
					if(delta < 0)
					{
						// When the brace line is indented less than the opening line, the whole
						// line is rebuilt as the start indent, the brace, and whatever followed
						// the brace, trimmed.
						data.setText
						(
							new StringBuffer().
							append(startWhitespace).
							append("}").
							append(document.get(endLineInfo.getOffset(), endLineInfo.getLength()).substring(endWhitespace.length() + 1).trim()).
							toString()
						);
						data.setReplaceLength(endLineInfo.getLength());
						data.setOffset(endLineInfo.getOffset());
						// Cursor goes just after the rebuilt brace: line start plus start indent
						// plus one for the brace.
						data.setCursorOffset(endLineInfo.getOffset() + startWhitespace.length() + 1);
					}
					else
					{
						// Deletes the surplus indentation just before the brace, so the brace
						// lands at the start indent; delta 0 makes this a zero-length, empty
						// replacement.
						data.setReplaceLength(delta);
						data.setText("");
						data.setOffset(endLineInfo.getOffset() + startWhitespace.length());
						data.setCursorOffset(data.getOffset() + 1);
					}
					
					
					return data;
				}
			}
			catch (BadLocationException exception)
			{
			}
		}

		// Reached when canShift fails, when the brace has non-whitespace before it on its line, or
		// when an offset is out of range.
		return null;
	}

	public char[] getTriggerCharacters()
	{
		return new char[] {'}'};
	}
}
