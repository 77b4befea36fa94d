/*
 * Small helpers that check and write numeric and percentage property values for MXML component
 * instances.
 */
package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

public class MXMLUtils
{
	/**
	 * True only when there are at least two characters, the last is '%', and the rest parses as a
	 * float: "50%" and "12.5%" pass, while "%" and "abc%" fail.
	 */
	public static boolean isPercent(String inString)
	{
		boolean result = false;
		
		int strLength = inString.length();

		if ((strLength > 1) &&
			(inString.charAt(strLength-1) == '%'))
		{
			try {
				Float.parseFloat(inString.substring(0, strLength-1));
				result = true;
			} catch (NumberFormatException nfe) {
			}
		}
		return result;
	}

	
	public static String stripPointZero(String inNumberString)
	{
		if (inNumberString.endsWith(".0"))
		{
			inNumberString = inNumberString.substring(0, inNumberString.length() - 2);
		}
		
		return inNumberString;

	}

	/**
	 * Float.toString then stripPointZero: 100f becomes "100.0" and then "100", while 12.5f stays
	 * "12.5".
	 */
	public static void setNumberProperty(IComponentInstance inComponent, String inProperty, float inValue) throws ModelEditException
	{
		String numberStr =Float.toString(inValue);
		numberStr = stripPointZero(numberStr);
		inComponent.setProperty(inProperty, numberStr);
	}

}
