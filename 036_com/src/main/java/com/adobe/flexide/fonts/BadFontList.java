package com.adobe.flexide.fonts;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to store a list of "bad" fonts that are excluded from being set.
 * Some ill formed cool type names can throw exceptions; therefore we want to be able to exclude
 * such names from triggering the full font resolve/set process.
 * 
 *
 */
public class BadFontList {
	private static List<String> badFonts;
	static {
		badFonts = new ArrayList<String>();
		badFonts.add("Bauhaus 93");
	}
	
	public static boolean isBadFontFamily(String fontFamily) {
		boolean isBad = badFonts.contains(fontFamily);
		// Names listed in the bad-font set are rejected first; failing that, any family name
		// containing '#' is treated as bad. A null argument throws from contains().
		if (!isBad)
			isBad = fontFamily.contains("#");
		return isBad;
	}
}
