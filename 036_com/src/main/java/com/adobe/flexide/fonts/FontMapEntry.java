package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.util.IXMLConstants;

import java.text.Collator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Font description keyed on family, weight and style. A "normal" or empty weight or style is
 * stored as null, so "normal" and unset compare equal.
 */
public class FontMapEntry implements Comparable<FontMapEntry>
{
	// Constants defining which properties will be included in a
	// font-face entry.
	public static final int PROP_FAMILY = 0x01;
	public static final int PROP_WEIGHT = 0x02;
	public static final int PROP_STYLE = 0x04;
	public static final int PROP_URL = 0x08;
	public static final int PROP_CFF = 0x10;
	public static final int PROP_RANGE = 0x20;
	/**
	 * Example: PROP_FONT_DESC is 0x01|0x02|0x04 = 0x07, and PROP_ALL is 0x3F.
	 */
	public static final int PROP_FONT_DESC = PROP_FAMILY | PROP_WEIGHT | PROP_STYLE;
	public static final int PROP_ALL = PROP_FONT_DESC | PROP_URL | PROP_CFF | PROP_RANGE;

	/**
	 * The class constructor.
	 *
	 * @param fontFamily The font family to be used for this entry.
	 * @param fontWeight The font weight to be used for this entry.
	 * @param fontStyle The font style to be used for this entry.
	 * @param postScriptName The postScriptName associated with these values.
	 */
	public FontMapEntry ( String fontFamily,
		String fontWeight,
		String fontStyle,
		String postScriptName )
	{
		this.setFontFamily( fontFamily );
		this.setFontWeight( fontWeight );
		this.setFontStyle( fontStyle );
		this.setPostScriptName( postScriptName );
	}

	/**
	 * Compare this object to another based on internal identity criteria.
	 * note; this comparison does NOT include postScriptName, the URL or the
	 * unicode range
	 *
	 * @param obj The object to be compared.
	 *
	 * @return True if family, weight and style match.
	 */
	@Override
	public boolean equals ( Object obj )
	{
		// Equality ignores postScriptName, url and unicodeRange; hashCode uses the same three
		// fields and must stay in step.
		if ( this == obj )
		{
			return true;
		}
		if ( obj == null )
		{
			return false;
		}
		if ( this.getClass() != obj.getClass() )
		{
			return false;
		}
		final FontMapEntry otherObj = (FontMapEntry) obj;
		if ( ( this.fontFamily == null ? otherObj.fontFamily == null
			: this.fontFamily.equals( otherObj.fontFamily ) )
			&& ( this.fontWeight == null ? otherObj.fontWeight == null
				: this.fontWeight.equals( otherObj.fontWeight ) )
			&& ( this.fontStyle == null ? otherObj.fontStyle == null
				: this.fontStyle.equals( otherObj.fontStyle ) ) )
		{
			return true;
		}
		return false;
	}

	public boolean equalsIncludeUnicodeRangeAndURL ( Object obj )
	{
		boolean result = this.equals( obj );

		// This throws ClassCastException when obj is not a FontMapEntry, even though equals simply
		// returns false in that case.
		FontMapEntry otherObj = (FontMapEntry) obj;

		if ( result )
		{
			result = this.url == null ? otherObj.url == null
				: this.url.equals( otherObj.url );
		}

		if ( result )
		{
			result = this.unicodeRange == null ? otherObj.unicodeRange == null
				: this.unicodeRange.equals( otherObj.unicodeRange );
		}

		return result;
	}

	/**
	 * Get the hash code associated with this object.
	 *
	 * @return The hash code associated with this object.
	 */
	@Override
	public int hashCode ( )
	{
		// Standard 17/31 combination over the same fields that equals compares, with null hashing
		// as 0.
		int result = 17;
		result = 31 * result
			+ ( this.fontFamily == null ? 0 : this.fontFamily.hashCode() );
		result = 31 * result
			+ ( this.fontWeight == null ? 0 : this.fontWeight.hashCode() );
		result = 31 * result
			+ ( this.fontStyle == null ? 0 : this.fontStyle.hashCode() );
		return result;
	}

	/**
	 * Compare this object to another based on internal identity criteria.
	 *
	 * @param otherObj The object to be compared.
	 *
	 * @return 0 if they are identical fonts.
	 * +1 if this font is "greater-than" the other font.
	 * -1 if this font is "less-than" the other font.
	 */
	public int compareTo ( FontMapEntry otherObj )
	{
		int result = 0;

		// Compare the objects only if they're not already defined to match.
		if ( !this.equals( otherObj ) )
		{
			if ( fontFamily == null )
			{
				if ( otherObj.fontFamily != null )
				{
					result = -1;
				}
			}
			else if ( otherObj.fontFamily == null )
			{
				result = 1;
			}
			else
			{
				// Collator comparison is locale-sensitive, so family order depends on the default
				// locale.
				result = Collator.getInstance().compare( fontFamily,
					otherObj.fontFamily );
			}

			if ( result == 0 )
			{
				if ( fontWeight == null )
				{
					if ( otherObj.fontWeight != null )
					{
						result = -1;
					}
				}
				else if ( otherObj.fontWeight == null )
				{
					result = 1;
				}
				else
				{
					// Two non-null weights compare as 0 regardless of their value, and style works
					// the same way. So compareTo can return 0 while equals is false, and sorted
					// sets will merge such entries.
					result = 0;
				}

				if ( result == 0 )
				{
					if ( fontStyle == null )
					{
						if ( otherObj.fontStyle != null )
						{
							result = -1;
						}
					}
					else if ( otherObj.fontStyle == null )
					{
						result = 1;
					}
					else
					{
						result = 0;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Check if this font info item is valid.
	 *
	 * @return True if this object is valid.
	 */
	public boolean isValid ( )
	{
		if ( this.fontFamily != null )
		{
			return true;
		}
		return false;
	}

	/**
	 * Verify if this font map entry is resolved.
	 *
	 * @return True if a font-face definition for this entry is known.
	 */
	public boolean isResolved ( )
	{
		if ( this.url != null )
		{
			return true;
		}

		return false;
	}

	/**
	 * Get the property map defining this font map entry.
	 *
	 * @return Properties for this entry.
	 */
	public Map<String, String> getPropertyMap ( )
	{
		return getPropertyMap( PROP_ALL );
	}

	/**
	 * Get the property map defining this font map entry.
	 *
	 * @param selector A bitmask selecting what properties to include in the font-face entry.
	 * @return Properties for this entry.
	 */
	public Map<String, String> getPropertyMap ( int selector )
	{
		HashMap<String, String> properties = new HashMap<String, String>();

		// A field is written only when it is non-null and its bit is set, so null weight or style
		// ("normal") never appears in the map.
		if ( ( this.fontFamily != null ) && checkSelector( selector, PROP_FAMILY ) )
		{
			properties.put( "fontFamily", fontFamily );
		}

		if ( ( this.fontWeight != null ) && checkSelector( selector, PROP_WEIGHT ) )
		{
			properties.put( "fontWeight", fontWeight );
		}

		if ( ( this.fontStyle != null ) && checkSelector( selector, PROP_STYLE ) )
		{
			properties.put( "fontStyle", fontStyle );
		}

		if ( ( this.url != null ) && checkSelector( selector, PROP_URL ) )
		{
			// Example: the url fonts/a.ttf becomes src = url("fonts/a.ttf").
			properties.put( "src",
				"url(\"" + url + "\")" );
		}

		if ( ( this.unicodeRange != null ) && checkSelector( selector, PROP_RANGE ) )
		{
			properties.put( "unicodeRange", unicodeRange );
		}

		// Added whenever the bit is set, independent of any field.
		if ( checkSelector( selector, PROP_CFF ) )
		{
			properties.put( "embedAsCFF", "true" );
		}

		return properties;
	}

	private boolean checkSelector ( int selector, int mask )
	{
		// Every bit in mask must be set, so a combined mask such as PROP_FONT_DESC passes only
		// when all three bits are present.
		if ( ( selector & mask ) == mask )
		{
			return true;
		}
		return false;
	}

	/**
	 * Set the font family for this entry.
	 *
	 * @param fontFamily The font family to be used for this entry.
	 */
	public void setFontFamily ( String fontFamily )
	{
		this.fontFamily = fontFamily;
	}

	/**
	 * Get the font family for this entry.
	 *
	 * @return The font family used for this entry.
	 */
	public String getFontFamily ( )
	{
		return this.fontFamily;
	}

	/**
	 * Set the font weight for this entry.
	 *
	 * @param fontWeight The font weight to be used for this entry.
	 */
	public void setFontWeight ( String fontWeight )
	{
		if ( IXMLConstants.emptyString.equals( fontWeight )
			|| "normal".equals( fontWeight ) ) //$NON-NLS-1$
		{
			this.fontWeight = null;
		}
		else
		{
			this.fontWeight = fontWeight;
		}
	}

	/**
	 * Get the font weight for this entry.
	 *
	 * @return The font weight used for this entry.
	 */
	public String getFontWeight ( )
	{
		return this.fontWeight;
	}

	/**
	 * Set the font style for this entry.
	 *
	 * @param fontStyle The font style to be used for this entry.
	 */
	public void setFontStyle ( String fontStyle )
	{
		if ( IXMLConstants.emptyString.equals( fontStyle )
			|| "normal".equals( fontStyle ) ) //$NON-NLS-1$
		{
			this.fontStyle = null;
		}
		else
		{
			this.fontStyle = fontStyle;
		}
	}

	/**
	 * Get the font style for this entry.
	 *
	 * @return The font style used for this entry.
	 */
	public String getFontStyle ( )
	{
		return this.fontStyle;
	}

	/**
	 * Set the name associated with this entry.
	 *
	 * @param postScriptName The postScriptName for this entry.
	 */
	public void setPostScriptName ( String postScriptName )
	{
		this.postScriptName = postScriptName;

	}

	/**
	 * Get the name associated with this entry.
	 *
	 * @return The postScriptName for this entry.
	 */
	public String getPostScriptName ( )
	{
		return this.postScriptName;
	}

	/**
	 * Set the URL associated with this entry.
	 *
	 * @param url URL associated with this entry.
	 */
	public void setURL ( String url )
	{
		this.url = url;
	}

	/**
	 * Get the URL associated with this entry.
	 *
	 * @return URL associated with this entry.
	 */
	public String getURL ( )
	{
		return this.url;
	}

	public String getUnicodeRange ( )
	{
		return this.unicodeRange;
	}

	public void setUnicodeRange ( String range )
	{
		this.unicodeRange = range;
	}

	/**
	 * Returns the font found in the given set, null otherwise.
	 * @param fontSet The set to be searched.
	 * @param fontEntry The font to look for.
	 * @return The font found in the set or null if not found.
	 */
	public static FontMapEntry findFontEntry ( Set<FontMapEntry> fontSet,
		FontMapEntry fontEntry )
	{
		FontMapEntry result = null;

		// Contains uses equals, so the entry returned may differ in url or postScriptName; that
		// stored entry is the one wanted.
		if ( fontSet.contains( fontEntry ) )
		{
			// Look for the font in the set to get the url.
			Iterator<FontMapEntry> iterator = fontSet.iterator();
			while ( iterator.hasNext() )
			{
				FontMapEntry font = iterator.next();
				if ( font.equals( fontEntry ) )
				{
					// Found the entry we're searching for.
					result = font;
					break;
				}
			}
		}

		return result;
	}

	// Data ------------------------------------------------------------------

	private String fontFamily;
	private String fontWeight;
	private String fontStyle;
	private String postScriptName;
	private String url;
	private String unicodeRange;
}
