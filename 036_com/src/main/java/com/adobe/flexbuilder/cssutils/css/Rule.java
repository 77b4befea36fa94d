package com.adobe.flexbuilder.cssutils.css;

import com.adobe.flexbuilder.util.IXMLConstants;

import org.apache.batik.css.parser.Scanner;

/**
 * A rule of a style sheet with its declarations and the places of its parts in the source text.
 */
public abstract class Rule
{
    /** rule type of a style rule (a selector list and its declarations) */
    public static final short STYLE_RULE = 1;
    /** rule type of an @font-face rule */
    public static final short FONT_FACE_RULE = 5;

    /** source range of the selector list (or of the at-keyword) */
    public Scanner.OffsetRange selectorRange;
    /** source range of the '{' */
    public Scanner.OffsetRange leftCurlyRange;
    /** source range of the '}' */
    public Scanner.OffsetRange rightCurlyRange;

    /**
     * Nothing in this class assigns it, so getStyle returns null until a subclass sets it.
     */
    protected StyleDeclaration declaration;

    private short type;
    private String path;
    private int lineNumber;
    /**
     * Stays 0 until setColumnNumber is called; the constructor takes only the line.
     */
    private int columnNumber;
    private Rule parentRule;
    private StyleSheet parentStyleSheet;
    /**
     * Starts empty, and setMediaQuery keeps it so, so getMediaQuery never returns null.
     */
    private String mediaQuery = IXMLConstants.emptyString;

    protected Rule(short type, String path, int lineNumber)
    {
        this.type = type;
        this.path = path;
        this.lineNumber = lineNumber;
    }

    public short getType()
    {
        return type;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * @return the declarations of the rule
     */
    public StyleDeclaration getStyle()
    {
        return declaration;
    }

    public int getLineNumber()
    {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber)
    {
        this.lineNumber = lineNumber;
    }

    public int getColumnNumber()
    {
        return columnNumber;
    }

    public void setColumnNumber(int columnNumber)
    {
        this.columnNumber = columnNumber;
    }

    public Rule getParentRule()
    {
        return parentRule;
    }

    public void setParentRule(Rule parentRule)
    {
        this.parentRule = parentRule;
    }

    public StyleSheet getParentStyleSheet()
    {
        return parentStyleSheet;
    }

    /**
     * Package-private: only classes in this package can attach a rule to a style sheet.
     */
    void setParentStyleSheet(StyleSheet styleSheet)
    {
        this.parentStyleSheet = styleSheet;
    }

    /**
     * @return the media query the rule is in (the @media list), empty outside @media
     */
    public String getMediaQuery()
    {
        return mediaQuery;
    }

    public void setMediaQuery(String mediaQuery)
    {
        // Null becomes the empty string, which stands for a rule outside @media.
        this.mediaQuery = mediaQuery == null ? IXMLConstants.emptyString : mediaQuery;
    }
}
