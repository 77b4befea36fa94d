package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.Range;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;

/**
 * Edits MXML source text for model changes. Each edit goes through the model's doTextEdit, which
 * moves the offsets of every item in the document.
 */
class MXMLWriter
{
    MXMLWriter(MXMLModel model)
    {
        m_model = model;
    }

    private String getDocumentText()
    {
        return m_model.getTextProvider().getText();
    }

    private String getNewline()
    {
        return m_model.getTextProvider().getDefaultLineDelimiter();
    }

    /**
     * Remove text for a range of text that was determined to be on one or more
     * complete lines and this text is a full document fragment with one or more
     * (sibling) XML elements as well as whitespace, comments, etc. that
     * appear anywhere after (and at the same level as) these element tags.
     */
    public void removeRange(Range range)
    {
        // An empty range leaves the text as it is, so no edit is made.
        if ( range.isEmpty() )
            return;

        String documentText = getDocumentText();

        // If any non-whitespace precedes the range to be deleted, then the
        // range is to be deleted starting from the first character on its line.
        int start = TextFunctions.findFirstCharOfLineBackwards(range.getFirst() - 1, documentText);

        // All characters that aren't whitespace on the line at the end of the range
        // (should be comment) must also be deleted.
        int end = TextFunctions.findLastCharOfLine(range.getLast() + 1, documentText);

        // Also delete all blank lines following the range's last line -- but be
        // careful; this only happens if all the following lines are blank.
        end = TextFunctions.findLastCharOfFollowingBlankLines(end + 1, documentText);

        // Also delete all blank lines preceding the range's first line -- but be
        // careful; this only happens if all the preceding lines are blank.
        start = TextFunctions.findFirstCharOfPrecedingBlankLines(start - 1, documentText);

        // Start and end are inclusive offsets, so 1 is added. For example, start 10 and end 14
        // remove 5 characters.
        int length = end - start + 1;

        m_model.doTextEdit(start, length, "");
    }

    /**
     * Remove the text of the element together with the whitespace around it
     * on its lines.  The model's offsets are adjusted by the text edit.
     */
    public void removeElementText(Tag element)
    {
        int start;
        int length;

        // A top-level element is removed exactly, with no whitespace or blank lines trimmed around
        // it.
        if (element.getParent() == null)
        {
            // If we don't have a parent we must be a top level element so
            // the range to delete is simply our own text.
            start = element.getOpenLtPos();
            length = element.getCloseGtPos() - start + 1;
        }
        else
        {
            String documentText = getDocumentText();

            // Delete the whitespace that precedes our own text on our first line.
            start = TextFunctions.findFirstCharOfLineBackwards(element.getOpenLtPos() - 1, documentText);

            // Delete the rest of our last line as well.
            int end = TextFunctions.findLastCharOfLine(element.getCloseGtPos() + 1, documentText);

            // Also delete all blank lines following (for a first child) or
            // preceding (otherwise) the removed lines.
            assert element.wasFirstChild >= 0;
            // Only one side's blank lines are taken. A first child drops the blank lines after it;
            // any other child drops those before it. This keeps the spacing between the remaining
            // siblings.
            if (element.wasFirstChild == 1)
                end = TextFunctions.findLastCharOfFollowingBlankLines(end + 1, documentText);
            else
                start = TextFunctions.findFirstCharOfPrecedingBlankLines(start - 1, documentText);

            length = end - start + 1;
        }

        // Reset to -1 so that a later removal trips the assert above unless wasFirstChild is set
        // again.
        element.wasFirstChild = -1;
        // The flag is restored in finally so that the element's earlier state holds even if the
        // edit throws.
        boolean prev = element.getUnderConstruction();
        element.setUnderConstruction(true);
        try
        {
            m_model.doTextEdit(start, length, "");      // this will adjust all offsets in the document
        }
        finally
        {
            element.setUnderConstruction(prev);
        }
    }

    /**
     * Determine how many newlines precede the start of the selected text as
     * well as the leading text (whitespace) on that line that precedes the
     * start of the text selection.
     */
    public DesignModelSelection.TextSelectionInfo calcSelectionTextInfo(DesignModelSelection mxmlSelection,
                                                   TextSelection textSelection)
    {
        if (!mxmlSelection.isInsertionPoint())
        {
            // Not an insertion point: only the selected text offsets are needed.
            return new DesignModelSelection.TextSelectionInfo(textSelection.getOffset(),
                                         textSelection.getLength(),
                                         m_model.getTextProvider().getText().length());
        }

        // It's an insertion point selection so we have to do more work.
        MXMLItem item = (MXMLItem)mxmlSelection.getInsertionPointItem();

        // Determine the offset where the selected item ends or starts.
        int pos;
        if (mxmlSelection.getInsertionPointAfter())
            pos = item.getEndIndex();
        else
            pos = ((Tag)item).getOpenGtPos() + 1;

        // The insertion point must lie at or before the caret. Otherwise substring below throws.
        assert(textSelection.getOffset() >= pos);

        // Get the text between the item and where the text selection starts.
        String inBetween = getDocumentText().substring(pos, textSelection.getOffset());

        // Take the leading whitespace of that region.
        Matcher matcher = Pattern.compile("\\s*").matcher(inBetween);
        // The pattern "\s*" matches an empty string too, so find() is always true here and the
        // null return below is never reached.
        if (matcher.find())
        {
            String str = matcher.group();

            // Now find any leading text on the very last line (if none then
            // it's just a series of CR/LF).
            matcher = Pattern.compile("([^\\n\\r]+)$").matcher(str);
            String elementLeadingText;
            if (matcher.find())
                elementLeadingText = matcher.group();
            else
                elementLeadingText = null;

            return new DesignModelSelection.TextSelectionInfo(TextFunctions.countNewLines(str),
                                         elementLeadingText,
                                         textSelection.getOffset(),
                                         textSelection.getLength(),
                                         m_model.getTextProvider().getText().length());
        }

        return null;
    }

    /**
     * Records, for one line in its original position, the total character shift of that line and
     * all the lines before it.
     */
    private class CumulativeEditInfo
    {
    	int origOffset;
    	int cumulativeCharDelta;
    	CumulativeEditInfo(int origOffset, int cumulativeCharDelta)
    	{
    		this.origOffset = origOffset;
    		this.cumulativeCharDelta = cumulativeCharDelta;
    	}
    }

    /**
     * Entries must be added in order of ascending origOffset, one per line. The lookup below
     * relies on that order.
     */
    private class CumulativeEditsTracker
    {
    	ArrayList<CumulativeEditInfo> allInfo = new ArrayList<CumulativeEditInfo>();

    	void addEditInfo(int origOffset, int cumulativeCharDelta)
    	{
    		allInfo.add(new CumulativeEditInfo(origOffset, cumulativeCharDelta));
    	}

    	int getCurrentCumulativeDelta()
    	{
    		if (allInfo.size() == 0)
    			return 0;

    		return allInfo.get(allInfo.size() - 1).cumulativeCharDelta;
    	}

    	/**
    	 * Finds the line whose start offset is at or before the given offset and returns that
    	 * line's cumulative delta. Offsets past the last line start use the last entry. This
    	 * throws if nothing has been recorded.
    	 */
    	int getCumulativeCharDeltaForLineContainingOffset(int offset)
    	{
    		for (int i = 0; i < allInfo.size() - 1; i++)
    		{
    			int thisInfoOffset = allInfo.get(i).origOffset;
    			int nextInfoOffset = allInfo.get(i + 1).origOffset;

    			if (offset >= thisInfoOffset && offset < nextInfoOffset)
    			{
    				return allInfo.get(i).cumulativeCharDelta;
    			}
    		}

    		// Lines starting at 0, 10 and 20 with deltas 2, 6 and 6 map offset 15 to 6 and offset
    		// 25 to 6.
    		return allInfo.get(allInfo.size() - 1).cumulativeCharDelta;
    	}
    }

    /**
     * For every model item under the given element, update its line and char
     * offset to take into account changes that have already occurred in its
     * preceding lines because of leading-whitespace shifting (similar idea to
     * Tag.fixupOffsets).
     */
    private void shiftLeadingWhitespaceAndAdjustOffsets(final Tag element, Document elementDoc,
    												    int oldAnchorColumn, int newAnchorColumn)
            throws BadLocationException
    {
        StringBuilder newElementText = new StringBuilder();
    	final CumulativeEditsTracker editTracker = new CumulativeEditsTracker();
        int numberOfLines = elementDoc.getNumberOfLines();
        for (int i = 0; i < numberOfLines; i++)
        {
            IRegion lineInfo = elementDoc.getLineInformation(i);
            String line = elementDoc.get(lineInfo.getOffset(), lineInfo.getLength());
            String newline = elementDoc.getLineDelimiter(i);

            String oldWhitespace = TextFunctions.getLeadingWhitespace(line);
            int oldCol = TextFunctions.convertWhitespaceToColumn(oldWhitespace);
            // Example: with old anchor 8 and new anchor 4, a line at column 12 goes to column 8.
            int newCol = oldCol - oldAnchorColumn + newAnchorColumn;
            if (newCol < 0)
            	newCol = 0; // unexpected

            String newWhitespace = TextFunctions.convertColumnToWhitespace(newCol);
            int charDelta = newWhitespace.length() - oldWhitespace.length();
            // The delta includes this line's own whitespace change. That is right because every
            // item offset on the line comes after its leading whitespace.
            int cumDelta = editTracker.getCurrentCumulativeDelta() + charDelta;
            editTracker.addEditInfo(lineInfo.getOffset(), cumDelta);

            newElementText.append(newWhitespace);
            newElementText.append(line.substring(oldWhitespace.length()));
            if (newline != null) // the last line may have no delimiter
            {
                newElementText.append(newline);
            }
        }

        final String newElementTextString = newElementText.toString();
        element.visitNonAttributes(new IMXMLItem.IDesignModelPreVisitor()
		    			{
            				@Override
							public void preVisit(IDesignItem item)
        					{
        						if (item instanceof Tag)
        						{
        							Tag tag = (Tag)item;
        							int openLtPos = tag.getOpenLtPos();
        							tag.setOpenLtPos(openLtPos + editTracker.getCumulativeCharDeltaForLineContainingOffset(openLtPos));
        							int openGtPos = tag.getOpenGtPos();
        							tag.setOpenGtPos(openGtPos + editTracker.getCumulativeCharDeltaForLineContainingOffset(openGtPos));
        							int closeLtPos = tag.getCloseLtPos();
        							tag.setCloseLtPos(closeLtPos + editTracker.getCumulativeCharDeltaForLineContainingOffset(closeLtPos));
        							int closeGtPos = tag.getCloseGtPos();
        							tag.setCloseGtPos(closeGtPos + editTracker.getCumulativeCharDeltaForLineContainingOffset(closeGtPos));
        						}
        						else if (item instanceof MixedContentString)
        						{
        							MixedContentString mcs = (MixedContentString)item;
        							int offset = mcs.getOffset();
        							mcs.setOffset(offset + editTracker.getCumulativeCharDeltaForLineContainingOffset(offset));
        							int endOffset = mcs.getEndIndex();
        							// The end index is set with the new text, which differs from
        							// the plain setters used for the other offsets.
        							mcs.setEndIndex(endOffset + editTracker.getCumulativeCharDeltaForLineContainingOffset(endOffset),
        											newElementTextString);
        						}
        					}
		    			});

        // elementDoc is replaced only after the offsets are fixed. The visitor reads the old line
        // offsets through the tracker.
        elementDoc.set(newElementTextString);
    }

    /**
     * Add the given element text as a child of its parent tag, reindented
     * to one level below the parent, or as a top-level fragment at the
     * given insert position.
     */
    public void addElementText(Tag element, String elementText, int insertPosition)
    {
        assert(!element.getHasText());

        Tag parent = element.getParentTag();
        // A negative insertPosition means the element is inserted as a child of its parent.
        // Otherwise it is a top-level fragment.
        if (parent != null && insertPosition < 0)
        {
            // Make sure the parent has a close tag so the element can be inserted as its child.
            // This can do a doTextEdit.
            if (!parent.hasOpenAndClose())
                openEmptyTag(parent);

            try
            {
            	int indentSize = FlexProjectCore.getDefault().getEffectiveIndentSize();
	
	            //----------------------------------------------
	            // Use the indentation of the parent's open tag and the original
	            // indentation of the content of the to-be-inserted element text,
	            // then do whatever shifting is needed of whitespace throughout
	            // the new text.
	            //----------------------------------------------
	
	            int parentCol = TextFunctions.getColumnForOffset(getDocumentText(), parent.getOpenLtPos());
	            // The element's offsets here must be relative to elementText, not to the model
	            // document.
	            int oldAnchorCol = TextFunctions.getColumnForOffset(elementText, element.getOpenLtPos());
	            int newAnchorCol = parentCol + indentSize;
	
	            int naiveInsertionOffset;
	            // The new element goes right after the previous sibling's close tag, or right
	            // after the parent's open tag if it has no earlier sibling.
	            Tag prevSiblingXMLTag = element.getPrevSiblingTagLexical();
	            if (prevSiblingXMLTag != null)
	                naiveInsertionOffset = prevSiblingXMLTag.getCloseGtPos() + 1;
	            else
	                naiveInsertionOffset = parent.getOpenGtPos() + 1;
	
	            // Attach some useful helpers for doing line-oriented stuff.
	            Document elementDoc = new Document(elementText);
	            // A snapshot taken after openEmptyTag, so its offsets match the current model
	            // text.
	            Document modelDoc = new Document(m_model.getTextProvider().getText());
	
	            // Remove the blank lines at the start of elementDoc.
	            removeLeadingBlankLinesFromElementDocument(element, elementDoc);
	            
	            //----------------------------------------------
	            // Find the insertion offset and the prefix and suffix
	            // text needed around the new element text.
	            //----------------------------------------------
	
	            int insertOffset = naiveInsertionOffset;
	            String prefix = "";
	            String suffix = "";
	
	            int lineOfOAPT = modelDoc.getLineOfOffset(naiveInsertionOffset);
	
	            // If there is real text after the naive insertion point on its
	            // line, start the new text on a new line and put a newline
	            // plus indentation after it.
	
	            if (!TextFunctions.isOnlyWhitespaceFromOffsetToEndOfLine(modelDoc, naiveInsertionOffset))
	            {
	                prefix = getNewline();
	
	                // Bump insertOffset up to the next non-ws char.
	                insertOffset = naiveInsertionOffset;
	                // Only spaces and tabs are skipped. The check above found non-whitespace on
	                // this line, so the loop stops before the end of the document.
	                char c = modelDoc.getChar(insertOffset);
	                while (c == ' ' || c == '\t')
	                    c = modelDoc.getChar(++insertOffset);
	
	                // Make sure the suffix gets a newline; this fixes cases
	                // like "...<tag/>    " => "...<tag/>\n    "
	                if (elementDoc.getLineDelimiter(elementDoc.getNumberOfLines() - 1) == null)
	                    suffix = getNewline();
	
	                // Example: "<a>text</a>" inserted before "</a>" gets a suffix of a newline
	                // plus the parent column, so the close tag lines up with "<a>".
	                if (insertOffset == parent.getCloseLtPos())
	                {
	                    // The parent's close tag follows: indent it to the parent's column.
	                    suffix += TextFunctions.convertColumnToWhitespace(parentCol);
	                }
	                else
	                {
	                    // A sibling follows: indent it to the child column.
	                    suffix += TextFunctions.convertColumnToWhitespace(newAnchorCol);
	                }
	            }
	            else
	            {
	                // Only whitespace follows the naive insertion point on its line:
	                // insert at the start of the next line, or at the end of the
	                // line with a prefix newline if it is the last line.

	                if (modelDoc.getLineDelimiter(lineOfOAPT) != null)
	                    insertOffset = modelDoc.getLineOffset(lineOfOAPT + 1);
	                else // on a line w/no \n and so we need a prefix newline
	                {
	                    prefix = getNewline();
	                    IRegion lineInfo = modelDoc.getLineInformation(lineOfOAPT);
	                    insertOffset = lineInfo.getOffset() + lineInfo.getLength();
	                }
	
	                // If there isn't a suffix newline we need one -- ensure it's here.
	                if (elementDoc.getLineDelimiter(elementDoc.getNumberOfLines() - 1) == null)
	                    suffix = getNewline();
	            }
	
	            // The whitespace shift runs before the prefix is added. Otherwise the prefix
	            // newline would take a line-tracker entry of its own and offset the positions.
	            shiftLeadingWhitespaceAndAdjustOffsets(element, elementDoc, oldAnchorCol, newAnchorCol);
	            elementDoc.replace(0, 0, prefix);
	            elementDoc.replace(elementDoc.getLength(), 0, suffix);
	
	            // Move the element's offsets to where its text will be inserted.
	            element.fixupOffsets(insertOffset + prefix.length());
	            // The element is marked under construction while its text is inserted. The shown
	            // code clears it afterwards instead of restoring the earlier value.
	            element.setUnderConstruction(true);
	            try
	            {
	                m_model.doTextEdit(insertOffset, 0, elementDoc.get());
	            }
	            finally
	            {
	                element.setUnderConstruction(false);
	            }
	            element.setHasText(true);
	            m_model.sanityCheck();
            }
            catch (BadLocationException e)
            {
                GlobalLog.log("Error in addElementText", e);
                assert(false);
            }
        }
        else  // top level insertion
        {
            assert(parent == null && insertPosition >= 0);

            element.setUnderConstruction(true);
            try
            {
                m_model.doTextEdit(insertPosition, 0, elementText);
            }
            finally
            {
                element.setUnderConstruction(false);
            }
            element.setHasText(true);
            // Here the offsets are shifted after the edit. In the child branch they are shifted
            // before it.
            element.fixupOffsets(insertPosition);
            m_model.sanityCheck();
        }
    }

    /**
     * Remove all whitespace-only lines at the top of the given elementDoc
     * and shift the element's offsets (via element.fixupOffsets) by the
     * number of removed characters.
     */
    private void removeLeadingBlankLinesFromElementDocument(Tag element, Document elementDoc)
            throws BadLocationException
    {
        int totalRemoved = 0;
        // Each pass removes line 0 together with its delimiter. A document made only of whitespace
        // keeps shrinking until it is empty.
        while (TextFunctions.isOnlyWhitespaceFromOffsetToEndOfLine(elementDoc, 0))
        {
            int lineLength = elementDoc.getLineLength(0);
            elementDoc.replace(0, lineLength, "");
            totalRemoved += lineLength;
        }
        // A negative shift, so the element's offsets still point into the shortened elementDoc.
        element.fixupOffsets(-totalRemoved);
    }

    private void openEmptyTag(Tag tag)
    {
        assert(!tag.hasOpenAndClose());

        // <tag />$      =>     <tag>\n</tag>$

        int parentCol = TextFunctions.getColumnForOffset(getDocumentText(), tag.getOpenLtPos());

        // The close tag is aligned with the open tag.
        String parentColWhitespace = TextFunctions.convertColumnToWhitespace(parentCol);

        // For a self-closing tag, getOpenGtPos is the '>' of "/>", so minus 1 points at the '/'.
        // The two characters replaced are "/>".
        int insertOffset = tag.getOpenGtPos() - 1;      // position of the "/>"
        String newString1 = ">" + getNewline() + parentColWhitespace;
        String newString2 = "</" + tag.getQName() + ">";

        // The positions are set before the edit, with the tag under construction, so that the
        // model's offset adjustment does not move them a second time.
        tag.setOpenGtPos(tag.getOpenGtPos() - 1);
        // Example: with "/>" at offsets 9 and 10, newline "\n" and column 0, newString1 is ">\n".
        // Open '>' becomes 9, and the close '<' becomes 11.
        tag.setCloseLtPos(tag.getOpenGtPos() + newString1.length());
        tag.setCloseGtPos(tag.getCloseLtPos() + newString2.length() - 1);
        tag.setUnderConstruction(true);
        try
        {
            m_model.doTextEdit(insertOffset, 2, newString1 + newString2);
        }
        finally
        {
            tag.setUnderConstruction(false);
        }
        tag.setHasText(true);
    }

    private MXMLModel m_model;
}
