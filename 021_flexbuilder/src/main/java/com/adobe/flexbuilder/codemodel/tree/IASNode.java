package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

/**
 * A node in the code-model tree. Start and end are document offsets. As an adaptable node it
 * shows by default as its class name with its children and its offsets.
 */
public interface IASNode extends IAdaptableNode
{
    public int getStart();
   
    public int getEnd();
    
    /**
     * The start of the node including what decorates it (its metadata and ASDoc comment).
     */
    public int getSpanningStart();
    
    public IASNode getParent();
    
    public IASNode[] getChildren();
    
    public int getChildCount();
    
    /**
     * The index must be in the range 0 to getChildCount() - 1.
     */
    public IASNode getChild( int index );

	/**
	 * Walks up the parent chain looking for a node whose class matches the given type.
	 */
	public IASNode getAncestorOfType( Class<? extends IASNode> type );

	/**
	 * @return true if the offset lies within this node
	 */
	public boolean contains( int offset );

	/**
	 * @return the innermost node below this one that contains the offset
	 */
	public IASNode getContainingNode( int offset );

	/**
	 * @return the first node after the offset, among this node and its descendants
	 */
	public IASNode getSucceedingNode( int offset );

	/**
	 * @return the innermost scoped node (block, function, class, file) this node lies in
	 */
	public IScopedNode getContainingScope();

	/**
	 * @return true if the node has no children by nature (identifiers, literals, keywords)
	 */
	public boolean isTerminal();

	/**
	 * Adds the packages imported in the scopes around this node; blocks add their own imports
	 * and pass the call up.
	 */
	default void getAllImports(java.util.ArrayList importList)
	{
		IASNode parent = getParent();
		if (parent != null)
		{
			parent.getAllImports(importList);
		}
	}

	/**
	 * @return the package this node is in, as the nodes around it tell; null outside a package
	 */
	default String getPackageName()
	{
		IASNode parent = getParent();
		return parent != null ? parent.getPackageName() : null;
	}

	default String getAdaptableName()
	{
		return getClass().getSimpleName();
	}

	default IAdaptableNode[] getAdaptableChildren()
	{
		return getChildren();
	}

	default String[] getAdaptableAttributes()
	{
		return new String[] { "start", "end" }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	default String getAdaptableAttribute(String attribute)
	{
		if ("start".equals(attribute)) //$NON-NLS-1$
		{
			return String.valueOf(getStart());
		}
		if ("end".equals(attribute)) //$NON-NLS-1$
		{
			return String.valueOf(getEnd());
		}
		return null;
	}
}
