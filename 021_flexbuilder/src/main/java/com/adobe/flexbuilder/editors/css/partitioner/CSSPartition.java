/*
 * A GenericPartition whose type ID comes from its content type string unless the ID is given
 * directly.
 */
package com.adobe.flexbuilder.editors.css.partitioner;

import com.adobe.flexbuilder.editors.common.partitioner.GenericPartition;

public class CSSPartition extends GenericPartition {
	
	public CSSPartition( int offset, int length, String type )
	{
		super(offset, length, type, 0, getIdForType(type));
	}

	public CSSPartition( GenericPartition old )
	{
		super( old );
	}


	private static int getIdForType( String type )
	{
        // "cs", "csml" and "css" map to 304, 302 and 301; any other string, including the empty
        // type, falls back to 304.
        if ( type == "cs" )
        {
            return 304;
        }
        else if ( type == "csml" )
        {
            return 302;
        }
        else if ( type == "css" )
        {
            return 301;
        }
		return 304;
	}

	public CSSPartition( int offset, int length, String type, int position, int typeID )
	{
		super(offset, length, type, position, typeID);
	}
}
