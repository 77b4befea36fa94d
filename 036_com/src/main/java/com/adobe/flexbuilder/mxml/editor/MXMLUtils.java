package com.adobe.flexbuilder.mxml.editor;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

public class MXMLUtils{
	
	/** Test to see if input string is of the format "<number>%"
 */
public static boolean isPercent(String inString)
{
	boolean result = false;
	int strLength = inString.length();
	// A single character, even "%", is never a percent; at least one digit is needed before '%'.
	if(strLength > 1)
	{
		char lastChar = inString.charAt(strLength-1);
		if(lastChar == '%')
		{
			try
			{
				// Whatever Float.parseFloat accepts counts as the number, e.g. "50%", "12.5%" and
				// "-3%" all return true.
				Float.parseFloat(inString.substring(0, strLength-1));
				result = true;
			}catch(NumberFormatException ex)
			{
				result = false;
			}
		}
		return result;
	}
	else
	{
		return false;
	}
}
	
	/** This is a utility function for getting rid of trailing ".0"'s from a floating point number in string format
 * */
public static String stripPointZero(String inNumberString){
	String result;
	if(inNumberString.endsWith(".0"))
	{
		// Removes just the trailing ".0", e.g. "100.0" gives "100", while "100.5" is left
		// unchanged.
		result = inNumberString.substring(0, inNumberString.length() - 2);
	}
	else
	{
		result = inNumberString;
	}
	return result;
}

/** This is a utility function for setting the value of a PROPERTY on a TAG with a FLOAT value
 * 	This function strips off the ".0" if the float is a whole number
*/
public static void setNumberProperty(IComponentInstance inComponent, String inProperty, float inValue) throws ModelEditException
{
	// Float.toString writes whole numbers as "N.0", so 25f becomes "25.0" and then "25"; large
	// values use exponent form, such as "1.0E10", and are kept as they are.
	String numberStr = stripPointZero(Float.toString(inValue));
	inComponent.setProperty(inProperty, numberStr);
}

}
