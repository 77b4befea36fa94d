package com.adobe.flexbuilder.cssutils.fonts;

/**
 * A font face that a {@link FontManager} resolved for a font family and style.
 */
public class FontFace
{
}
