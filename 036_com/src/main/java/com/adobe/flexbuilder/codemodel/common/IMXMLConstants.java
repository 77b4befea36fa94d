/*
 * Gathers MXML-related constants: type names borrowed from the ActionScript language constants,
 * file extensions, XML markup delimiters and state attribute names. It also inherits the XML and
 * CSS core constants.
 */
package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.util.IXMLConstants;

public interface IMXMLConstants extends IXMLConstants, ICSSCoreConstants
{
	String sfArray = IASLanguageConstants.Array;
	String sfBoolean = IASLanguageConstants.Boolean;
	String sfColor = "Color";
	String sfNumber = IASLanguageConstants.Number;
	String sfString = IASLanguageConstants.String;
	
	String mxml = "mxml";
	String fxg = "fxg";
	String css = "css";
	/**
	 * Holds the extension with no leading dot, like mxml, fxg and css above.
	 */
	String dot_swf = "swf";
	
	String STANDARD_XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
	
	/**
	 * These integer codes 0 to 3 name the four insertion positions; the strings below give the
	 * same positions as text, in the same order.
	 */
	int positionBefore = 0;
	int positionAfter = 1;
	int positionFirstChild = 2;
	int positionLastChild = 3;
	
	String strBefore = "before";
	String strAfter = "after";
	String strFirstChild = "firstChild";
	String strLastChild = "lastChild";
	
	String embedDirective = "@Embed";
	
    String includeIn = "includeIn";
    
    String excludeFrom = "excludeFrom";
	
	/**
	 * The comma separates state names in a list; the dot joins a property name to a state name.
	 */
	String stateSeparator = ",";
	String stateSpecificPropertySeparator = ".";
	
	String TRUE = IASKeywordConstants.TRUE;
	String FALSE = IASKeywordConstants.FALSE;
	String NULL = IASKeywordConstants.NULL;
	
	String fileSeparator = "/";
	String cDataEnd = "]]>";
	String comment_end = "-->";
	String xmlns = "xmlns";
	String cData = "<![CDATA[";
	String comment = "<!--";
}
