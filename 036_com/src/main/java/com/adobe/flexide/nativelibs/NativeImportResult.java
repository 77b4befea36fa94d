/*
 * Mutable holder pairing an int result code with an array of warning strings.
 */
package com.adobe.flexide.nativelibs;

public class NativeImportResult
{
	public int result;
	
	public String[] warnings;
}
