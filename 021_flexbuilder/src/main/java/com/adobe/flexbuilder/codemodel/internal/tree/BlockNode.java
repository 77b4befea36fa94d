package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.internal.definitions.ASScope;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

import java.util.ArrayList;

/**
 * BlockNode
 * 
 * Statement that may contain other statement and produces its own scope.
 */
public class BlockNode extends ContainerNode implements IScopedNode
{
	protected ASScope fScope;

	public BlockNode()
	{
		super();
        
		// Each block owns its own scope, so declarations inside it do not leak into the enclosing
		// scope.
		fScope = new ASScope(this);
	}

	/**
	 * Returns the block node scope.
     * @return The scope of this block node.
	 */
	public ASScope getASScope()
	{
		return fScope;
	}

	public IASScope getScope()
	{
		return fScope;
	}

	public void getAllImports(ArrayList importList)
	{
		for( int i = 0; i < getChildCount(); i++ )
		{
			NodeBase child = this.getChildAsNodeBase(i);
			if( child instanceof ImportNode )
			{
				ImportNode importNode = (ImportNode)child;
				importList.add(importNode.getTargetPackage());
			}
		}
		
		// The recursion moves up through NodeBase parents, so imports from enclosing blocks are
		// added after local ones, nearest first.
		if( this.getParent() != null && this.getParent() instanceof NodeBase )
			((NodeBase)this.getParent()).getAllImports(importList);
	}
    
    public void getAllImportNodes(ArrayList importList)
	{
		for( int i = 0; i < getChildCount(); i++ )
		{
			NodeBase child = this.getChildAsNodeBase(i);
			if( child instanceof ImportNode )
			{
				ImportNode importNode = (ImportNode)child;
				importList.add(importNode);
			}
		}
		
		if( this.getParent() != null && this.getParent() instanceof NodeBase )
			((NodeBase)this.getParent()).getAllImportNodes(importList);        
	}

	/**
     * {@inheritDoc}
     */
	protected void populateScope(com.adobe.flexbuilder.codemodel.internal.definitions.ASScope localScope)
	{
		int childrenSize = getChildCount();
		for (int i = 0; i < childrenSize; i++)
		{
			NodeBase child = getChildAsNodeBase(i);
			// Children declare into this block's own scope; the localScope passed in is ignored.
			child.populateScope(fScope);
		}

		// Compacted after all children have added their definitions.
		fScope.compact();
	}

	
	//
	// IAdaptableNode interface methods
	//

	/**
	 * Returns a subset of the children which should be visible to the adaptable world.
	 * @return The {@link ASScope} of this block followed by its children
	 */
	public IAdaptableNode[] getAdaptableChildren()
	{
		int numChildren = getChildCount();
		IAdaptableNode[] out = new IAdaptableNode[numChildren + 1];
		int index = 0;
		
		// Slot 0 holds the scope and the children follow, so the array is one longer than the
		// child count.
		out[index++] = fScope;

		for( int i = 0; i < numChildren; i++ )
		{
			IAdaptableNode child = getChild(i);
			out[index++] = child;	
		}

		return out;		
	}

	protected void decimate()
	{
		IASNode parent = getParent();
		// A function's body only drops its children, and skips the rest of the base decimation.
		if (parent instanceof FunctionNode)
			removeAllChildren();
		else
			super.decimate();
	}
}
