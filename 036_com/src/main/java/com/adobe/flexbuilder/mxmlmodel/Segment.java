package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.Range;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describes a section of the source file belonging to a tag, storing the open and close
 * portions separately.
 * 
 * Careful, within Segment we have to use indices relative to individual strings, and within the model
 * we work with indices relative to character 0 of the whole file!
 * 
 */

class Segment {
	public Tag tag; // The tag we're segmenting.

	public LineGroup precedingTextLines; // The text before the segment in the source file.
	public boolean precedingTextIsAbsolute = false; // if true, precedingTextLines is rendered without the additional indent.
	public LineGroup content; // The content we get from the source file (minus the preceding text).
	private boolean hasCDATA = false;
	
	public String trailingText; // text after this segment up to the next line end.

	public static final int INDENT_RELATIVE = 0;
	public static final int INDENT_ABSOLUTE = 1;
	public static final int SAME_LINE = 2;
	/**
	 * Static working state shared by the recursive passes below, so these passes are not reentrant
	 * and must not run concurrently.
	 */
	private static Segment lastSegment;
	private static int recreateOffset;
	private static String recreateResult;

	public Segment(Tag _tag) {
		tag = _tag;
	}
	
	private static class LineSplitter {
		private Matcher matcher;
		private int pos;
		private String text;
		
		public LineSplitter(String _text) {
			text = _text;
			// Treats both CRLF and LF as line ends; a lone CR stays part of the line text.
			matcher = Pattern.compile("(\r\n|\n)").matcher(text);
            pos = 0;
		}

		public boolean hasNext() {
			// find(pos) resets the matcher, so every call searches again from the last consumed
			// line end.
			return matcher.find(pos);
		}
		
		public String nextText() {
			return text.substring(pos, matcher.start());
		}
		
		public String nextLineEnd() {
			pos = matcher.end();
			return matcher.group();
		}
		
		public String lastText() {
			return text.substring(pos);
		}

	}
	
	// Appends this segment's text to recreateResult and updates the given range.
	private void recreate(Range newRange) {
		String indent;
		// Content with no line end, or a close segment holding CDATA, is rendered without an extra
		// indent.
		if (content.getFirstLineEnd() == null || hasCDATA) {
			// no additional indent for single-line content or CDATA
			indent = IMXMLConstants.emptyString;
		} else {
			indent = getAdditionalWhitespace(tag);
		}
		recreateResult += precedingTextLines.render(precedingTextIsAbsolute ? IMXMLConstants.emptyString : indent);

		// Taken before the content is appended, so it marks where this segment's content begins in
		// the result.
		int contentStart = recreateResult.length(); 
		recreateResult += content.render(indent);
		if (recreateOffset >= 0) {	// we're computing a new range for the entire file
			newRange.setFirst(recreateOffset + contentStart 
					+ content.getFirstContentOffset(indent));
			// Last is inclusive: with offset 100, a result of length 20 gives a last position of
			// 119.
			newRange.setLast(recreateOffset + recreateResult.length() - 1);
		}
		if (trailingText != null) {
			recreateResult += trailingText;
		}
	}

    public static String recreateTextFromSegment(Tag rootNode, int rangeDelta) {
        // A negative delta skips range updates and only rebuilds the text.
        recreateOffset = rangeDelta; // passing non-negative value indicates that we should compute range
        recreateResult = IMXMLConstants.emptyString;
        recreateTextFromSegment((MXMLItem) rootNode);
        return recreateResult;
    }

    private static void recreateTextFromSegment(MXMLItem item) {
    	Tag tag = null;
		if (item instanceof Tag) {
			tag = (Tag) item;
			if (tag.openSegment != null) {
				tag.openSegment.recreate(tag.getOpenRange());
			}
		}
		List children = item.getNonAttributeChildrenInDocumentOrder();
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            MXMLItem child = (MXMLItem) iter.next();
            // Children outside the model text have no segments and are skipped.
            if (child.inModelText)
            	recreateTextFromSegment(child);
        }
        if (tag != null) {
        	if (tag.closeSegment != null) {
        		tag.closeSegment.recreate(tag.getCloseRange());
        	} else if (tag.openSegment != null) {
        		// no close segment: the close range takes the open range
        		tag.getCloseRange().copyFrom(tag.getOpenRange());
        	}
        }
    }

    public static DesignModel.TwoInts segmentExistingTag(Tag rootNode, int openTabPos, String source, boolean forceText) {
    	lastSegment = null;
    	// Starts from the open tab position, so the first segment's preceding text begins one
    	// character after it.
    	segmentExistingTag(rootNode, source, openTabPos, forceText);
    	// Both ends are one past the given positions; an open tab position of 9 with a closing '>'
    	// at 40 yields 10 and 41.
    	return new DesignModel.TwoInts(openTabPos + 1, rootNode.getCloseGtPos() + 1);
    }

    private static int segmentExistingTag(MXMLItem item, String source, int previousEnd, boolean forceText) {
    	Tag tag = null;
		if (item instanceof Tag) {
			tag = (Tag) item;
			// Segmenting must run only once per tag; the segment fields must still be unset.
			assert tag.textIndent == null;
			assert tag.openSegment == null;
			assert tag.closeSegment == null;

        	if (forceText || tag.getHasText()) {
        		// save the original text before the open tag and of the open tag itself
        		tag.openSegment = new Segment(tag);
        		// Preceding text runs from just after the previous end up to the '<'; the tag text
        		// spans the open range, whose last position is inclusive.
        		tag.openSegment.setText(source.substring(previousEnd + 1, tag.getOpenLtPos()), source.substring(tag.getOpenRange().getFirst(), tag.getOpenRange().getLast() + 1));
        		previousEnd = tag.getOpenGtPos();
        		// The next segment's first partial line is stored as this segment's trailing text.
        		lastSegment = tag.openSegment; // for creating trailing text fragments
        	}
		}
		List children = item.getNonAttributeChildrenInDocumentOrder();
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            MXMLItem child = (MXMLItem) iter.next();
            if (child.inModelText) {
            	// Children advance previousEnd in document order so each gap of text is owned
            	// exactly once.
            	previousEnd = segmentExistingTag(child, source, previousEnd, forceText);
            }
        }
        // Self-closing tags get no close segment; recreate then copies the open range into the
        // close range.
        if (tag != null && (forceText || tag.getHasText()) && tag.hasOpenAndClose()) {
    		tag.closeSegment = new Segment(tag);
    		tag.closeSegment.setText(source.substring(previousEnd + 1, tag.getCloseLtPos()), source.substring(tag.getCloseRange().getFirst(), tag.getCloseRange().getLast() + 1));
			previousEnd = tag.getCloseGtPos();
    		lastSegment = tag.closeSegment;
        }
        return previousEnd;
    }

    // Position of the last '\n' before openTagStart, or -1 if there is none.
	private static int findPreviousLineEnd(int openTagStart, String source) {
		if (openTagStart < 0) return -1;
		for (int i = openTagStart - 1; i >= 0; i--) {
			if (source.charAt(i) == '\n')
				return i;
		}
		return -1;
	}

	public void removePrefix(String prefix) {
		precedingTextLines.removePrefix(prefix);
		content.removePrefix(prefix);
	}

	// The additional indent of the tag followed by the initial whitespace of its open segment's content.
	public static String getInitialWhitespace(Tag tag) {
		// Requires the tag to already have an open segment.
		return getAdditionalWhitespace(tag) + tag.openSegment.content.getInitialWhitespace();
	}

	private static String getAdditionalWhitespace(Tag tag) {
		if (tag.textIndent != null) {
			if (tag.textIndentIsAbsolute)
				return tag.textIndent;
			else
				return getInitialWhitespace(tag.getParentTag()) + tag.textIndent;
		} else {
			return IMXMLConstants.emptyString;
		}
	}
	
	public void setText(String preceding, String text) {
        // Text before a CDATA section is kept as CDATA content.
		if (preceding.indexOf("<![CDATA[") >= 0) {
			// CDATA is expected only in the text before a close tag.
			assert tag.closeSegment == this;
			hasCDATA = true;
		}
		precedingTextLines = new LineGroup();
		LineSplitter splitter = new LineSplitter(preceding);
		String lineEnd = null;
		String remainder;
		while (splitter.hasNext()) {
			remainder = splitter.nextText();
			// Text up to the first line end finishes the previous segment's line, so it becomes
			// that segment's trailing text.
			if (lineEnd == null && lastSegment != null) {
				// the first line belongs to the previous segment
				lastSegment.trailingText = remainder;
			} else {
				precedingTextLines.add(lineEnd, remainder, hasCDATA);
			}
			lineEnd = splitter.nextLineEnd();
		}
		remainder = splitter.lastText();
		content = new LineGroup();
		splitter = new LineSplitter(text);
		while (splitter.hasNext()) {
			// The last partial line of the preceding text joins the first line of the tag text.
			if (remainder != null) {
				content.add(lineEnd, remainder, splitter.nextText(), hasCDATA);
			} else {
				content.add(lineEnd, splitter.nextText(), false);
			}
			remainder = null;
			lineEnd = splitter.nextLineEnd();
		}
		String lastText = splitter.lastText();
		if (remainder != null) {
			content.add(lineEnd, remainder, lastText, hasCDATA);
		} else {
			content.add(lineEnd, lastText, false);
		}
	}

	/**
	 * The start is the '>' of the previous sibling, else of the parent's open tag, else the last
	 * line end before the tag, or -1.
	 */
	public static int findStart(Tag tag, String source) {
		Tag prevTag = tag.getPrevTag();
		if (prevTag != null) {
			return prevTag.getCloseGtPos();
		} else {
			Tag parentTag = tag.getParentTag();
			if (parentTag != null)
				return parentTag.getOpenGtPos();
			else {
				return findPreviousLineEnd(tag.getOpenLtPos(), source);
			}
		}
	}
}
