/*
 * Groups the CTFontStyle entries of one family for CoolTypeJNI.GetCTFontList.
 */
package com.adobe.flexide.nativelibs;

public class CTFontFamily
{
	public CTFontStyle[] fontStyles;
}
