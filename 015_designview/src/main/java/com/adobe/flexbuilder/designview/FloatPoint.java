/*
 * Holds a point as two floats and converts it to and from the text "x,y"; toString and fromString
 * share the comma separator, so output parses back.
 */
package com.adobe.flexbuilder.designview;

public class FloatPoint 
{
	private static final String COMMA = ",";

	public FloatPoint()
	{
		this.x = 0;
		this.y = 0;
	}
	
	public FloatPoint(float x, float y) 
	{
		this.x = x;
		this.y = y;
	}

	public float x;
	public float y;
	
	public String toString()
	{
		return x + COMMA + y;
	}
	
	/**
	 * Returns null instead of throwing when the input is null, splits into other than two parts
	 * such as "1,2,3", or has a part that is not a number.
	 */
	public static FloatPoint fromString( String s )
	{
		if ( s == null )
			return null;
		String[] arr = s.split( COMMA );
		if ( arr.length != 2 )
			return null;
		
		try 
		{
			float x = Float.parseFloat( arr[0] );
			float y = Float.parseFloat( arr[1] );
			
			return new FloatPoint( x, y);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
