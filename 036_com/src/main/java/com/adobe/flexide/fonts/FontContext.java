/*
 * Holds one font choice as family, weight and style strings, where null means not specified.
 * Conversion to and from FontMapEntry maps "normal" in the context to null in the entry. Equality,
 * hashing and ordering cover all three fields, so contexts can be used as set keys and can be
 * sorted.
 */
package com.adobe.flexide.fonts;

import java.text.Collator;

/**
 * A FontContext represents a description syntax of a scope matching
 * css selectors. It is used on the input and output side of font
 * resolving, and additionally in a related IFontResolveHandler.
 * An instance of FontContext corresponds to a single testable item
 * in a font mapping (in other words, exactly one font to search for). 
 * 
 *
 */
public class FontContext implements Comparable<FontContext> {
    
    public String fontFamily;
    public String fontWeight;
    public String fontStyle;
    
    public FontContext() {
    }
    
    public FontContext(String fontFamily, String fontWeight, String fontStyle) {
        this.fontFamily = fontFamily;
        this.fontWeight = fontWeight;
        this.fontStyle = fontStyle;
    }
    
    public FontContext(FontMapEntry fontMapEntry) {
        assert(fontMapEntry.getFontFamily() != null);
        
        this.fontFamily = fontMapEntry.getFontFamily();
        // A map entry with no weight or style means normal, so a context built from an entry with
        // a non-null family is fully specified.
        this.fontWeight = fontMapEntry.getFontWeight() == null ? "normal" : fontMapEntry.getFontWeight();
        this.fontStyle = fontMapEntry.getFontStyle() == null ? "normal" :fontMapEntry.getFontStyle();
        
        assert(isFullySpecified());
    }
    
    public FontContext(FontContext context) {
        fontFamily = context.fontFamily;
        fontWeight = context.fontWeight;
        fontStyle = context.fontStyle;
    }

    public FontMapEntry toFontMapEntry() {
        assert(isFullySpecified());
        // The inverse of the entry constructor: "normal" becomes null. For example, (Arial, bold,
        // normal) gives an entry of Arial, bold, null with no PostScript name. Weight and style
        // must be non-null or equals throws.
        return new FontMapEntry(fontFamily, fontWeight.equals("normal") ? null : fontWeight, 
           fontStyle.equals("normal") ? null : fontStyle, null);
    }
    
    public boolean isFullySpecified() {
        if(fontFamily != null && fontWeight != null && fontStyle != null)
            return true;
        
        return false;
    }
    
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 17;
        result = (prime * result) + ((fontFamily == null) ? 0 : fontFamily.hashCode());
        result = (prime * result) + ((fontWeight == null) ? 0 : fontWeight.hashCode());
        result = (prime * result) + ((fontStyle == null) ? 0 : fontStyle.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        
        FontContext fontMapEntry = (FontContext) obj;
        if((fontFamily == null ? fontMapEntry.fontFamily == null : 
            fontFamily.equals(fontMapEntry.fontFamily)) &&
           (fontWeight == null ? fontMapEntry.fontWeight == null :
            fontWeight.equals(fontMapEntry.fontWeight)) &&
           (fontStyle == null ? fontMapEntry.fontStyle == null :
            fontStyle.equals(fontMapEntry.fontStyle)))
            return true;
        
        return false;
    }

    /**
     * Orders by family using the default locale's collator, then by weight and then style with the
     * collation sign flipped; equal contexts give 0 without collating. For example, Arial/normal
     * sorts before Arial/bold because "bold" collates first and the sign is reversed.
     */
    public int compareTo(FontContext otherContext) {
        assert(isFullySpecified());
        int result = 0;
        
        if(!equals(otherContext)) {
            result = Collator.getInstance().compare(fontFamily, otherContext.fontFamily);
            if(result == 0)
                result = - Collator.getInstance().compare(fontWeight, otherContext.fontWeight);
            if(result == 0)
                result = - Collator.getInstance().compare(fontStyle, otherContext.fontStyle);
        }
        
        return result;
    }
}
