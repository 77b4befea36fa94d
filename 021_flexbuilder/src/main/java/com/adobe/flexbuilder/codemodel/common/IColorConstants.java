/*
 * Color keywords held as string constants, each value spelled exactly like its field name. The
 * list includes synonym pairs such as magenta and fuchsia, and cyan and aqua, plus four halo color
 * names written in lower case with no spaces.
 */
package com.adobe.flexbuilder.codemodel.common;

public interface IColorConstants
{
	// Color names
	public static final String transparent = "transparent";
	/**
	 * Values are plain lower-case words, so a name is matched only when it is in this exact
	 * spelling.
	 */
	public static final String black = "black";
	public static final String blue = "blue";
	public static final String green = "green";
	public static final String gray = "gray";
	public static final String silver = "silver";
	public static final String lime = "lime";
	public static final String olive = "olive";
	public static final String white = "white";
	public static final String yellow = "yellow";
	public static final String maroon = "maroon";
	public static final String navy = "navy";
	public static final String red = "red";
	public static final String purple = "purple";
	public static final String teal = "teal";
	public static final String fuchsia = "fuchsia";
	public static final String aqua = "aqua";
	public static final String magenta = "magenta";
	public static final String cyan = "cyan";
	public static final String halogreen = "halogreen"; // Halo Green
	public static final String haloblue = "haloblue"; // Halo Blue
	public static final String haloorange = "haloorange"; // Halo Orange
	public static final String halosilver = "halosilver"; // Halo Silver
}
