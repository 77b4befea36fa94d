/*
 * Holds a name and a child count that starts at one and grows by one with each childAdded call;
 * its hash code is the name's.
 */
package com.adobe.flexide.as.core.search;

public class SWCResource
{
	private String fName;
	private int fChildren = 1;
	
	public SWCResource(String name)
	{
		fName = name;
	}
	
	public String getName()
	{
		return fName;
	}
	
	public int hashCode()
	{
		return fName.hashCode();
	}
	
	public void childAdded()
	{
		fChildren++;
	}
	
	public int getChildCount()
	{
		return fChildren;
	}
}
