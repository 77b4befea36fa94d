/*
 * Keys for CSS text colors, which the scanners pass to ColorConfig.getTextStyle to get a style.
 */
package com.adobe.flexbuilder.editors.css;

/**
 * Color identifiers for CSS text colors.
 */
public interface ICSSColorConstants
{
  /**
   * Interface fields are implicitly public, static and final, so each one is a compile-time
   * constant.
   */
  static String   ID_STRING    = "CodeColor_CssString";
  static String   ID_COMMENT   = "CodeColor_CssComment";
  static String   ID_DEFAULT   = "CodeColor_CssDefault";
  static String   ID_PROPNAME  = "CodeColor_CssPropertyName";
  static String   ID_PROPVALUE = "CodeColor_CssPropertyValue";
  static String   ID_SELECTOR  = "CodeColor_CssSelector";
  static String   ID_KEYWORD  = "CodeColor_CssKeyword";
  static String   ID_IMPORT  = "CodeColor_CssImport";
  static String   ID_MEDIA  = "CodeColor_CssMedia";
  static String   ID_FONTFACE  = "CodeColor_CssFontFace";
  static String   ID_SYMBOL  = "CodeColor_CssSymbol";
}
