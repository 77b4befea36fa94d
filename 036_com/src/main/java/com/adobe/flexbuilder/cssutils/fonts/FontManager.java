package com.adobe.flexbuilder.cssutils.fonts;

import java.net.URL;
import java.util.Properties;

/**
 * Resolves the fonts named by the @font-face rules of a style sheet, from a location or from the
 * fonts installed on the system.
 */
public abstract class FontManager
{
    /**
     * Sets the manager up from its configuration properties.
     */
    public abstract void initialize(Properties properties);

    /**
     * @return the font face stored at the location, or null
     */
    public abstract FontFace getEntryFromLocation(URL location, int compoundFontStyle);

    /**
     * @return the system font face of the family, or null
     */
    public abstract FontFace getEntryFromSystem(String fontFamily, int compoundFontStyle);
}
