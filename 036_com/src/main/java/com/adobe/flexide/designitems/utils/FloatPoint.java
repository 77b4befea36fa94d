/*
 * Holds a mutable pair of float coordinates that toString writes as "x,y" and fromString reads
 * back. For example, "1.5,2" gives (1.5, 2.0), while null input, any count other than two, or a
 * bad number gives null.
 */
package com.adobe.flexide.designitems.utils;

public class FloatPoint
{
	public FloatPoint()
	{
		this.x = 0.0f;
		this.y = 0.0f;
	}
	
	
	public FloatPoint(float inX, float inY)
	{
		this.x = inX;
		this.y = inY;
	}
	
	
	@Override
	public String toString()
	{
		return x + COMMA + y;
	}
	
	
	public static FloatPoint fromString(String inString)
	{
		if (inString == null)
			return null;
		
		String[] numbers = inString.split(COMMA);
		if (numbers.length != 2)
			return null;
		
		try
		{
			float x = Float.parseFloat(numbers[0]);
			float y = Float.parseFloat(numbers[1]);
			
			return new FloatPoint(x, y);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
	
	
	public float x;
	public float y;
	
	private static final String COMMA = ",";
}
