package com.adobe.flexbuilder.codemodel.internal.tree;

/**
 * A node that holds items. Simply adds and removes children, also temporary ones.
 */
public class ContainerNode extends NodeBase
{
	public boolean contains( int offset )
	{
		// Both ends are inclusive, so an offset equal to getEnd() counts as inside.
		if( getStart() <= offset && getEnd() >= offset )
			return true;
		return false;
	}
	
	public void addItem( NodeBase child )
	{
		addChild(child);
	}

	public void addTemporaryItem( NodeBase child )
	{
		// Null children are ignored for temporary items, but addItem passes null straight through.
		if( null != child )
			this.addTemporaryChild(child);
	}

	public void removeItem( NodeBase child )
	{
		removeChild(child);
	}

	public void removeTemporaryItem( NodeBase child )
	{
		if( null != child )
			this.removeTemporaryChild(child);
	}
}
