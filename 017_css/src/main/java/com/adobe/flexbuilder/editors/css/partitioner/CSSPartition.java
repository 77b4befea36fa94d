package com.adobe.flexbuilder.editors.css.partitioner;

import com.adobe.flexbuilder.editors.common.partitioner.GenericPartition;

/**
 * A partition of a CSS document. Maps the partition content type strings
 * to their numeric type ids.
 */
public class CSSPartition extends GenericPartition
{
	public CSSPartition (int offset, int length, String type)
	{
		super(offset, length, type, 0, getIdForType(type));
	}
	
	public CSSPartition (GenericPartition position)
	{
		super(position);
	}
	
	/**
	 * Compares by reference, so only the same interned literals match; any other string, even an
	 * equal one built at runtime, maps to 304 like "cs".
	 */
	private static int getIdForType (String type)
	{
		if (type == "cs")
			return 304;
		
		if (type == "csml")
			return 302;
		
		if (type == "css")
			return 301;
		
		return 304;
	}
	
	public CSSPartition (int offset, int length, String type, int prefixLength, int typeID)
	{
		super(offset, length, type, prefixLength, typeID);
	}
}
