/*
 * Color-valued attribute that keeps the raw string and, when it parses, a cached SWT RGB.
 * makeRGBFromString tries four forms in turn: hex with "#" or "0x", a fixed color-name table, a
 * decimal integer, then "rgb(r,g,b)". The first non-null result wins. makeStringFromRGB goes the
 * other way and always writes "#RRGGBB". Null or empty values count as valid, and setValue
 * refreshes the cache that validity checks and getColorValue rely on.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.model;

import org.eclipse.swt.graphics.RGB;

public class ColorAttribute extends AttributeItem
{
    private String  myColorString; // raw value string - must match one of four legal formats
    private RGB     myRGB;      // non-null if valid color string

    // Color names of the default VGA palette plus the halo colors
    static final String[] kVGA_ColorNames = {
        "aqua", "black", "blue", "fuchsia", "gray", "green", "lime", "maroon",
                "navy", "olive", "purple", "red", "silver", "teal", "white", "yellow",
                "halogreen", "haloblue", "haloorange", "halosilver" 
    };

    /**
     * Row i gives the red, green and blue for kVGA_ColorNames[i]; both arrays hold 20 entries and
     * must stay aligned.
     */
    static final int[][] kVGA_RGBValues = {  // r g b --- same order as above array
        { 0, 255, 255 },		// aqua
        { 0, 0, 0 },			// black
        { 0, 0, 255 },			// blue
        { 255, 0, 255 },		// fuchsia
        { 128, 128, 128 },		// gray
        { 0, 128, 0 },			// green
        { 0, 255, 0 },			// lime
        { 128, 0, 0 },			// maroon
        { 0, 0, 128 },			// navy
        { 128, 128, 0 },		// olive
        { 128, 0, 128 },		// purple
        { 255, 0, 0 },			// red
        { 192, 192, 192 },		// silver
        { 0, 128, 128 },		// teal
        { 255, 255, 255 },		// white
        { 255, 255, 0 },		// yellow
        { 128, 255,  77 }, 		// halo green
        { 0x00, 0x9D, 0xFF },	// halo blue
        { 255, 0xB6, 0x00 },	// halo orange
        { 0xAE, 0xCA, 0xD9 }	// halo silver
    };

    /**
     * Constructor
     * @param inTagName
     * @param inCategory
     * @param inColorString
     */
    public ColorAttribute(String inTagName, String inCategory, String inColorString, boolean inIsBindable)
    {
        super(inTagName, inCategory, AttributeFormat.Color, inIsBindable);
        setValue(inColorString);
    }

    public boolean valueIsSpecified()
    {
        if (myColorString == null || myColorString.length() <= 0 )
            return false;
        return true;
    }

    public String getStringValue()
    {
        return myColorString;
    }

    public void setValue(String inValue)
    {
        myColorString = inValue;
        // The old cache is cleared first, so an empty or unparsable value leaves myRGB null and
        // getColorValue returns null.
        myRGB = null;
        if ( ! ((inValue == null) || (inValue.length() <= 0)) )
            myRGB = makeRGBFromString(inValue);
    }

    public String getReasonForInvalidity()
    {
        if (valueFormatIsValid())
            return null;

        return myColorString + AttributesMessages.getString("ColorAttribute.Invalid"); //$NON-NLS-1$
    }

    protected boolean valueFormatIsValid()
    {
        // Empty counts as valid; otherwise the cached RGB is used, and the string is parsed again
        // only when the cache is null.
        if ((myColorString == null || myColorString.length() == 0) || ((myRGB != null) || (makeRGBFromString(myColorString) != null)))
            return true;
        else
            return false;
    }

    public RGB getColorValue()
    {
        if (myRGB == null)
            return null;
        else
            return new RGB(myRGB.red, myRGB.green, myRGB.blue); // always a copy, so safe to use directly
    }

    public static String makeStringFromRGB(RGB inRGB)
    {
        String theString = ""; // return string for null rgb //$NON-NLS-1$
        String theHex = ""; //$NON-NLS-1$

        if (inRGB != null)
        {
            // Example: RGB(0, 128, 255) packs to 0x0080FF; toHexString drops leading zeros, giving
            // "80FF", and padding then taking the last six characters restores "#0080FF".
            int rgbValue = (inRGB.red << 16) + (inRGB.green << 8) +inRGB.blue; // separate the bytes
            theHex = Integer.toHexString(rgbValue).toUpperCase(); // upper case
            String padded = ("000000" + theHex); //$NON-NLS-1$
            theString = "#"+padded.substring(padded.length()-6,padded.length()); //$NON-NLS-1$
        }

        return theString;
    }

    /**
     * Returns null when none of the four forms matches, for example "#GG0000" or "rgb(1,2)".
     */
    public static RGB makeRGBFromString(String inString)
    {
        RGB theRGB;

        theRGB = makeRGBFromHexString(inString);
        if (theRGB != null)
            return theRGB;

        theRGB = makeRGBFromVGAColorName(inString);
        if (theRGB != null)
            return theRGB;

        theRGB = makeRGBFromIntegerColorString(inString);
        if (theRGB != null)
            return theRGB;
   
        
        theRGB = makeRGBFromRGBFunction(inString);
        if (theRGB != null)
            return theRGB;

        return null;
    }

    // private method(s) ----------------------------------------------------

    private static RGB makeRGBFromHexString(String inString)
    {
        String resultString;
        int rgbValue;

        boolean isHexString = false;
        // Upper-casing lets "#ff00aa" and "0xFF00AA" pass the same prefix and digit checks.
        resultString = inString.toUpperCase();

        if (resultString.startsWith("#")) //$NON-NLS-1$
        {
            resultString = resultString.substring(1, resultString.length());
            isHexString = true;
        }
        else if (resultString.startsWith("0X")) //$NON-NLS-1$
        {
            resultString = resultString.substring(2, resultString.length());
            isHexString = true;
        }

        if (!isHexString)
            return null;

        // a prefix without digits is no valid color
        if (resultString.length() == 0)
            return null;

        // Only the last six digits are kept, so "#FF123456" reads as 123456; shorter values are
        // used as they are, so "#F" gives blue 15.
        if (resultString.length() > 6)
            resultString = resultString.substring(resultString.length()-6,resultString.length());

        // Digits are checked by hand because parseInt would also accept a sign, as in "#-1".
        for (int i = 0; i < resultString.length(); i++)
        {
            char theChar = resultString.charAt(i);
            if ( !(('0' <= theChar) && (theChar <= '9'))
                && !(('A' <= theChar) && (theChar <= 'F')))
                return null;
        }

        // At most six hex digits remain, so the value fits in an int.
        rgbValue = Integer.parseInt(resultString,16);
        return makeRGBFromInteger(rgbValue);
    }

    private static RGB makeRGBFromVGAColorName(String inName)
    {
        // Name lookup ignores case, so "Red" and "RED" both give (255, 0, 0).
        String nameLower = inName.toLowerCase();

        for (int ii = 0; ii < kVGA_ColorNames.length; ii++)
        {
            if ( nameLower.equals(kVGA_ColorNames[ii]) )
                return new RGB(kVGA_RGBValues[ii][0], kVGA_RGBValues[ii][1], kVGA_RGBValues[ii][2]);
        }

        return null;
    }

    private static RGB makeRGBFromIntegerColorString(String inString)
    {
        int rgbValue;
        try
        {
            // Decimal form, for example "255" gives (0, 0, 255); any parse failure yields null.
            rgbValue = Integer.valueOf(inString).intValue();
        }
        catch (Exception e)
        {
            return null;
        }

        return makeRGBFromInteger(rgbValue);
    }

    private static RGB makeRGBFromInteger(int inRGBValue)
    {
        int red, green, blue;
        RGB theRGB;
        
        // Only the low 24 bits are used, so "16711680" gives red 255, and "-1" gives (255, 255,
        // 255).
        red = (inRGBValue & 0xFF0000) >> 16;
        green = (inRGBValue &   0xFF00) >> 8;
        blue = inRGBValue & 0xFF;
        theRGB = new RGB(red, green, blue);
        return theRGB;           
    }

	private static RGB makeRGBFromRGBFunction(String inString)
	{
		RGB theRGB;
		theRGB = null;
		inString = inString.toLowerCase();
		if (inString.startsWith("rgb")) //$NON-NLS-1$
		{
			int openParen = inString.indexOf('(');
			int closeParen = inString.lastIndexOf(')');
			// The closing parenthesis is searched from the end and must follow the opening one, so
			// text after it, as in "rgb(1,2,3)x", is ignored.
			if ((openParen >= 0) && (closeParen > openParen))
			{
				String argString = inString.substring(openParen+1, closeParen);
				String[] args = argString.split(","); //$NON-NLS-1$
				if (args.length == 3)
				{
					try 
					{
						int r = Integer.parseInt(args[0]);
						int g = Integer.parseInt(args[1]);
						int b = Integer.parseInt(args[2]);
						// SWT's RGB constructor throws IllegalArgumentException for components
						// outside 0 to 255; that is caught below, so "rgb(300,0,0)" yields null.
						theRGB = new RGB(r, g, b);
					} 
					catch (NumberFormatException e)
					{
						// do nothing, no valid color
					}
					catch (IllegalArgumentException e)
					{
						// do nothing, no valid color
					}
				}
					
			}
		}
		return theRGB;
	}    
}
