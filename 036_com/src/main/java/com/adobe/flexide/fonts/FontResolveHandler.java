/*
 * Resolves each incoming font reference at most once and builds the outgoing set that
 * FontMapManager.writeFontMap persists. addFontReference keys a cache on the incoming entry. On a
 * miss, it resolves a separate copy through MXMLFontManager, merges it into the outgoing set and
 * records the family as missing or incompatible. Missing and incompatible names are kept in sets,
 * so each family is listed once however often it is referenced.
 */
package com.adobe.flexide.fonts;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class FontResolveHandler implements IFontResolveHandler
{
	protected IProject project;
	protected Map<FontMapEntry, FontMapEntry> incomingToOutgoingMap;
	protected Set<FontMapEntry> outgoingFontMap;
	protected Set<String> missingFonts;
	protected Set<String> incompatibleFonts;

	public FontResolveHandler(IProject project)
	{
		this.incomingToOutgoingMap = new HashMap<FontMapEntry, FontMapEntry>();
		this.outgoingFontMap = new HashSet<FontMapEntry>();
		this.missingFonts = new HashSet<String>();
		this.incompatibleFonts = new HashSet<String>();
		this.project = project;
	}

	public FontMapEntry addFontReference(String incomingFontFamily, String incomingFontWeight, String incomingFontStyle, String incomingPostScriptName)
	{
		FontMapEntry fontEntry = new FontMapEntry(incomingFontFamily, incomingFontWeight, incomingFontStyle, incomingPostScriptName);
		FontMapEntry returnFont = this.incomingToOutgoingMap.get(fontEntry);
		if (returnFont == null)
		{
			// The cache key stays the entry built from the incoming values, and resolveFont is
			// handed this separate copy.
			FontMapEntry resolveEntry = new FontMapEntry(incomingFontFamily, incomingFontWeight, incomingFontStyle, incomingPostScriptName);
			MXMLFontManager.resolveFont(resolveEntry);
			returnFont = this.findOrCreateFontEntry(this.outgoingFontMap, resolveEntry);
			this.incomingToOutgoingMap.put(fontEntry, returnFont);
			// A family lands in at most one list per reference: unresolved goes to missing, while
			// resolved but not compatible goes to incompatible.
			if (!returnFont.isResolved())
				this.addMissingFont(returnFont.getFontFamily());
			else if (!MXMLFontManager.fontTypeIsCompatible(returnFont))
				this.addIncompatibleFont(returnFont.getFontFamily());
		}

		return returnFont;
	}

	public Set<FontMapEntry> getOutgoingFontMap()
	{
		return this.outgoingFontMap;
	}

	/**
	 * Keeps an existing equal entry unless the new one is resolved and the stored one is not, in
	 * which case it swaps them. Example: an unresolved entry is stored first, and a later resolved
	 * entry equal to it replaces it in the set.
	 */
	private FontMapEntry findOrCreateFontEntry(Set<FontMapEntry> fontSet, FontMapEntry fontEntry)
	{
		FontMapEntry font = FontMapEntry.findFontEntry(fontSet, fontEntry);
		if (font == null)
		{
			fontSet.add(fontEntry);
			font = fontEntry;
		}
		else if (fontEntry.isResolved() && !font.isResolved())
		{
			fontSet.remove(font);
			fontSet.add(fontEntry);
			font = fontEntry;
		}

		return font;
	}

	public void addMissingFont(String fontName)
	{
		this.missingFonts.add(fontName);
	}

	public Collection<String> getMissingFonts()
	{
		return this.missingFonts;
	}

	public void addIncompatibleFont(String fontName)
	{
		this.incompatibleFonts.add(fontName);
	}

	public Collection<String> getIncompatibleFonts()
	{
		return this.incompatibleFonts;
	}

	/**
	 * Maps the entry's PostScript name to a family name through CoolTypeManager and asks
	 * MXMLFontManager about that family.
	 */
	public boolean isFontEmbeddable(FontMapEntry fontEntry)
	{
		String fontFamilyName = CoolTypeManager.getFontFamilyName(fontEntry.getPostScriptName());
		return MXMLFontManager.fontFamilyIsEmbeddable(fontFamilyName);
	}

	public void fetchUnicodeRanges(FontMapEntry fontEntry)
	{
	}

	/**
	 * Reverse lookup by a linear scan of the cache. When several incoming keys map to the same
	 * output, which one is returned depends on HashMap iteration order.
	 */
	public FontMapEntry getIncomingForOutgoingFontMapEntry(FontMapEntry fontEntry)
	{
		FontMapEntry entry = null;
		Iterator iterator = this.incomingToOutgoingMap.keySet().iterator();

		while (iterator.hasNext())
		{
			FontMapEntry fme = (FontMapEntry) iterator.next();
			if (this.incomingToOutgoingMap.get(fme).equals(fontEntry))
			{
				entry = fme;
				break;
			}
		}

		return entry;
	}

	/**
	 * Returns a new set holding only the given context.
	 */
	public Set<FontContext> getRelatedContexts(FontContext context)
	{
		Set result = new HashSet<FontContext>();
		result.add(context);
		return result;
	}
}
