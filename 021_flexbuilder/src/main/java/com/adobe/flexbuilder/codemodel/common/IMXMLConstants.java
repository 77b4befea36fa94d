/*
 * String constants that MXML support code uses when building or scanning markup. They cover single
 * punctuation characters, the XML entity forms of characters that must be escaped, the namespace
 * attribute name, CDATA delimiters, names of basic data types, boolean literals and file-name
 * pieces.
 */
package com.adobe.flexbuilder.codemodel.common;

/**
 * A list of constants required by some MXML support items.
 */
public interface IMXMLConstants
{
  // Constants to represent various characters and entities
  public static final String ampersand = "&";
  public static final String apostrophe = "'";
  public static final String closeCurly = "}";
  public static final String closeParen = ")";
  public static final String closeSquare = "]";
  public static final String colon = ":";
  public static final String comma = ",";
  public static final String cr = "\r";
  public static final String dot = ".";
  public static final String equals = "=";
  /**
   * intern() returns the canonical instance, which is the same object as any "" literal in the
   * program.
   */
  public static final String emptyString = "".intern();
  public static final String gt = ">";
  public static final String hyphen = "-";
  public static final String lf = "\n";
  public static final String lt = "<";
  public static final String openCurly = "{";
  public static final String openParen = "(";
  public static final String openSquare = "[";
  public static final String number = "#";
  public static final String percent = "%";
  public static final String quote = "\"";
  public static final String slash = "/";
  public static final String space = " ";
  public static final String star = "*";
  /**
   * The literal holds an actual tab character, not an escape sequence, so it must not be replaced
   * by spaces.
   */
  public static final String tab = "	";
  /**
   * Escaped forms of the characters above, for writing text inside XML attribute values or
   * content.
   */
  public static final String entityAmpersand = "&amp;";
  public static final String entityQuote = "&quot;";
  public static final String entityLt = "&lt;";
  public static final String entityGt = "&gt;";
  public static final String entityApos = "&apos;";
  /**
   * Line feed, carriage return and tab are written as hexadecimal character references, so they
   * survive inside attribute values.
   */
  public static final String entityLf = "&#xa;";
  public static final String entityCr = "&#xd;";
  public static final String entityTab = "&#x9;";
  
  // Constants to represent various element and attribute names
  public static final String xmlns = "xmlns";
  
  /**
   * Opening and closing delimiters of an XML CDATA section, whose contents are not parsed as
   * markup.
   */
  public static final String cData = "<![CDATA[";
  public static final String cDataEnd = "]]>";
  
  // Constants to represent Flex data types
  public static final String sfArray = "Array";
  public static final String sfBoolean = "Boolean";
  public static final String sfColor = "Color";
  public static final String sfNumber = "Number";
  public static final String sfString = "String";
  
  // Constants for elements
  public static final String mx = "mx";
  
  // Boolean constants
  public static final String TRUE = "true";
  public static final String FALSE = "false";

  // Constants for common file-names
  public static final String fileSeparator = "/";
  public static final String swf = "swf";
  public static final String dot_swf = "swf";

}
