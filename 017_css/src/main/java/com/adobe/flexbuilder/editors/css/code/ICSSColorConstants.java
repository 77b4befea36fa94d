/*
 * Preference keys naming the color setting for each kind of CSS text, from strings, comments and
 * default text through property names and values, selectors, at-rules and symbols.
 */
package com.adobe.flexbuilder.editors.css.code;

public interface ICSSColorConstants
{
	public static final String ID_STRING = "CodeColor_CssString";
	public static final String ID_COMMENT = "CodeColor_CssComment";
	public static final String ID_DEFAULT = "CodeColor_CssDefault";
	public static final String ID_PROPNAME = "CodeColor_CssPropertyName";
	public static final String ID_PROPVALUE = "CodeColor_CssPropertyValue";
	public static final String ID_SELECTOR = "CodeColor_CssSelector";
	public static final String ID_KEYWORD = "CodeColor_CssKeyword";
	public static final String ID_IMPORT = "CodeColor_CssImport";
	public static final String ID_MEDIA = "CodeColor_CssMedia";
	public static final String ID_FONTFACE = "CodeColor_CssFontFace";
	public static final String ID_SYMBOL = "CodeColor_CssSymbol";
}
