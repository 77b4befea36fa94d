/*
 * Holds an x,y pair of floats and writes or reads it as comma-joined text like "1.5,2.0", the form
 * toString emits.
 */
package com.adobe.flexbuilder.designview;

public class FloatPoint {
	public FloatPoint()
	{
		this.x = 0;
		this.y = 0;
	}
	
	public FloatPoint(float inX, float inY)
	{
		x = inX;
		y = inY;
	}
	
    public float x;
    public float y;
    
	public String toString()
	{
		return new StringBuffer().append(x).append(COMMA).append(y).toString();
	}
	
	public static FloatPoint fromString(String inString)
	{
		if (inString == null)
			return null;
		
		// Returns null for a part count other than two, such as "1,2,3", or, below, for an
		// unparsable number.
		String[] floatStrings = inString.split(COMMA);
		if (floatStrings.length != 2)
			return null;
	
		try
		{
			float x = Float.parseFloat(floatStrings[0]);
			float y = Float.parseFloat(floatStrings[1]);
	
			return new FloatPoint(x,y);
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}
	
	private static final String COMMA = ",";
}
