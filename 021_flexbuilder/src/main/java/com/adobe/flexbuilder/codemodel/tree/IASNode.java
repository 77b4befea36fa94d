package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

/**
 * A node in the code-model tree. Start and end are document offsets.
 */
public interface IASNode extends IAdaptableNode
{
    public int getStart();
   
    public int getEnd();
    
    public IASNode getParent();
    
    public IASNode[] getChildren();
    
    public int getChildCount();
    
    /**
     * The index must be in the range 0 to getChildCount() - 1.
     */
    public IASNode getChild( int index );

	public String getNodeType();

	/**
	 * Walks up the parent chain looking for a node whose class matches the given type.
	 */
	public IASNode getAncestorOfType( Class type );
	
	public String getPackageName();

	public String getNodeStackTrace();
}
