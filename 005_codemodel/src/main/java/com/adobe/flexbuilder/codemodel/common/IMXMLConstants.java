/*
 * Gathers string and integer constants for MXML handling: type names, insertion positions, state
 * attribute names and separators, file extensions, XML markup delimiters and small punctuation
 * strings. All fields are implicitly public, static and final. Being compile-time constants, their
 * values are copied into each class that uses them, so those classes need recompiling after a
 * change.
 */
package com.adobe.flexbuilder.codemodel.common;

import org.apache.flex.compiler.constants.ICSSCoreConstants;

/**
 * These are constants used by MXML files
 */
public interface IMXMLConstants extends ICSSCoreConstants
{
    static final String sfArray = "Array";
    static final String sfBoolean = "Boolean";
    static final String sfColor = "Color";
    static final String sfNumber = "Number";
    static final String sfString = "String";

    /**
     * The int codes and the strings below are separate constants; nothing here links
     * positionBefore to strBefore, so changing one side does not change the other.
     */
    static final int positionBefore = 0;
    static final int positionAfter = 1;
    static final int positionFirstChild = 2;
    static final int positionLastChild = 3;

    static final String strBefore = "before";
    static final String strAfter = "after";
    static final String strFirstChild = "firstChild";
    static final String strLastChild = "lastChild";

    static final String includeIn = "includeIn";
    static final String excludeFrom = "excludeFrom";
    static final String stateSeparator = ",";
    static final String stateSpecificPropertySeparator = ".";

    static final String fileSeparator = "/";

    static final String TRUE = "true";
    static final String FALSE = "false";
    static final String NULL = "null";

    static final String mxml = "mxml";
    static final String fxg = "fxg";
    static final String css = "css";
    static final String dot_swf = "swf";

    /**
     * Ends with a newline, so text appended after it begins on a fresh line.
     */
    static final String STANDARD_XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";

    static final String embedDirective = "@Embed";
    static final String cDataEnd = "]]>";
    static final String comment_end = "-->";
    static final String xmlns = "xmlns";
    static final String cData = "<![CDATA[";
    static final String comment = "<!--";

    static final String emptyString = "";
    static final String comma = ",";
    static final String colon = ":";
}
