package com.adobe.flexbuilder.util;

/**
 * Named colors as strings; the hex values appear only in comments, and the constants hold just the
 * names.
 */
public interface IColorConstants
{
	/******************************
	 * Well known color constants
	 *****************************/
	/**
	 * Constant for the color <code>transparent</code>.
	 */
	public static final String transparent = "transparent";
	/**
	 * Constant for the hex number 0x000000.
	 */
	public static final String black = "black"; // 0x000000;
	/**
	 * Constant for the hex number 0x0000FF.
	 */
	public static final String blue = "blue"; // 0x0000FF;
	/**
	 * Constant for the hex number 0x00FF00.
	 */
	public static final String green = "green"; // 0x00FF00;
	/**
	 * Constant for the hex number 0x808080.
	 */
	public static final String gray = "gray"; // 0x808080;
	/**
	 * Constant for the hex number 0xC0C0C0.
	 */
	public static final String silver = "silver"; // 0xC0C0C0;
	/**
	 * Constant for the hex number 0x00FF00.
	 */
	public static final String lime = "lime"; // 0x00FF00;
	/**
	 * Constant for the hex number 0x808000.
	 */
	public static final String olive = "olive"; // 0x808000;
	/**
	 * Constant for the hex number 0xFFFFFF.
	 */
	public static final String white = "white"; // 0xFFFFFF;
	/**
	 * Constant for the hex number 0xFFFF00.
	 */
	public static final String yellow = "yellow"; // 0xFFFF00;
	/**
	 * Constant for the hex number 0x800000.
	 */
	public static final String maroon = "maroon"; // 0x800000;
	/**
	 * Constant for the hex number 0x000080.
	 */
	public static final String navy = "navy"; // 0x000080;
	/**
	 * Constant for the hex number 0xFF0000.
	 */
	public static final String red = "red"; // 0xFF0000;
	/**
	 * Constant for the hex number 0x800080.
	 */
	public static final String purple = "purple"; // 0x800080;
	/**
	 * Constant for the hex number 0x008080.
	 */
	public static final String teal = "teal"; // 0x008080;
	/**
	 * Constant for the hex number 0xFF00FF.
	 */
	public static final String fuchsia = "fuchsia"; // 0xFF00FF;
	/**
	 * Constant for the hex number 0x00FFFF.
	 */
	public static final String aqua = "aqua"; // 0x00FFFF;

	/**
	 * Constant for the hex number 0xFF00FF.
	 */
	public static final String magenta = "magenta"; // 0xFF00FF;
	/**
	 * Constant for the hex number 0x00FFFF.
	 */
	public static final String cyan = "cyan"; // 0x00FFFF;

	/******************************
	 * Halo colors.
	 *****************************/
	public static final String halogreen = "halogreen";
	/**
	 * Halo color names carry no hex value here.
	 */
	public static final String haloblue = "haloblue";
	public static final String haloorange = "haloorange";
	public static final String halosilver = "halosilver";
}
