/*
 * Takes font references found during a walk and maps them to outgoing entries, collecting missing
 * and incompatible family names. FontMapManager.writeFontMap reads getOutgoingFontMap, and
 * FontResolveHandler implements the interface.
 */
package com.adobe.flexide.fonts;

import java.util.Collection;
import java.util.Set;

public interface IFontResolveHandler
{
	FontMapEntry addFontReference(String fontFamily, String fontWeight, String fontStyle, String postScriptName);

	Set<FontMapEntry> getOutgoingFontMap();

	void addMissingFont(String name);

	void addIncompatibleFont(String name);

	Collection<String> getMissingFonts();

	Collection<String> getIncompatibleFonts();

	boolean isFontEmbeddable(FontMapEntry fontEntry);

	void fetchUnicodeRanges(FontMapEntry fontEntry);

	FontMapEntry getIncomingForOutgoingFontMapEntry(FontMapEntry newFontEntry);

	Set<FontContext> getRelatedContexts(FontContext fontContext);
}
