/*
 * One style within a font family: its names and its bold and italic flags.
 */
package com.adobe.flexide.nativelibs;

public class CTFontStyle
{
	public String fontFamily;
	public String swfFontName;
	public boolean isBold;
	public boolean isItalic;
	public String fontStyleName;
	public String postScriptName;
}
