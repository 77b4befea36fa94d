package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.TextSelection;

/**
 * Applies the text edits to an MXML document that add or remove
 * elements of the associated MXMLModel.
 */
class MXMLWriter
{
	// The associated MXML Model
	private MXMLModel model;
	
	/** 
	 * Construct a MXMLWriter attached to a given MXMLModel
	 */
	MXMLWriter(MXMLModel model)
	{
		this.model = model;
	}
	
	private String getDocumentText()
	{
		return model.getTextProvider().getText();
	}
	
	private String getIndent()
	{
		return FlexProjectCore.getDefault().getIndentString();
	}
	
	private String getLineEnd()
	{
		return model.getTextProvider().getDefaultLineDelimiter();
	}
	
	/**
	 * Remove a range of sibling elements from the document at one time,
	 * together with the blank lines around it.
	 */
	public void removeRange(Range range)
	{
	    if ( range.isEmpty() )
	        return;
		String documentText = getDocumentText();
		// The range is widened to whole lines: start one character before the first element, end
		// one character after the last.
		int start = TextFunctions.findFirstCharOfLine(range.getFirst()-1, documentText);
		int end = TextFunctions.findLastCharOfLine(range.getLast()+1, documentText);
		// The end is extended first, and the start is then moved back over preceding blank lines,
		// so blank lines on both sides are removed.
		end = TextFunctions.findLastCharOfFollowingBlankLines(end+1, documentText);
		start = TextFunctions.findFirstCharOfPrecedingBlankLines(start-1, documentText);
		// Both end points are inclusive, hence the +1.
		int length = end - start + 1;
		model.doTextEdit(start, length, IMXMLConstants.emptyString);
	}
	
	/**
	 * Remove the opening and closing tags for the given element. The element
	 * is not actually removed from the model.
	 */
	public void removeElementText(Tag element)
	{
		int start, length;
		// if root element, remove just the stuff just this element
		if ( element.getParent() == null )
		{
			// The root has no sibling lines to tidy, so only its own characters, from '<' to the
			// closing '>' inclusive, are removed.
			start = element.getOpenLtPos();
			length = element.getCloseGtPos() - start + 1;
		}
		else // remove the surrounding blank lines as well
		{
			String documentText = getDocumentText();
			start = TextFunctions.findFirstCharOfLine(element.getOpenLtPos()-1, documentText);
			int end = TextFunctions.findLastCharOfLine(element.getCloseGtPos()+1, documentText);
			// a first child takes the following blank lines, others the preceding ones
			assert(element.wasFirstChild >= 0);
			if ( element.wasFirstChild == 1 )
				end = TextFunctions.findLastCharOfFollowingBlankLines(end+1, documentText);
			else
				start = TextFunctions.findFirstCharOfPrecedingBlankLines(start-1, documentText);
			length = end - start + 1;
		}
		
		element.wasFirstChild = -1;
		
		boolean prev = element.getUnderConstruction();
		// The element is marked under construction during the edit, and the previous state is
		// restored even if the edit throws.
		element.setUnderConstruction(true);
		try {
			model.doTextEdit(start, length, IMXMLConstants.emptyString);
		}
		finally {
			element.setUnderConstruction(prev);
		}

	}
	
	/**
	 * Describe where the text selection lies relative to the selection's
	 * insertion point: the number of new lines and the leading text before it.
	 */
	public MXMLSelection.TextSelectionInfo calcSelectionTextInfo(MXMLSelection mxmlSelection, TextSelection textSelection)
	{
		if ( !mxmlSelection.isInsertionPoint() )
		{
			return new MXMLSelection.TextSelectionInfo(textSelection.getOffset(),
													textSelection.getLength(),
													model.getTextProvider().getText().length() );
		}
		MXMLItem item = (MXMLItem) mxmlSelection.getInsertionPointItem();
		int pos;
		if ( mxmlSelection.getInsertionPointAfter() )
		{
			// After an item, the caret is measured from the item's end; inside one, from just past
			// the '>' of its opening tag.
			pos = item.getEndIndex();
		}
		else
		{
			// We are inserting an element between some begin/end pair like this:
	  		// <foo>inserting_here
	  		//</foo>
			pos = ((Tag)item).getOpenGtPos() + 1;
		}
		// The caret must lie at or after pos, or substring throws.
		assert (textSelection.getOffset() >= pos);
		String inBetween = getDocumentText().substring( pos, textSelection.getOffset() );
		// "\\s*" can match an empty string, so find() always succeeds and the null return is not
		// reached.
		Matcher matcher = Pattern.compile("\\s*").matcher(inBetween);
		if ( matcher.find() )
		{
			String str = matcher.group();
			// The text after the last line break is the caret's column indent; it is null when the
			// whitespace ends with a line break or is empty.
			matcher = Pattern.compile("([^\\n\\r]+)$").matcher(str);
			String elementLeadingText;
			if ( matcher.find() )
				elementLeadingText = matcher.group();
			else
				elementLeadingText = null;
			return new MXMLSelection.TextSelectionInfo(TextFunctions.countNewLines(str), 
													elementLeadingText, 
													textSelection.getOffset(),
													textSelection.getLength(),
													model.getTextProvider().getText().length() );
		}
		return null;
	}
	
	/**
	 * Copy indenting information
	 */
	private void copyIndent(Segment from, Segment to)
	{
		to.content.setFirstLineEnd(from.content.getFirstLineEnd());
		to.content.setInitialWhitespace(from.content.getInitialWhitespace());
	}
	
	
	/**
	 * Make sure the tag's closing segment and its children's segments each start on their own line.
	 */
	private void ensureAllSegmentsOnOwnLine(Tag tag)
	{
		boolean allOnOwnLine = true;
		if ( tag.openSegment == null )
			return;
		
		// A null first-line end means the open tag shares its line with earlier text.
		if ( tag.openSegment.content.getFirstLineEnd() == null )
		{
			// The tag's opening segment shares a line with something before it,
			// so its parent needs to be put on own lines first
			Tag parent = tag.getParentTag();
			if ( parent != null )
				ensureAllSegmentsOnOwnLine(parent);
		}
		
		// Put the closing tag on its own line
		if ( tag.closeSegment != null && tag.closeSegment.content.getFirstLineEnd() == null )
		{
			copyIndent(tag.openSegment, tag.closeSegment);
			// Line breaks are cleared before the closing tag, which then takes the open tag's
			// indent.
			tag.closeSegment.precedingTextLines.clear();
			allOnOwnLine = false;
		}
		
		// Children without an open segment are left alone
		Iterator iter = tag.getChildElements().iterator();
		while ( iter.hasNext() )
		{
			Tag childTag = (Tag) iter.next();
			if ( childTag.openSegment != null && childTag.openSegment.content.getFirstLineEnd() == null )
			{
				allOnOwnLine = false;
				break;
			}
		}
		if ( allOnOwnLine )
			return;
		
		iter = tag.getChildElements().iterator();
		while ( iter.hasNext() )
		{
			Tag child = (Tag) iter.next();
			if ( child.openSegment != null )
			{
				// Children get a relative one-level indent and a fresh line end; their old
				// indentation and preceding lines are dropped.
				child.textIndent = getIndent();
				child.textIndentIsAbsolute = false;

				child.openSegment.content.setFirstLineEnd(getLineEnd());
				child.openSegment.content.setInitialWhitespace(null);
				child.openSegment.precedingTextLines.clear();
				if ( child.closeSegment != null && child.closeSegment.content.getFirstLineEnd() != null )
				{
					copyIndent(child.openSegment, child.closeSegment);
					child.closeSegment.precedingTextLines.clear();
				}
			}
		}
	}
		
	// Reset the segment data of every tag in the model
	private void clearSegments()
	{
		Tag.visitTags((MXMLItem) model.getRoot(), new IMXMLModel.IMXMLModelVisitor() {
			public void preVisit(IMXMLItem item) {
				if ( item instanceof Tag )
				{
					((Tag)item).openSegment = null;
					((Tag)item).closeSegment = null;
					((Tag)item).textIndent = null;
					((Tag)item).textIndentIsAbsolute = false;
				}
			}
			public void postVisit(IMXMLItem item) {
				// do nothing
			}
		});
	}
	
	// Compare text built from segments with original text
	private static boolean checkSegments(Tag tag, String documentText, int start)
	{
		String newText = Segment.recreateTextFromSegment(tag, -1);
		// The segments must reproduce the document from start+1 through the closing '>'.
		String oldText = documentText.substring(start+1, tag.getCloseGtPos()+1);
		boolean result = newText.equals(oldText);
		return result;
	}
	
	// Make sure <Tag ...\> => <Tag ...\>closeElTag
	private void ensureHasOpenAndClose(Tag tag)
	{
		if ( tag.closeSegment == null )
		{
			// A self-closing "/>" is rewritten to ">" so that a child can be placed between the
			// open and close tags.
			tag.openSegment.content.editLastText("\\/\\>$","\\>");
			tag.closeSegment = new Segment(tag);
			tag.closeSegment.setText(getLineEnd(), "</" + tag.getQName() + ">");
			tag.closeSegment.content.setInitialWhitespace(tag.openSegment.content.getInitialWhitespace());
		}
	}

	/**
	 * Recursively strip the element's own indent from its segments and
	 * record the indent relative to the parent's indent instead.
	 */
	private void makeRelative(Tag element, String parentIndent)
	{
		// Requires clearSegments() to have run before; an indent is set only once.
		assert(element.textIndent == null);
		String myIndent = element.openSegment.content.getInitialWhitespace();
		if ( element.openSegment.content.getFirstLineEnd() != null )
		{
			// remove myIndent from current segment
			element.openSegment.removePrefix(myIndent);
			if ( element.closeSegment != null && element.closeSegment.content.getFirstLineEnd() != null )
				element.closeSegment.removePrefix(myIndent);
			// Example: own indent "        " with parent indent "    " stores the difference,
			// leaving the shared part to the parent.
			element.textIndent = LineGroup.diffString(myIndent, parentIndent);
		}
		Iterator iter = element.getChildTags().iterator();
		while ( iter.hasNext() )
		{
			// Children are measured against this element's absolute indent, not the stripped one.
			makeRelative((Tag) iter.next(), myIndent);
		}
	}
	
	private Tag getASibling(Tag tag)
	{
		Tag sibling = (Tag) tag.getPrevSibling();
		if (sibling == null)
			sibling = (Tag) tag.getNextSibling();
		return sibling;
	}
	
	/**
	 * Previous element forces subsequent tag to bump to next line
	 * <Foo>blah</Foo><Bar ../>   
	 */
	private void forceElementToOwnLine(Tag element)
	{
		element.openSegment.content.forceOpeningLineEnd(getLineEnd());
	}
	
	/**
	 * Used when adding a regular element
	 */
	private void discardLeadingBlankLines(Tag tag) {
		tag.openSegment.precedingTextLines.clear();
	}

	/**
	 * Choose the indent for a tag to be added
	 */
	private void chooseIndent(Tag tag)
	{
		String indent = null;
		boolean absolute = true;
		Tag sibling = getASibling(tag);
		if ( sibling != null )
		{
			indent = Segment.getInitialWhitespace(sibling);
			absolute = true;
		}
		// An empty sibling indent is treated the same as a missing sibling.
		if ( indent == null || indent.equals(IMXMLConstants.emptyString) )
		{
			Tag parent = tag.getParentTag();
			if ( parent != null && parent.getParentTag() != null ) // skip the root as parent
			{
				// Diff the leading whitespace for the (YZ) elements
				// <Xmm>						
				//    *<Y>			<======forced relative indent for new element if Z is ...
				//       <Z/>
				// </Y>
				String parentLeadingSpace = TextFunctions.getLeadingWhitespace(TextFunctions.linesOf(model, parent));
				String grandParentLeadingSpace = TextFunctions.getLeadingWhitespace(TextFunctions.linesOf(model, parent.getParentTag()));
				// Example: the parent is indented by 8 spaces and the grandparent by 4, so the new
				// element's relative indent is 4 spaces.
				if ( parentLeadingSpace.startsWith(grandParentLeadingSpace) )
				{
					indent = parentLeadingSpace.substring(grandParentLeadingSpace.length());
					absolute = false; // relative
				}
			}
		}
		if ( indent == null || indent.equals(IMXMLConstants.emptyString) )
		{
			// As a last resort, the project's indent string is used.
			indent = getIndent();
			absolute = false;
		}
		tag.textIndent = indent;
		tag.textIndentIsAbsolute = absolute;
	}
	
	/**
	 * Move text lines preceding the next sibling (or the parent's closing tag)
	 * into the tag's opening segment
	 */
	private static void grabPrecedingLines(int numLines, Tag tag)
	{
		Segment from = null;
		Tag item = (Tag)tag.getNextSibling();
		if ( item != null )
			from = item.openSegment;
		else
		{
			item = tag.getParentTag();
			if ( item != null )
				from = item.closeSegment;
		}
		// from is null when the tag has neither a next sibling nor a parent, which makes this
		// throw.
		tag.openSegment.precedingTextLines.grabFrom(numLines, from.precedingTextLines );
		tag.openSegment.precedingTextIsAbsolute = true;
	}
	
	/**
	 * Set the element's leading lines and indent from the text selection
	 * of an insertion point, or choose them when there is none
	 */
	private void fitToInsertionPoint(MXMLSelection selection, Tag element)
	{
		MXMLSelection.TextSelectionInfo textSelectionInfo;
		if ( selection != null && (textSelectionInfo = selection.getTextSelectionInfo()) != null && textSelectionInfo.isInsertionPoint )
		{
			// The lines taken from the next sibling, or from the parent's closing tag, recreate
			// the blank lines the caret sat below.
			grabPrecedingLines(textSelectionInfo.numLines, element);
			if ( textSelectionInfo.elementLeadingText != null )
			{
				element.textIndent = textSelectionInfo.elementLeadingText;
				element.textIndentIsAbsolute = true;
			}
			else
				chooseIndent(element);
		}
		else
		{
			discardLeadingBlankLines(element);
			chooseIndent(element);
		}
	}
	
	private static class EditDescription
	{
		public int insertPosition;
		public int deleteCount;
		public String newText;

		EditDescription() {}
	}

	/**
	 * Shrink the edit so that text which is unchanged at its start and end
	 * is left out of it.
	 */
	private void constrainEditRange(EditDescription range)
	{		
		String originalText = getDocumentText();
		int headAdjust;
		// skip the common leading section
		for ( headAdjust=0; originalText.length() > range.insertPosition+headAdjust && range.newText.length() > headAdjust && originalText.charAt(range.insertPosition+headAdjust) == range.newText.charAt(headAdjust); ++headAdjust );
		int tailAdjust;
		// The tail scan stops at headAdjust on both sides, so the matched head and tail never
		// overlap.
		for ( tailAdjust=0; range.insertPosition+range.deleteCount-tailAdjust-1>=range.insertPosition+headAdjust && range.newText.length()-tailAdjust-1>=headAdjust && originalText.charAt(range.insertPosition+range.deleteCount-tailAdjust-1) == range.newText.charAt(range.newText.length()-tailAdjust-1); ++tailAdjust );
		if ( headAdjust != 0 || tailAdjust != 0 )
		{
			range.insertPosition += headAdjust;
			// Example: replacing "abXcd" with "abYcd" shrinks to a 1-char delete at offset+2 with
			// newText "Y".
			range.deleteCount -= (headAdjust+tailAdjust);
			assert(range.insertPosition <= originalText.length());
			assert(range.insertPosition+range.deleteCount <= originalText.length());
			assert(range.deleteCount >= 0);
			range.newText = range.newText.substring( headAdjust, range.newText.length() - tailAdjust );
		}
	}
	
	/**
	 * Primary method to add the text of a new element to the document
	 */
	public void addElementText(Tag element, String elementText, int insertPosition, MXMLSelection selection)
	{		
		assert( ! element.getHasText() );
		element.setUnderConstruction(true);
		Tag parent = element.getParentTag();
		if ( parent != null && insertPosition < 0 )
		{		
			model.sanityCheck();
			// Segments are rebuilt from the current text for each edit and discarded afterwards,
			// so no stale offsets survive.
			clearSegments();
			int start = Segment.findStart(parent, getDocumentText());
			MXMLModel.TwoInts originalRange = Segment.segmentExistingTag(parent, start, getDocumentText(), false);
			// Checks that segmenting the parent reproduces its text exactly before anything is
			// regenerated.
			assert(checkSegments(parent, getDocumentText(), start));
			ensureHasOpenAndClose(parent);
			ensureAllSegmentsOnOwnLine(parent);
			Segment.segmentExistingTag(element, -1, elementText, true);
			// The element's own first-line indent becomes the base for its children.
			makeRelative( element, element.openSegment.content.getInitialWhitespace() );
			fitToInsertionPoint(selection, element);
			forceElementToOwnLine(element);
			element.setHasText(true);
			EditDescription editDescription = new EditDescription();
			// The whole parent is regenerated, and constrainEditRange then cuts the edit down to
			// the changed middle.
			editDescription.newText = Segment.recreateTextFromSegment(parent, originalRange.int1);
			editDescription.insertPosition = originalRange.int1;
			editDescription.deleteCount = originalRange.int2 - originalRange.int1;
			constrainEditRange(editDescription);
			// the *parent* is edited even though a child is 'under construction' by the above
			parent.setUnderConstruction(true);
			try {
				model.doTextEdit(editDescription.insertPosition, editDescription.deleteCount, editDescription.newText);
			}
			finally {
				// This clears the flag rather than restoring an earlier value.
				parent.setUnderConstruction(false);
			}
			model.sanityCheck();
			clearSegments();
		}
		else {
			// This branch handles only the root, which is inserted verbatim at the given offset.
			assert( parent == null && insertPosition >= 0 );
			element.setUnderConstruction(true);
			try {
				model.doTextEdit(insertPosition, 0, elementText);
			}
			finally {
				element.setUnderConstruction(false);
			}
			element.setHasText(true);
			// Offsets are shifted after the edit by the position where the text landed.
			element.fixupOffsets(insertPosition);
			model.sanityCheck();
		}
	}
}
