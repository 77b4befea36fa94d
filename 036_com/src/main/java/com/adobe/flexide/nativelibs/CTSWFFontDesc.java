package com.adobe.flexide.nativelibs;

/**
 * Filled in by the native side, therefore the implicit constructor is enough.
 */
public class CTSWFFontDesc
{
	public String swfFontName;
	public boolean isBold;
	public boolean isItalic;
}
