package com.adobe.flexbuilder.util;

/**
 * Constants that apply especially to XML.
 */
public interface IXMLConstants
{

	//////////////////////////////////////////////////////////////////////////////
	///// Constants for various XML-sensitive characters and strings
	//////////////////////////////////////////////////////////////////////////////

	String ampersand             = "&";
	String apostrophe            = "'";
	String closeCurly            = "}";
	String closeParen            = ")";
	String closeSquare           = "]";
	String colon                 = ":";
	String comma                 = ",";
	String cr                    = "\r";   // basic carriage return
	String dot                   = ".";
	String equals                = "=";
	/**
	 * intern makes this the same String instance as the "" literal.
	 */
	String emptyString           = "".intern();
	String gt                    = ">";
	String hyphen                = "-";
	String lf                    = "\n";   // basic line linefeed
	String lt                    = "<";
	String ltslash               = "</";
	String ltquestion            = "<?";
	String openCurly             = "{";
	String openParen             = "(";
	String openSquare            = "[";
	String number                = "#";
	String percent               = "%";
	String quote                 = "\"";
	String semicolon             = ";";
	String slash                 = "/";
	String space                 = " ";
	String star                  = "*";
	String tab                   = "\t";
	String pipe                  = "|";

	///////////////////////////////////////////////////////////////////////////
	//////      Entities
	///////////////////////////////////////////////////////////////////////////
	String entityAmpersand   = "&amp;";   // ampersand
	String entityQuote       = "&quot;";  // double quote
	String entityLt          = "&lt;";    // less than
	String entityGt          = "&gt;";    // greater than
	String entityApos        = "&apos;";  // apostrophe _ single quote
	/**
	 * Numbered entities for line feed, carriage return and tab keep these characters intact inside
	 * attribute values, where plain whitespace would be normalised to spaces.
	 */
	String entityLf          = "&#xa;";   // hex numbered entity for line feed
	String entityCr          = "&#xd;";   // hex numbered entity for carriage return
	String entityTab         = "&#x9;";   // hex numbered entity for tab

	///////////////////////////////////////////////////////////////////////////
	////// XML-like Strings that have high probability of appearing in AS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * <b>"xmlns"</b>
	 */
	String xmlns           = "xmlns";
	/**
	 * <b>"<![CDATA["</b>
	 */
	String cData           = "<![CDATA[";
	/**
	 * <b>"]]>"</b>
	 */
	String cDataEnd        = "]]>";
	/**
	 * Start and end markers for XML comments.
	 */
	String comment         = "<!--";
	/**
	 * Closes a comment started by the "<!--" marker above.
	 */
	String comment_end     = "-->";

	//////////////////////////////////////////////////////////////////////////////
	///// Constants for string processing etc.
	//////////////////////////////////////////////////////////////////////////////
	char UNICODE_LINE_SEPARATOR = 0x2028;    // unicode character for line separator
	char UNICODE_PARAGRAPH_SEPARATOR = 0x2029;    // unicode character for paragraph separator

	/**
	 * A high surrogate from D800 to DBFF followed by a low one from DC00 to DFFF forms one
	 * supplementary code point.
	 */
	char UNICODE_HIGH_SURROGATE_FIRST = 0xD800;   // unicode high surrogate first value
	char UNICODE_HIGH_SURROGATE_LAST = 0xDBFF;   // unicode high surrogate last value
	char UNICODE_LOW_SURROGATE_FIRST = 0xDC00;   // unicode low surrogate first value
	char UNICODE_LOW_SURROGATE_LAST = 0xDFFF;   // unicode low surrogate last value

	char LINE_END = '\n';
	char CARRIAGE_RETURN = '\r';


}
