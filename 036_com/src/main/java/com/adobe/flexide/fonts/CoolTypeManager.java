package com.adobe.flexide.fonts;

import com.adobe.flexide.nativelibs.CTFontFamily;
import com.adobe.flexide.nativelibs.CTFontStyle;
import com.adobe.flexide.nativelibs.CTSWFFontDesc;
import com.adobe.flexide.nativelibs.CoolTypeJNI;

/**
 * Class that represents the "almost pure java" interface
 * to the CoolType system (it basically duplicates what's
 * in CoolTypeJNI).
 * 
 *
 */
public class CoolTypeManager {
	
	//the constants below mirror values in the native code and should be left untouched unless changes are made to the native code!!!
    public static final int resultSuccess = 0;
    
    public static final int kCTFontTypeType1 = 0;
    public static final int kCTFontTypeTrueType = 1;
	public static final int kCTFontTypeCID = 2;
	public static final int kCTFontTypeATC = 3;
	public static final int kCTFontTypeBitmap = 4;
	public static final int kCTFontTypeOpenTypeCFF = 5;
	public static final int kCTFontTypeOpenTypeCID = 6;
	public static final int kCTFontTypeOpenTypeTT = 7;
	public static final int kCTFontTypeType3 = 8;
	public static final int kCTFontTypeSVG = 9;
	public static final int kCTDontKnowFontType = 10;
	
	
	public static int getSWFFontDesc(String postScriptName, CTSWFFontDesc swfFontDesc) {
		return CoolTypeJNI.GetSWFFontDesc(postScriptName, swfFontDesc);
	}
	
	public static String getFontFamilyName(String postScriptName) {
		return CoolTypeJNI.GetFontFamilyName(postScriptName);
	}
	
	public static String getFullFontName(String postScriptName) {
		return CoolTypeJNI.GetFullFontName(postScriptName);
	}
	
	public static String getFontPath(String postScriptName) {
		return CoolTypeJNI.GetFontPath(postScriptName);
	}
	
	public static int getFontType(String postScriptName) {
		return CoolTypeJNI.GetFontType(postScriptName);
	}
	
	public static CTFontFamily[] getFontList() {
		return CoolTypeJNI.GetCTFontList();
	}
		
	public static String swfDeviceFontLookup(String swfFontName, boolean isBold, boolean isItalic) {
		return CoolTypeJNI.SWFDeviceFontLookup(swfFontName, isBold, isItalic);
	}
	
	public static String findPostScriptName(String menuFontName, boolean isBold, boolean isItalic) {
		return CoolTypeJNI.FindPostScriptName(menuFontName, isBold, isItalic);
	}
	
	public static String getCopyrightString(String postScriptName) {
		return CoolTypeJNI.GetCopyrightString(postScriptName);
	}
	
	public static String getTrademarkString(String postScriptName) {
		return CoolTypeJNI.GetTrademarkString(postScriptName);
	}
	
	public static String getLicenseDescription(String postScriptName) {
		return CoolTypeJNI.GetLicenseDescription(postScriptName);
	}
	
	public static String getLicenseURL(String postScriptName) {
		return CoolTypeJNI.GetLicenseURL(postScriptName);
	}
	
	public static String getVendorID(String postScriptName) {
		return cleanString(CoolTypeJNI.GetVendorID(postScriptName));
	}
	
	/*
	 * Strip any cool type string of the null characters injected
	 * by the native code.
	 */
	private static String cleanString(String str) {
		return str.replaceAll("\u0000", "");
	}
	
	public static void dumpFontList() {
		CTFontFamily[] familys = getFontList();
		System.out.println("family count = " + familys.length);
		for (CTFontFamily family : familys) {
			System.out.println();
			System.out.println(family.fontStyles[0].fontFamily + " [" + family.fontStyles.length + "]:");
			
			for (CTFontStyle style : family.fontStyles)
				System.out.println("\t\"" + style.fontFamily + "\"\t\"" + style.fontStyleName + "\"\t\"" +
						style.postScriptName + "\"\t\"" + style.swfFontName + "\"\t" +
						"isBold: " + style.isBold + "\t" + "isItalic: " + style.isItalic);
			
			System.out.println("VendorID: " + getVendorID(family.fontStyles[0].postScriptName));
			System.out.println("Copyright: " + getCopyrightString(family.fontStyles[0].postScriptName));
			System.out.println("Trademark: " + getTrademarkString(family.fontStyles[0].postScriptName));
			System.out.println("License: " + getLicenseDescription(family.fontStyles[0].postScriptName));
			System.out.println("URL: " + getLicenseURL(family.fontStyles[0].postScriptName));
		}
	}
}
