/*
 * Describes one typed span of ActionScript text. It turns the two-letter type string into the
 * numeric type ID that it passes to GenericPartition, together with offset, length and a start
 * position of 0.
 */
package com.adobe.flexbuilder.editors.actionscript.partitioner;

import com.adobe.flexbuilder.editors.common.partitioner.GenericPartition;

public class ASPartition extends GenericPartition 
{
	private static int getIdForType(final String type) {
		if( type == "ac") //$NON-NLS-1$
			return 1;
		else if( type == "ad") //$NON-NLS-1$
			return 5;
		else if( type == "ag") //$NON-NLS-1$
			return 4;
		else if( type == "mc") //$NON-NLS-1$
			return 2;
		else if( type == "ar") //$NON-NLS-1$
			return 6;
		else if( type == "as") //$NON-NLS-1$
			return 0;
		else if( type == "au") //$NON-NLS-1$
			return 3;
		return 4;	
	}
	
	public ASPartition(int offset, int length, String type) 
	{
		super(offset, length, type, 0, ASPartition.getIdForType(type));
	}
	
	public ASPartition( GenericPartition  g)
	{
		super(g);
	}
	
	public ASPartition(int offset, int length, String type, int pos, int typeIDForEnum)
	{
		super(offset, length, type, pos, typeIDForEnum);
	}
	
	public boolean isOnEdge(int pos)
	{
		// Both boundaries count: with offset 10 and length 5, positions 10 and 15 return true and
		// position 12 returns false.
		return (pos == offset) ||  (pos == offset + length);
	}
}
