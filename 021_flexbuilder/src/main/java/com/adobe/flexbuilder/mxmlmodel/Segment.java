/*
 * Cuts an MXML document's text into per-tag segments and rebuilds that text with recomputed
 * indentation. segmentExistingTag walks a tag tree in document order: first the open part, then
 * the children marked inModelText, then the close part. recreateTextFromSegment walks the same
 * order, concatenating rendered segments and setting each tag's ranges. Both passes share static
 * fields that only the public entry points reset.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Segment
{
    public Segment( Tag newTag )
    {
        tag = newTag;
    }

    /**
     * Splits on "\r\n" or "\n", with "\r\n" tried first so a CRLF counts as one break. Call
     * hasNext, nextText, nextLineEnd in turn, then lastText; "a\r\nb" yields "a", "\r\n", "b".
     */
    private static class LineSplitter
    {
        private String text;
        private Matcher matcher;
        private int pos;
        
        public LineSplitter( String sourceText )
        {
            text = sourceText;
            matcher = Pattern.compile( "(\r\n|\n)" ). matcher( text );
            pos = 0;
        }

        public boolean hasNext()
        {
            return matcher.find( pos );
        }
        
        public String nextText()
        {
            return text.substring( pos, matcher.start() );
        }

        public String nextLineEnd()
        {
            pos = matcher.end();
            return matcher.group();
        }
        
        public String lastText()
        {
            return text.substring( pos );
        }
    }
    
    /**
     * For leading "  x\n\n    " after an earlier segment, "  x" becomes that segment's trailing
     * text, "" is kept with line end "\n", and "    " becomes the indent placed before the tag's
     * first line.
     */
    public void setText( String leadingText, String tagText )
    {
        // CDATA is only expected before a close tag; the flag also makes recreate skip
        // indentation.
        if( leadingText.indexOf( "<![CDATA[" ) >= 0 )
        {
            assert tag.closeSegment == this;
            hasCDATA = true;
        }

        precedingTextLines = new LineGroup();
        String lineEnd = null;
        LineSplitter leadingTextSplitter = new LineSplitter( leadingText );
        while( leadingTextSplitter.hasNext() )
        {
            String line = leadingTextSplitter.nextText();

            // lineEnd is null only for the first line, which finishes the previous segment's line;
            // with no previous segment it stays here with a null line end.
            if( lineEnd == null && lastSegment != null )
                lastSegment.trailingText = line;
            else
                precedingTextLines.add( lineEnd, line, hasCDATA );
            
            lineEnd = leadingTextSplitter.nextLineEnd();
        }
        // Without any break this is the whole leading text, and lineEnd stays null for the first
        // content line.
        String indentText = leadingTextSplitter.lastText();
        content = new LineGroup();
        LineSplitter tagTextSplitter = new LineSplitter( tagText );
        while( tagTextSplitter.hasNext() )
        {
            String line = tagTextSplitter.nextText();
            
            if( indentText != null )
                content.add( lineEnd, indentText, line, hasCDATA );
            else
                content.add( lineEnd, line, false );

            indentText = null;
            lineEnd = tagTextSplitter.nextLineEnd();
        }
        {
            String line = tagTextSplitter.lastText();

            if( indentText != null )
                content.add( lineEnd, indentText, line, hasCDATA );
            else
                content.add( lineEnd, line, false );
        }
    }
    
    /**
     * Offset just before the tag's segment text: previous sibling's close '>', else parent's open
     * '>', else the '\n' before the tag's '<', or -1.
     */
    public static int findStart( Tag tag, String documentText )
    {
        Tag previous = tag.getPrevTag();
        
        if( previous != null )
            return previous.getCloseGtPos();
        
        Tag parent = tag.getParentTag();
        if( parent != null )
            return parent.getOpenGtPos();
        return findPreviousLineEnd( tag.getOpenLtPos(), documentText );
    }
    
    /**
     * Clearing lastSegment keeps a stale segment from receiving the first leading line. Returns
     * start + 1 and one past the close '>'; a start of -1 gives 0.
     */
    public static MXMLModel.TwoInts segmentExistingTag( Tag tag, int start, String documentText, boolean isBeingEdited )
    {
        lastSegment = null;
        segmentExistingTag( tag, documentText, start, isBeingEdited );
        return new MXMLModel.TwoInts( start + 1, tag.getCloseGtPos() + 1 );
    }

    private void recreate( Range range )
    {
        // Indent is recomputed only when content's first line has a line end and there is no
        // CDATA.
        String indent = ( content.getFirstLineEnd() != null && !hasCDATA ) ? getAdditionalWhitespace( tag ) : IMXMLConstants.emptyString;
        recreateResult += precedingTextLines.render( precedingTextIsAbsolute ? IMXMLConstants.emptyString : indent );
        int contentOffset = recreateResult.length();
        recreateResult += content.render( indent );
        // A negative offset skips range updates. With offset 100, 2 characters emitted, content
        // rendered as 6 and a first content offset of 3, the range is 105 to 107.
        if( recreateOffset >= 0 )
        {
            range.setFirst( recreateOffset + contentOffset + content.getFirstContentOffset( indent ) );
            range.setLast( recreateOffset + recreateResult.length() - 1 );
        }
        // Appended after the range is set, so the range ends at the tag's last character.
        if( trailingText != null )
            recreateResult += trailingText;
    }
    
    public static String recreateTextFromSegment( Tag tag, int offset )
    {
        recreateOffset = offset;
        recreateResult = IMXMLConstants.emptyString;
        recreateTextFromSegment( tag );
        return recreateResult;
    }
    
    private static void recreateTextFromSegment( MXMLItem item )
    {
        Tag tag = null;
        if( item instanceof Tag )
        {
            tag = (Tag) item;
            if( tag.openSegment != null )
                tag.openSegment.recreate( tag.getOpenRange() );
        }
        Iterator iter = item.getNonAttributeChildren2(). iterator();
        while( iter.hasNext() )
        {
            MXMLItem child = (MXMLItem) iter.next();
            if( child.inModelText )
                recreateTextFromSegment( child );
        }
        if( tag != null )
        {
            // With only an open segment, the close range mirrors the open range.
            if( tag.closeSegment != null )
                tag.closeSegment.recreate( tag.getCloseRange() );
            else if( tag.openSegment != null )
                tag.getCloseRange().copyFrom( tag.getOpenRange() );
        }
    }

    private static int segmentExistingTag( MXMLItem item, String documentText, int lastSegmentEnd, boolean isBeingEdited )
    {
        Tag tag = null;
        if( item instanceof Tag )
        {
            tag = (Tag) item;
            assert tag.textIndent == null;
            assert tag.openSegment == null;
            assert tag.closeSegment == null;
            // Skipped tags don't advance lastSegmentEnd, so their text falls into the next
            // segment's leading text.
            if( isBeingEdited || tag.getHasText() )
            {
                tag.openSegment = new Segment( tag );
                tag.openSegment.setText(
                    documentText.substring( lastSegmentEnd + 1, tag.getOpenLtPos() ),
                    documentText.substring( tag.getOpenRange().getFirst(), tag.getOpenRange().getLast() + 1 ) );
                lastSegmentEnd = tag.getOpenGtPos();
                lastSegment = tag.openSegment;
            }
        }
        Iterator iter = item.getNonAttributeChildren2(). iterator();
        while( iter.hasNext() )
        {
            MXMLItem child = (MXMLItem) iter.next();
            if( child.inModelText )
                lastSegmentEnd = segmentExistingTag( child, documentText, lastSegmentEnd, isBeingEdited );
        }
        if( tag != null 
            && ( isBeingEdited || tag.getHasText() )
            && tag.hasOpenAndClose() )
        {
            tag.closeSegment = new Segment( tag );
            tag.closeSegment.setText( 
                documentText.substring( lastSegmentEnd + 1, tag.getCloseLtPos() ),
                documentText.substring( tag.getCloseRange().getFirst(), tag.getCloseRange().getLast() + 1 ) );
            lastSegmentEnd = tag.getCloseGtPos();
            lastSegment = tag.closeSegment;
        }
        return lastSegmentEnd;
    }
    
    /**
     * Scans back from offset - 1; for "ab\n  <x" and offset 5 it checks 4 and 3, then returns 2.
     */
    private static int findPreviousLineEnd( int offset, String documentText )
    {
        if( offset < 0 )
            return -1;
        
        for( --offset; offset >= 0; --offset )
        {
            if( documentText.charAt( offset ) == '\n' )
                return offset;
        }
        
        return -1;
    }

    public void removePrefix( String indent )
    {
        precedingTextLines.removePrefix( indent );
        content.removePrefix( indent );
    }
    
    public static String getInitialWhitespace( Tag tag )
    {
        return
            getAdditionalWhitespace( tag ) +
            tag.openSegment.content.getInitialWhitespace();
    }
    
    /**
     * Recurses up through parents until a textIndent is absolute or null; parent whitespace "  "
     * plus relative "\t" gives "  \t". Each parent reached needs an open segment.
     */
    private static String getAdditionalWhitespace( Tag tag )
    {
        if( tag.textIndent != null )
        {
            if( tag.textIndentIsAbsolute )
                return tag.textIndent;
            return getInitialWhitespace( tag.getParentTag() ) + tag.textIndent;
        }
        return IMXMLConstants.emptyString;
    }

    public boolean precedingTextIsAbsolute = false;
    public LineGroup precedingTextLines;
    public LineGroup content;
    public Tag tag;
    private boolean hasCDATA = false;
    public String trailingText;
    
    public final static int INDENT_RELATIVE = 0;
    public final static int INDENT_ABSOLUTE = 1;
    public final static int SAME_LINE = 2;

    /**
     * Shared by the recursive calls: latest segment created, render offset and accumulated text.
     */
    private static Segment lastSegment;
    private static int recreateOffset;
    private static String recreateResult;
}
