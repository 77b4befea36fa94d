package com.adobe.flexbuilder.codemodel.internal.tree;

/**
 * A generic container node that is completely transparent
 */
public class TransparentContainerNode extends ContainerNode
{
	/**
	 *  @return the transparency status of this node
	 */
	protected boolean isTransparent() 
	{
		// Always true, so this container is treated as transparent wherever isTransparent is
		// consulted.
		return true;
	}

}
