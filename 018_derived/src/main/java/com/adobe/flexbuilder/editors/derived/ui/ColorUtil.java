package com.adobe.flexbuilder.editors.derived.ui;

import org.eclipse.swt.graphics.RGB;

/**
 * Color conversions.
 */
public class ColorUtil
{
	private ColorUtil()
	{
	}

	/**
	 * @return the color as "#rrggbb" (lower-case hex digits)
	 */
	public static String getHexColorFromRGB(RGB rgb)
	{
		// %02x pads each channel to two digits, so red 10 becomes "0a" rather than "a".
		return String.format("#%02x%02x%02x", Integer.valueOf(rgb.red), Integer.valueOf(rgb.green), //$NON-NLS-1$
				Integer.valueOf(rgb.blue));
	}
}
