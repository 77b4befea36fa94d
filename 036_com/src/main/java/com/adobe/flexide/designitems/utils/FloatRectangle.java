/*
 * Holds a mutable rectangle of float coordinates with edge getters, point and overlap tests, two
 * ways to combine rectangles, and parsing from "x,y,width,height". Width and height are added to x
 * and y to get the right and bottom edges.
 */
package com.adobe.flexide.designitems.utils;

import java.awt.geom.Point2D;

import org.eclipse.swt.SWT;

/**
 * Rectangle class with float coordinates.
 */
public class FloatRectangle
{	
	public float x;
	public float y;
	public float width;
	public float height;
	
	
	public FloatRectangle()
	{
		this.x = 0.0f;
		this.y = 0.0f;
		this.width = 0.0f;
		this.height = 0.0f;
	}
	
	
	public FloatRectangle(float inX, float inY, float inWidth, float inHeight)
	{
		this.x = inX;
		this.y = inY;
		this.width = inWidth;
		this.height = inHeight;
	}
	
	
	public FloatRectangle(FloatRectangle copyFrom)
	{
		this.x = copyFrom.x;
		this.y = copyFrom.y;
		this.width = copyFrom.width;
		this.height = copyFrom.height;
	}
	
	
	@Override
	public String toString()
	{
		return "x=" + x + ", y=" + y + ", width=" + width + ", height=" + height;
	}
	
	
	public boolean pointIn(float inX, float inY)
	{
		// Edges count as inside: for x=0 and width=10, the point at x=10 is in.
		if (inX >= x && inX <= this.getRight() && inY >= y && inY <= this.getBottom())
			return true;
		return false;
	}
	
	
	public boolean intersects(float inX, float inY, float inW, float inH)
	{ 
		// The comparisons are strict, so rectangles that only touch do not intersect: with x=0 and
		// width=10, a rectangle starting at inX=10 fails 10 < 10.
		if ((inX < this.x + this.width) && (inY < this.y + this.height) &&
				(inX + inW > this.x) && (inY + inH > this.y))
		{
			return true;
		}
		return false;
	}
	
	
	public boolean intersects(FloatRectangle inRect)
	{ 
		// A null rectangle never intersects.
		return (inRect == null) ? false :
			intersects(inRect.x, inRect.y, inRect.width, inRect.height);
	}
	
	
	public static FloatRectangle fromString(String inString)
	{
		if (inString == null)
			return null;
		
		// Expects exactly four comma-separated numbers, e.g. "0,0,10,5". Float.parseFloat ignores
		// spaces around each number, and any other count or a bad number returns null.
		String[] numbers = inString.split(COMMA);
		if (numbers.length != 4)
			return null;
		
		try
		{
			float x = Float.parseFloat(numbers[0]);
			float y = Float.parseFloat(numbers[1]);
			float width = Float.parseFloat(numbers[2]);
			float height = Float.parseFloat(numbers[3]);
			
			return new FloatRectangle(x, y, width, height);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
	
	
	public float getLeft()
	{
		return this.x;
	}
	
	
	public float getRight()
	{
		return this.x + this.width; 
	}
	
	
	public float getTop()
	{
		return this.y;
	}
	
	
	public float getBottom()
	{
		return this.y + this.height; 
	}

	
	/**
	 * Example: (0,0,10,10) and (5,5,10,10) give left 0, top 0, right 15 and bottom 15, so the
	 * result is (0,0,15,15). A null argument throws NullPointerException.
	 */
	public static FloatRectangle outerBounding(FloatRectangle a, FloatRectangle b)
	{
		float newLeft = Math.min(a.x, b.x);
		float newTop = Math.min(a.y, b.y);
		float newRight = Math.max(a.getRight(), b.getRight());
		float newBottom = Math.max(a.getBottom(), b.getBottom());
		
		float x = newLeft;
		float y = newTop;
		float height = newBottom - newTop;
		float width = newRight - newLeft;
		
		return new FloatRectangle(x, y, width, height);
	}
	
	
	/**
	 * @return the center of the current rectangle, as a Point2D.Float. 
	 */
	public Point2D.Float getCenter()
	{
		Point2D.Float ret = new Point2D.Float();
		ret.x = this.x + (this.width/2.0f);
		ret.y = this.y + (this.height/2.0f);
		
		return ret;
	}

	
	/**
	 * Returns the smallest rectangle that contains both this rectangle and the given one.
	 * @param rect the rectangle to combine with this one
	 * @return a new rectangle covering both rectangles
	 */
	public FloatRectangle union(FloatRectangle rect)
	{
		if (rect == null)
		{
			// SWT.error throws IllegalArgumentException for ERROR_NULL_ARGUMENT.
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
			return new FloatRectangle(x, y, width, height);
		}
		// Works out the same bounding box as outerBounding, as an instance method that rejects
		// null through SWT.
		float left = (this.x < rect.x) ? this.x : rect.x;
		float top = (this.y < rect.y) ? this.y : rect.y;

		float lhs = (this.x + this.width);
		float rhs = (rect.x + rect.width);
		float right = (lhs > rhs) ? lhs : rhs;
		lhs = (this.y + this.height);
		rhs = (rect.y + rect.height);
		float bottom = (lhs > rhs) ? lhs : rhs;
		return new FloatRectangle(left, top, right - left, bottom - top);

	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof FloatRectangle)
		{
			FloatRectangle o = (FloatRectangle)obj;
			// Compares floats exactly, so 0.0f equals -0.0f and a rectangle holding NaN never
			// equals another rectangle, itself included.
			return (o.x == this.x) && (o.y == this.y) && (o.width == this.width) && (o.height == this.height);
		}
		return false;
	}
	
	private static final String COMMA = ",";
}
