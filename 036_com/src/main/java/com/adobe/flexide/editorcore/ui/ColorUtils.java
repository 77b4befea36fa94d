/*
 * Converts between SWT RGB values and text. Going out, it produces a "#RRGGBB" string or an
 * "r,g,b" preference string. Coming in, it reads either that preference form or a loose form,
 * which makeRGBFromString tries as a hex string, a color name, a decimal integer and an rgb(...)
 * call, in that order. Each parser returns null when the text does not match, so the first one
 * that succeeds decides the result.
 */
package com.adobe.flexide.editorcore.ui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ColorUtils {

    /**
     * Matched case-insensitively. Entry i pairs with row i of kVGA_RGBValues, so both arrays must
     * keep the same length and order.
     */
    static final String[] kVGA_ColorNames = {"aqua", "black", "blue", "fuchsia", "gray", "green", "lime", "maroon", "navy", "olive", "purple", "red", "silver", "teal", "white", "yellow", "halogreen", "haloblue", "haloorange", "halosilver"};

    /**
     * Red, green and blue rows for the names above; "red" is index 11 and maps to {255, 0, 0}.
     */
    static final int[][] kVGA_RGBValues = { {0, 255, 255}, {0, 0, 0}, {0, 0, 255}, {255, 0, 255}, {128, 128, 128}, {0, 128, 0}, {0, 255, 0}, 
        {128, 0, 0}, {0, 0, 128}, {128, 128, 0}, {128, 0, 128}, {255, 0, 0}, {192, 192, 192}, {0, 128, 128}, {255, 255, 255}, {255, 255, 0}, 
        {128, 255, 77}, {0, 157, 255}, {255, 182, 0}, {174, 202, 217} };

    public static String makeStringFromRGB(RGB inRGB)
    {
        if (inRGB == null)
        {
            return "";
        }
        else
        {
            // Packs the channels into 0xRRGGBB, so RGB(0, 16, 255) gives 0x0010FF.
            int rgbValue = ((inRGB.red << 16) + (inRGB.green << 8) + inRGB.blue);
            // toHexString drops leading zeros, giving "10FF". Six zeros are prefixed and the last
            // six characters kept, giving "#0010FF".
            String rgbString = "000000" + Integer.toHexString(rgbValue).toUpperCase();
            return "#" + rgbString.substring(rgbString.length() - 6, rgbString.length());
        }
    }

    /**
     * 
     * Takes the input string and attempts to resolve it to a color.  The format can
     * be hex values (0x00XXXXXX or #XXXXXX), VGA color names, 
     * both CSS rgb style function (rgb(dd,dd,dd)), or just the integer value (ddddddd)
     * @param inString
     * @return RGB color or null if the string is in an incorrect format
     */
    public static RGB makeRGBFromString(String inString)
    {
        // inString must not be null, since the first parser calls toUpperCase on it. The order
        // matters: "0x..." and "#..." are taken as hex before anything else, and an all-digit
        // string such as "255" is read as a decimal integer, giving RGB(0, 0, 255).
        RGB theRGB = makeRGBFromHexString(inString);
        if (theRGB != null) return theRGB;
        theRGB = makeRGBFromVGAColorName(inString);
        if (theRGB != null) return theRGB;
        theRGB = makeRGBFromIntegerColorString(inString);
        if (theRGB != null) return theRGB;
        theRGB = makeRGBFromRGBFunction(inString);
        return theRGB;
    }

    private static RGB makeRGBFromHexString(String inString)
    {
        // Upper-casing first lets one check accept both "0x" and "0X", as well as lower-case hex
        // digits.
        String resultString = inString.toUpperCase();
        boolean isHexString = false;
        if (resultString.startsWith("#")) 
        {
            resultString = resultString.substring(1, resultString.length());
            isHexString = true;
        }
        else if (resultString.startsWith("0X")) 
        {
            resultString = resultString.substring(2, resultString.length());
            isHexString = true;
        }
        if (!isHexString) return null;

        // a bare prefix has no digits to parse
        if (resultString.length() == 0) return null;

        // trunc to the correct length
        if (resultString.length() > 6)
        {
            // Keeps the rightmost six digits, so "0xFF00FF00" becomes "00FF00". Shorter strings
            // such as "#F" stay as they are and parse to RGB(0, 0, 15).
            resultString = resultString.substring(resultString.length() - 6, resultString.length());
        }

        // and make sure all the chars are correct hex values
        for (int i = 0; i < resultString.length(); i++)
        {
            char theChar = resultString.charAt(i);
            if ((('0' <= theChar) && (theChar <= '9')) || (('A' <= theChar) && (theChar <= 'F')))
            {
                // character is in range, just continue
            }
            else
            {
                return null;
            }
        }
        // At most six checked hex digits reach this call, which fits easily in an int.
        int rgbValue = Integer.parseInt(resultString, 16);
        return makeRGBFromInteger(rgbValue);
    }

    private static RGB makeRGBFromVGAColorName(String inString)
    {
        String lowerCaseName = inString.toLowerCase();
        for (int i = 0; i < kVGA_ColorNames.length; i++)
        {
            if (lowerCaseName.equals(kVGA_ColorNames[i])) 
                return new RGB(kVGA_RGBValues[i][0], kVGA_RGBValues[i][1], kVGA_RGBValues[i][2]);
        }
        return null;
    }

    private static RGB makeRGBFromIntegerColorString(String inString)
    {
        RGB result = null;
        try
        {
            // Any failure, including non-numeric text, is swallowed and leaves null. Only the low
            // 24 bits are used, so "16711680" (0xFF0000) gives red and "-1" gives white.
            int rgbValue = Integer.valueOf(inString);
            result = makeRGBFromInteger(rgbValue);
        }
        catch (Exception e)
        {

        }
        return result;
    }

    private static RGB makeRGBFromInteger(int inRGBValue)
    {
        // Masks each byte before shifting, which drops the top byte and keeps every component
        // within 0..255.
        return new RGB((inRGBValue & 0x00ff0000) >> 16, (inRGBValue & 0x0000ff00) >> 8, inRGBValue & 0x000000ff);
    }

    private static RGB makeRGBFromRGBFunction(String inString)
    {
        // Lower-casing lets "RGB(" and "Rgb(" match as well.
        inString = inString.toLowerCase();
        if (inString.startsWith("rgb")) 
        {
            int openParen = inString.indexOf('(');
            int closeParen = inString.lastIndexOf(')');
            if ((openParen >= 0) && (closeParen > openParen))
            {
                // Takes the text between the first '(' and the last ')'. parseInt does not trim
                // spaces, so "rgb(1, 2, 3)" fails on " 2" and returns null.
                String argString = inString.substring(openParen + 1, closeParen);
                String[] args = argString.split(",");
                if (args.length == 3)
                {
                    RGB theRGB = null;
                    try
                    {
                        int r = Integer.parseInt(args[0]);
                        int g = Integer.parseInt(args[1]);
                        int b = Integer.parseInt(args[2]);
                        theRGB = new RGB(r, g, b);
                    }
                    catch (NumberFormatException e)
                    {
                        theRGB = null;
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Reached when the RGB constructor rejects a component outside 0..255,
                        // such as rgb(300,0,0).
                        theRGB = null;
                    }
                    return theRGB;
                }
            }
        }
        return null;
    }

    public static RGB makeRGBFromPrefString(String prefString) {
        // Reads the "r,g,b" form that the two makePrefString methods write. A part count other
        // than three gives null, but a non-numeric part throws NumberFormatException to the
        // caller.
        String[] split = prefString.split(",");
        if (split.length == 3) 
        {
            return new RGB(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2]));
        }
        return null;
    }
    
    public static String makePrefStringFromColor(Color color)
    {
        // Writes decimal components with no spaces, such as "255,128,0", which is the form
        // makeRGBFromPrefString reads back.
        return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
    }

    public static String makePrefStringFromRGB(RGB color)
    {
        return color.red + "," + color.green + "," + color.blue;
    }

}
