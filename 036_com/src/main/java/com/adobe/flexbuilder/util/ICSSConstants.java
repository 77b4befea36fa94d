package com.adobe.flexbuilder.util;

/**
 * Constants that apply especially to CSS.
 */
public interface ICSSConstants
{
	// Dot, pound sign or number.
	String dot = ".";
	/**
	 * Here "number" names the "#" id-selector prefix.
	 */
	String number = "#";
	String colon = ":";

	// Pipe, the namespace separator in css3
	String pipe = "|";

	String comma = ",";
	String star  = "*";

	// Separate a package from a class within a fully qualified name.
	String packageDelimiter = "::";

	/**
	 * Name of the selector whose styles apply everywhere.
	 */
	String globalSelector = "global";
}
