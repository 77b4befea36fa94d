package com.adobe.flexide.mxml.core.editor.partitioner.fast;

/**
 * A simple class that is used to encapsulate partition type information. 
 */
public class PartitionType
{
	/**
	 * Numeric partition id paired with its type string; both fields are public and can be changed.
	 */
	public int id;
	public String type;
	
	public PartitionType(int inID, String inType)
	{
		id = inID;
		type = inType;
	}
}
