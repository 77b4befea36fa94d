package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import org.eclipse.swt.graphics.RGB;

/**
 * The ColorAttribute is an AttributeItem containing a color,
 * given in hex (#xxxxxx or 0xXXXXXX), as a color name or as an integer.
 * 
 * The SWT RGB class is used as a wrapper for an RGB with
 * three 8-bit components.
 */
public class ColorAttribute extends AttributeItem
{

	/**
	 * Constructor for ColorAttribute.
	 * @param inTagName The attribute's tag name, such as "color".
	 * @param inCategory The attribute's category, such as "Color".
	 * @param inColorString A String value defining the color.
	 * @param inIsBindable True if the attribute allows only bindable input and no strictly typed values.
	 */
	public ColorAttribute(String inTagName, String inCategory, String inColorString, boolean inIsBindable)
	{
		super(inTagName, inCategory, AttributeFormat.Color, inIsBindable);
		setValue(inColorString);
	}

	/**
	 * Returns true if the value of this ColorAttribute is set. A ColorAttribute is
	 * set if it contains a color.
	 */
	public boolean valueIsSpecified()
	{
		if (myColorString == null || myColorString.length() <= 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the value of this ColorAttribute as a String. 
	 * If the ColorAttribute is not set, then returns null.
	 */
	public String getStringValue()
	{
		return myColorString;
	}

	/**
	 * Sets the value of this ColorAttribute using a String. If the String is empty 
	 * or equal to null, then this ColorAttribute is cleared. If the String contains
	 * a color which can be decoded, then the RGB value is set as well.
	 * @param inColorString The color as a String.
	 */
	public void setValue(String inColorString)
	{
		myColorString = inColorString;
		// The RGB is cleared first so a failed parse never leaves a stale color behind.
		myRGB = null;
		if (inColorString != null && inColorString.length() > 0)
		{
			myRGB = makeRGBFromString(inColorString);
		}
	}

	/**
	 * Returns a string formatted to explain why the value which is currently 
	 * set for this attribute is invalid, if it is invalid. If it is valid, then 
	 * this method returns null.
	 */
	public String getReasonForInvalidity()
	{
		if (valueFormatIsValid())
		{
			return null;
		}
		return myColorString + AttributesMessages.getString("ColorAttribute.Invalid");
	}

	/**
	 * Returns true if the value of this ColorAttribute is empty or a valid color.
	 */
	protected boolean valueFormatIsValid()
	{
		// Never pitch a fit about the empty string.
		if (myColorString == null || myColorString.length() == 0)
			return true;

		// If the color was decoded OK, then this attribute is valid.
		if (myRGB != null)
			return true;

		// Check if the value makes an RGB.
		return (makeRGBFromString(myColorString) != null);
	}

	/**
	 * Returns the RGB value of this ColorAttribute. If the ColorAttribute is
	 * not set, then this method returns null.
	 */
	public RGB getColorValue()
	{
		// A fresh copy is returned, so callers cannot change the cached color.
		return (myRGB == null) ? null : new RGB(myRGB.red, myRGB.green, myRGB.blue);
	}

	/**
	 * Makes a "#RRGGBB" hex string from an RGB object.
	 */
	public static String makeStringFromRGB(RGB inRGB)
	{
		// Bad case: no RGB.
		if (inRGB == null)
		{
			return "";
		}

		// Make an integer with RGB hex nibbles.
		int rgbValue = (inRGB.red << 16) + (inRGB.green << 8) + inRGB.blue;

		// Now convert the RGB integer to a 6 digit hex string using Integer to make
		// a hex string, pad with zeros, and then keep the last 6 digits.
		String rgbString = "000000" + Integer.toHexString(rgbValue).toUpperCase();
		rgbString = "#" + rgbString.substring(rgbString.length() - 6, rgbString.length());
		return rgbString;
	}

	/**
	 * Makes an 8-bit per component RGB object from an RGB string.
	 * @return The RGB if the string is a valid color, <code>null</code> otherwise.
	 */
	public static RGB makeRGBFromString(String inString)
	{
		// First check for a hex string.
		RGB theRGB = makeRGBFromHexString(inString);
		if (theRGB != null)
		{
			return theRGB;
		}

		// Then look for a VGA color name.
		theRGB = makeRGBFromVGAColorName(inString);
		if (theRGB != null)
		{
			return theRGB;
		}

		// Finally look for a String that makes a valid decimal integer.
		return makeRGBFromIntegerColorString(inString);
	}

	/**
	 * Makes an 8-bit per component RGB object from an RGB string 
	 * if it contains a hex string.
	 * @return The RGB if valid, <code>null</code> if invalid.
	 */
	private static RGB makeRGBFromHexString(String inString)
	{
		// Uppercase this string.
		String resultString = inString.toUpperCase();

		// If the string starts with '#' or '0x', then strip it and parse
		// the rest of the string.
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

		// Check if it is a hex string.
		if (!isHexString)
		{
			return null;
		}

		// No digits after the prefix.
		if (resultString.length() == 0)
		{
			return null;
		}

		// Limit this string to the last 6 hex digits.
		if (resultString.length() > 6)
		{
			// Extra leading digits are dropped, so "#FF123456" is read as 123456 and any alpha
			// byte is ignored.
			resultString = resultString.substring(resultString.length() - 6, resultString.length());
		}

		// Now check for '0' <= x <= '9' or 'A' <= x <= 'F'.
		for (int i = 0; i < resultString.length(); i++)
		{
			char theChar = resultString.charAt(i);
			if ((('0' <= theChar) && (theChar <= '9')) || (('A' <= theChar) && (theChar <= 'F')))
			{
				continue;
			}
			else
			{
				return null;
			}
		}

		// Make the integer.
		int rgbValue = Integer.parseInt(resultString, 16);
		return makeRGBFromInteger(rgbValue);
	}

	/**
	 * Makes an 8-bit per component RGB object from an RGB string 
	 * if it is a VGA String (like aqua, black, blue, etc.).
	 * @return The RGB if valid, <code>null</code> if invalid.
	 */
	private static RGB makeRGBFromVGAColorName(String inString)
	{
		String lowerCaseName = inString.toLowerCase();

		for (int i = 0; i < kVGA_ColorNames.length; i++)
		{
			if (lowerCaseName.equals(kVGA_ColorNames[i]))
			{
				return new RGB(kVGA_RGBValues[i][0], kVGA_RGBValues[i][1], kVGA_RGBValues[i][2]);
			}
		}

		return null;
	}

	/**
	 * Makes an 8-bit per component RGB object from an RGB string 
	 * using Integer.valueOf().
	 * @return The RGB if valid, <code>null</code> if invalid.
	 */
	private static RGB makeRGBFromIntegerColorString(String inString)
	{
		try
		{
			// Negative or large decimals are masked to their low 24 bits by makeRGBFromInteger;
			// non-numbers return null.
			int rgbValue = Integer.valueOf(inString).intValue();
			return makeRGBFromInteger(rgbValue);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Makes an 8-bit per component RGB object from an RGB integer.
	 */
	private static RGB makeRGBFromInteger(int inRGBValue)
	{
		return new RGB((inRGBValue & 0x00FF0000) >> 16, (inRGBValue & 0x0000FF00) >> 8, (inRGBValue & 0x000000FF));
	}

	//—————————————————————————————————————
	// Constants.
	//—————————————————————————————————————

	// Table of color names mapped to 8-bit per component R/G/B.
	static final String[] kVGA_ColorNames =
		{
			"aqua",
			"black",
			"blue",
			"fuchsia",
			"gray",
			"green",
			"lime",
			"maroon",
			"navy",
			"olive",
			"purple",
			"red",
			"silver",
			"teal",
			"white",
			"yellow",
			"halogreen",
			"haloblue",
			"haloorange",
			"halosilver",
		};

	/**
	 * Must stay index-aligned with kVGA_ColorNames, with one {red, green, blue} row per name, each
	 * value in 0 to 255.
	 */
	static final int[][] kVGA_RGBValues =
		{
			{ 0, 255, 255 },
			{ 0, 0, 0 },
			{ 0, 0, 255 },
			{ 255, 0, 255 },
			{ 128, 128, 128 },
			{ 0, 128, 0 },
			{ 0, 255, 0 },
			{ 128, 0, 0 },
			{ 0, 0, 128 },
			{ 128, 128, 0 },
			{ 128, 0, 128 },
			{ 255, 0, 0 },
			{ 192, 192, 192 },
			{ 0, 128, 128 },
			{ 255, 255, 255 },
			{ 255, 255, 0 },
			{ 128, 255, 77 },
			{ 0, 157, 255 },
			{ 255, 182, 0 },
			{ 174, 202, 217 } };

	//—————————————————————————————————————
	// Instance data.
	//—————————————————————————————————————

	// String format.
	private String myColorString;

	// RGB object.
	private RGB myRGB;
}
